/*
 * Holds one car park's displayed data as plain fields with getters and setters, and nothing else.
 * It is Serializable, so a whole instance, with its BigDecimal coordinates, int counts and text
 * fields, can go through Java serialization.
 */
package com.quarizo.view.model;

import java.io.Serializable;
import java.math.BigDecimal;

// A car park (or a searched place) as the screens show it.
public class ParkInfo implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable by any build whose fields still match,
	 * instead of a UID the JVM computes from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String parkName;
	private String address;
	/**
	 * BigDecimal keeps exactly the decimal value it was given, so coordinates pass through without
	 * float rounding.
	 */
	private BigDecimal latitude;
	private BigDecimal longitude;
	private int capacity;
	private int distance;
	private String priceInfo;
	/**
	 * A text label; MapRulesTest expects buildParkInfo to set it from the free-space thresholds,
	 * for example one label for 0 to 2 free spaces and another for 13 to 5000.
	 */
	private String status;

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getPriceInfo() {
		return priceInfo;
	}

	public void setPriceInfo(String priceInfo) {
		this.priceInfo = priceInfo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
