/*
 * Mutable holder for contact details. Phone and fax are each kept both as a plain string and as a
 * separate data object, alongside web and email strings. Nothing ties a string to its data object,
 * so each must be set on its own.
 */
package de.md.tourenapp.data;

public class BarcodePoiContact {

	private String phone;
	private BarcodePoiPhoneData phoneData;
	private String fax;
	private BarcodePoiFaxData faxData;	
	private String web;
	private String email;
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public BarcodePoiPhoneData getPhoneData() {
		return phoneData;
	}
	
	public void setPhoneData(BarcodePoiPhoneData phoneData) {
		this.phoneData = phoneData;
	}
	
	public String getFax() {
		return fax;
	}
	
	public void setFax(String fax) {
		this.fax = fax;
	}
	
	public BarcodePoiFaxData getFaxData() {
		return faxData;
	}
	
	public void setFaxData(BarcodePoiFaxData faxData) {
		this.faxData = faxData;
	}
	
	public String getWeb() {
		return web;
	}
	
	public void setWeb(String web) {
		this.web = web;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}	
	
}
