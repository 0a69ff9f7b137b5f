/*
 * Holds process-wide write settings. One static BeaconData holds the values, and each static flag
 * marks whether its matching value should be written. All flags start as false.
 */
package com.prilarex.aprilbrothersdk.config;

import com.prilarex.aprilbrothersdk.model.BeaconData;

/**
 * 要写入信标的设置：beaconData中的值，及各项是否写入
 */
public class BeaconConfig {
	public static BeaconData beaconData = new BeaconData();
	/**
	 * Flags default to false, so no setting is marked for writing until a caller sets its flag.
	 */
	public static boolean statusEnabled;
	public static boolean urlEnabled;
	public static boolean prefixedUuidEnabled;
	public static boolean uuidEnabled;
	public static boolean majorEnabled;
	public static boolean minorEnabled;
	public static boolean intervalEnabled;
	public static boolean advIntervalEnabled;
	public static boolean txPowerEnabled;
	public static boolean nameEnabled;
}
