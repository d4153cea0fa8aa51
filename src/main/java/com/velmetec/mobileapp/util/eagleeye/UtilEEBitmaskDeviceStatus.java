package com.velmetec.mobileapp.util.eagleeye;

/**
 * Reads the status bitmask the service reports for a camera or bridge ("status" in realtime
 * events, device_status on the stored device). Each bit is one fact; 0 means nothing is known yet.
 * <ul>
 * <li>0x01 REGISTERED: the device is registered with the service and reachable through it (a
 * bridge in full working order).</li>
 * <li>0x02 ONLINE: the device is connected; a camera sends images. Without it the device is
 * offline.</li>
 * <li>0x04 RECORDING: the camera is recording video.</li>
 * <li>0x08 OFF: the camera was turned off by a user.</li>
 * <li>0x10 PASSWORD_NEEDED: the camera is found but needs its user name and password.</li>
 * <li>0x20 INTERNET_OFFLINE: the bridge serving the device lost its internet connection.</li>
 * </ul>
 * For example a working camera is 0x07, a camera turned off 0x09, a bridge that lost its link
 * 0x20, a new camera waiting for credentials 0x10.
 */
public class UtilEEBitmaskDeviceStatus {
	private static final int BIT_REGISTERED = 0x01;
	private static final int BIT_ONLINE = 0x02;
	private static final int BIT_RECORDING = 0x04;
	private static final int BIT_OFF = 0x08;
	private static final int BIT_PASSWORD_NEEDED = 0x10;
	private static final int BIT_INTERNET_OFFLINE = 0x20;

	public static boolean isRegistered(int status) {
		return isSet(status, BIT_REGISTERED);
	}

	public static boolean isOnline(int status) {
		return isSet(status, BIT_ONLINE);
	}

	/**
	 * Every status without the ONLINE bit, 0 included.
	 */
	public static boolean isOffline(int status) {
		return !isOnline(status);
	}

	public static boolean isRecording(int status) {
		return isSet(status, BIT_RECORDING);
	}

	public static boolean isOff(int status) {
		return isSet(status, BIT_OFF);
	}

	public static boolean isPasswordNeeded(int status) {
		return isSet(status, BIT_PASSWORD_NEEDED);
	}

	public static boolean isInternetOffline(int status) {
		return isSet(status, BIT_INTERNET_OFFLINE);
	}

	private static boolean isSet(int status, int bit) {
		return (status & bit) != 0;
	}
}
