// Stand-in for the geocoding service's GeocodeQuery: the place name to look up (the stand-in server has no cities).
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;

	public GeocodeQuery(String locationName, String city) {
		// The city is dropped here; the real query keeps it to narrow the search.
		this.locationName = locationName;
	}
}
