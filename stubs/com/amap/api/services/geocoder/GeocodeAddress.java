// Stand-in for the geocoding service's GeocodeAddress: one place found.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private final String province;
	private final String city;
	private final String district;
	private final String formatAddress;
	private final LatLonPoint point;

	GeocodeAddress(String province, String city, String district, String formatAddress, LatLonPoint point) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.formatAddress = formatAddress;
		this.point = point;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
