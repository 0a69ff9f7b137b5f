/*
 * Plain mutable bean for a beacon's settings. Its getters and setters store and return values
 * unchanged and apply no range checks. BeaconConfig keeps one shared instance whose values pair
 * with its enable flags.
 */
package com.prilarex.aprilbrothersdk.model;

/**
 * 信标的设置项
 */
public class BeaconData {
	private String name;
	/**
	 * Numeric settings start at 0 and string settings start at null until a setter runs.
	 */
	private int major;
	private int minor;
	private int advInterval;
	private int txPower;
	private int unused;
	private int status;
	private String url;
	private String uuid;
	private String prefixedUuid;
	private int interval;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getAdvInterval() {
		return advInterval;
	}

	public void setAdvInterval(int advInterval) {
		this.advInterval = advInterval;
	}

	public int getTxPower() {
		return txPower;
	}

	public void setTxPower(int txPower) {
		this.txPower = txPower;
	}

	public void setUnused(int unused) {
		this.unused = unused;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPrefixedUuid() {
		return prefixedUuid;
	}

	public int getInterval() {
		return interval;
	}
}
