// Stand-in for a Baidu location fix: the coordinates of the system's last known location, no address.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// The system location carries no address; the app finds its city through Geocoder.
	public String getCity() {
		return null;
	}

	public String getAddrStr() {
		return null;
	}
}
