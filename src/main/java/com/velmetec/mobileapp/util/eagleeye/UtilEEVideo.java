/*
 * Picks the video format string for playback. A stored override is returned as-is unless it equals
 * "default". Otherwise the device check decides, and since that check returns true for every
 * context, FLV is returned.
 */
package com.velmetec.mobileapp.util.eagleeye;

import android.content.Context;
import android.media.MediaPlayer;

import com.velmetec.mobileapp.util.UtilSharedPrefs;

public class UtilEEVideo {
	protected static final String TAG = "UtilEEVideo";

	public static String getVideoFormat(Context context) {
		String format = UtilSharedPrefs.getVideoFormatOverride(context);

		// A null override is not equal to DEFAULT, so it is returned as null.
		if(!E_VideoFormat.DEFAULT.equals(format)) {//Override setting is set. Always use override setting value.
			return format;
		}
		else {//No override necessary
			if(!doesDeviceSupportFlvInVideoView(context)) {
				return E_VideoFormat.WEBM;
			}
			else {
				return E_VideoFormat.FLV;
			}
		}
	}

	public static boolean doesDeviceSupportFlvInVideoView(Context context) {
		return true;
	}

	public static void onInfoListener_onInfo(String TAG, MediaPlayer mp, int what, int extra) {
		switch(what) {
			case MediaPlayer.MEDIA_INFO_UNKNOWN: break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START: break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END: break;
			case 901/*MediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH*/: break;
			case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT: break;
			default:
				break;
		}
	}

	/**
	 * The values that may be stored as the format override; DEFAULT means no override.
	 */
	private interface E_VideoFormat {
		String FLV = "flv";
		String WEBM = "webm";
		String DEFAULT = "default";
	}
}
