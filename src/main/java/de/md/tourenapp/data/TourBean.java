/*
 * Holds one tour's data: external and tour ids, a display number, title, dwell time, distance,
 * teaser, cost, equipment, achtung and description texts, a tour number and transportation names.
 * The constructor sets all thirteen fields. tourNumber and transportations have getters only, so
 * they keep their constructor values. toString returns the title.
 */
package de.md.tourenapp.data;

public class TourBean {

	private String externalId;
	
	private String tourId;
	
	private String numberDis;
	
	private String title;
	/**
	 * Dwell time and travel distance are stored as strings, so any arithmetic or comparison on
	 * them requires parsing first.
	 */
	private String totalDwellTime;
	
	private String travelDistance;
	
	private String teaser;
	
	private String cost;
	
	private String equipment;
	
	private String achtung;
	
	private String description;
	
	/**
	 * Has no setter, so the value passed to the constructor is final in practice.
	 */
	private int tourNumber;
	
	/**
	 * Stored and returned by reference; there is no setter, yet elements can still be changed
	 * through the array that getTransportations returns.
	 */
	private String[] transportations;
	
	public TourBean(String externalId, String tourId, String numberDis,	String title, String totalDwellTime,
			String travelDistance, String teaser, String cost, String equipment, String achtung,
			String description, int tourNumber, String[] transportations) {
		this.externalId = externalId;
		this.tourId = tourId;
		this.numberDis = numberDis;
		this.title = title;
		this.totalDwellTime = totalDwellTime;
		this.travelDistance = travelDistance;
		this.teaser = teaser;
		this.cost = cost;
		this.equipment = equipment;
		this.achtung = achtung;
		this.description = description;
		this.tourNumber = tourNumber;
		this.transportations = transportations;
	}
	
	public String getExternalId() {
		return externalId;
	}
	
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	public String getTourId() {
		return tourId;
	}
	
	public void setTourId(String tourId) {
		this.tourId = tourId;
	}
	
	public int getTourNumber() {
		return tourNumber;
	}
	
	public String[] getTransportations() {
		return transportations;
	}
	
	public String getNumberDis() {
		return numberDis;
	}
	
	public void setNumberDis(String numberDis) {
		this.numberDis = numberDis;
	}
	
	/**
	 * Reads the title field under a different name; toString returns the same field and gives null
	 * if the title is null.
	 */
	public String getTourTitle() {
		return title;
	}
	
	public void setTourTitle(String title) {
		this.title = title;
	}
	
	public String getTotalDwellTimeDis() {
		return totalDwellTime;
	}
	
	public void setTotalDwellTimeDis(String totalDwellTime) {
		this.totalDwellTime = totalDwellTime;
	}
	
	public String getTravelDistanceDis() {
		return travelDistance;
	}
	
	public void setTravelDistanceDis(String travelDistance) {
		this.travelDistance = travelDistance;
	}
	
	public String getTeaser() {
		return teaser;
	}
	
	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}
	
	
	public String getCost() {
		return cost;
	}
	
	public void setCost(String cost) {
		this.cost = cost;
	}
	
	
	public String getEquipment() {
		return equipment;
	}
	
	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}
	
	public String getAchtung() {
		return achtung;
	}
	
	public void setAchtung(String achtung) {
		this.achtung = achtung;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String toString() {
		return title;
	}
}
