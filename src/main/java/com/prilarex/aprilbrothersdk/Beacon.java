/*
 * Holds one scanned beacon's proximity UUID, major, minor and RSSI. The fields are assigned only
 * in the constructor and read back through getters, so a Beacon does not change after it is
 * created.
 */
package com.prilarex.aprilbrothersdk;

/**
 * 扫描到的信标
 */
public class Beacon {
	private String proximityUUID;
	private int major;
	private int minor;
	private int rssi;

	public Beacon(String proximityUUID, int major, int minor, int rssi) {
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}
}
