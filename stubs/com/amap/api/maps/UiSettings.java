// Stand-in for the map renderer's UiSettings: there are no map controls to show.
package com.amap.api.maps;

public class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
