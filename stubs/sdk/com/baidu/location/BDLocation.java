// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one location fix.
package com.baidu.location;

/**
 * Holds one fix's coordinates, type code and place names, fixed at construction.
 */
public class BDLocation {

	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final int locType;
	private final String province;
	private final String city;

	public BDLocation(double latitude, double longitude, int locType, String province, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.province = province;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
