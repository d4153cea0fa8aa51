/*
 * Sizes video tiles in pixels from the screen width, a column count and an aspect ratio. It also
 * reads per-camera values out of poll JSON keyed by camera ID: the ANNT event's "mpack" object and
 * the "pre" timestamp. Callers are expected to call each contains method before its matching get
 * method. The lookups return UtilMock.jsonObject rather than null when nothing is found.
 */
package com.velmetec.mobileapp.util.eagleeye;

import android.content.Context;

import com.velmetec.mobileapp.enum_ee.E_AspectRatio;
import com.velmetec.mobileapp.models.EENSettings;
import com.velmetec.mobileapp.pocu.EENPageSettings;
import com.velmetec.mobileapp.util.UtilMock;
import com.velmetec.mobileapp.util.UtilScreen;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilEECamera {

	/**
	 * DEFAULT, ZOOMOUT_1 and ZOOMOUT_2 map to 3 columns, ZOOMIN_2 to 1, and every other scale
	 * factor to 2. The height is width / columns × ratio, cut to an int. For example, a width of
	 * 1080 with 3 columns gives 360 × ratio.
	 */
	public static int getVideoImageHeight(Context context, EENPageSettings pageSettings) {
		int dividingFactor;

		switch(pageSettings.getScaleFactor()) {
			case DEFAULT://Three columns
				dividingFactor = 3;
				break;
			case ZOOMIN_2://One column
				dividingFactor = 1;
				break;
			case ZOOMOUT_2:
			case ZOOMOUT_1:
				dividingFactor = 3;
				break;
			default:
				dividingFactor = 2;
				break;
		}

		return (int) (UtilScreen.getWidthInPx(context) / dividingFactor * pageSettings.getAspectRatio().getAspectRatioAsFloat());
	}

	/**
	 * @deprecated
	 */
	public static int getVideoImageHeight_Deprecated(Context context, EENSettings settings) {
		return getVideoImageHeight_Deprecated(context, settings, E_AspectRatio.RATIO_16x9);
	}

	/**
	 * @deprecated
	 */
	public static int getVideoImageHeight_Deprecated(Context context, EENSettings settings, E_AspectRatio aspectRatio) {
		// A null ratio falls back to 16x9. The column count here comes from the settings object
		// instead of the scale factor.
		if(aspectRatio == null) {
			aspectRatio = E_AspectRatio.RATIO_16x9;
		}

		return (int) (UtilScreen.getWidthInPx(context) / settings.getLayoutGridNumColumns() * aspectRatio.getAspectRatioAsFloat());
	}

	/**
	 * @deprecated
	 */
	public static int getVideoImageHeightMax_Deprecated(Context context) {
		return getVideoImageHeightMax_Deprecated(context, E_AspectRatio.RATIO_16x9);
	}

	/**
	 * @deprecated
	 */
	public static int getVideoImageHeightMax_Deprecated(Context context, E_AspectRatio aspectRatio) {
		return (int) (UtilScreen.getWidthInPx(context) * aspectRatio.getAspectRatioAsFloat());
	}

	/**
	 * True only when the camera's event object has an "ANNT" entry whose "mpack" is a non-empty
	 * object.
	 */
	public static boolean containsCameraEventANNTMpack(JSONObject jsonObject, String cameraId) {
		if(!containsCameraEventANNT(jsonObject, cameraId)) {
			return false;
		}

		JSONObject eventANNTObject = getCameraEventANNT(jsonObject, cameraId);
		JSONObject mpackObject = eventANNTObject.optJSONObject("mpack");

		return mpackObject != null && mpackObject.length() != 0;//Has contents
	}

	private static boolean containsCameraEventANNT(JSONObject jsonObject, String cameraId) {
		return containsCameraEvent(jsonObject, cameraId, "ANNT");
	}

	/**
	 * Scans the keys for one equal to cameraId and needs its value to hold an "event" object
	 * containing eventName. If "event" is not an object, the JSONException is printed and the scan
	 * goes on, ending with false.
	 */
	private static boolean containsCameraEvent(JSONObject jsonObject, String cameraId, String eventName) {
		Iterator jsonIterator = jsonObject.keys();

		while(jsonIterator.hasNext()) {
			String key = (String) jsonIterator.next();

			if(!key.equals(cameraId)) {
				continue;
			}

			JSONObject camera = jsonObject.optJSONObject(key);

			if(!camera.has("event")) {
				continue;
			}

			try {
				JSONObject eventJSONObj = camera.getJSONObject("event");

				if(!eventJSONObj.has(eventName)) {
					continue;
				}

				return true;
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Follows the same path as containsCameraEvent but returns the ANNT object, or
	 * UtilMock.jsonObject when none is found.
	 */
	private static JSONObject getCameraEventANNT(JSONObject jsonObject, String cameraId) {
		Iterator jsonIterator = jsonObject.keys();

		while(jsonIterator.hasNext()) {
			String key = (String) jsonIterator.next();

			if(!key.equals(cameraId)) {
				continue;
			}

			JSONObject camera = jsonObject.optJSONObject(key);

			if(!camera.has("event")) {
				continue;
			}

			try {
				JSONObject eventJSONObj = camera.getJSONObject("event");

				if(!eventJSONObj.has("ANNT")) {
					continue;
				}

				return eventJSONObj.optJSONObject("ANNT");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return UtilMock.jsonObject;
	}

	/**
	 * Returns UtilMock.jsonObject when mpack is missing or empty.
	 */
	public static JSONObject getCameraEventANNTMpack(JSONObject jsonObject, String cameraId) {
		if(!containsCameraEventANNTMpack(jsonObject, cameraId)) {
			return UtilMock.jsonObject;
		}

		JSONObject eventANNTObject = getCameraEventANNT(jsonObject, cameraId);
		return eventANNTObject.optJSONObject("mpack");
	}

	/**
	 * True only for a non-null json whose value under cameraId is an object with a "pre" key.
	 */
	public static boolean containsTimestamp(JSONObject json, String cameraId) {
		boolean hasTimestamp = false;

		if(json == null) {
			return false;
		}

		if(json.has(cameraId)) {
			JSONObject eventsJsonObj = json.optJSONObject(cameraId);

			if(eventsJsonObj != null) {
				if(eventsJsonObj.has("pre")) {
					hasTimestamp = true;
				}
			}
		}

		return hasTimestamp;
	}

	public static String getTimestamp(JSONObject json, String cameraId) {
		// This assumes containsTimestamp was true, because preJsonObj is used without a null
		// check.
		JSONObject preJsonObj = json.optJSONObject(cameraId);
		String timestamp = preJsonObj.optString("pre");

		if(timestamp == null) {
			return "";
		}

		return timestamp;
	}
}
