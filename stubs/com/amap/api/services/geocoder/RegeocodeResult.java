// Stand-in for the geocoding service's RegeocodeResult: reverse geocoding is never asked for.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
