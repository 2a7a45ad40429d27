/*
 * Mutable holder grouping a point's free-text description with its address, contact and media
 * list; every field starts null until its setter is called, and no setter checks its input.
 */
package de.md.tourenapp.data;

import java.util.List;

public class BarcodePoi{

	private String description;
	private BarcodePoiAddress address;
	private BarcodePoiContact contact;
	/**
	 * The list given to setMedias is stored as is, so later changes the caller makes to it show
	 * through getMedias.
	 */
	private List<BarcodePoiMedias> medias;
	
	public List<BarcodePoiMedias> getMedias() {
		return medias;
	}

	public void setMedias(List<BarcodePoiMedias> list) {
		this.medias = list;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BarcodePoiAddress getAddress() {
		return address;
	}

	public void setAddress(BarcodePoiAddress address) {
		this.address = address;
	}
	
	public BarcodePoiContact getContact() {
		return contact;
	}

	public void setContact(BarcodePoiContact contact) {
		this.contact = contact;
	}

}
