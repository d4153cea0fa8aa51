/*
 * Provides the shared helpers and abstract contract for the work and non-work bandwidth options.
 * It reads the stored bandwidth and schedule times from a device's user-settings JSON, converts
 * "HHmm" strings and hour/minute/second values to milliseconds, and binds the bandwidth text
 * button to a subclass callback through UtilEEDevice.initTBWC. Time-of-day math runs on a UTC
 * DateTime anchored at the epoch, so shifting a work time by the bridge and account offsets wraps
 * across midnight.
 */
package com.velmetec.mobileapp.activity.bridgesettings;

import android.support.v4.util.Pair;

import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.java.RunnableP2;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.util.UtilString;
import com.velmetec.mobileapp.util.eagleeye.UtilEEDevice;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public abstract class EmpBSBandwidth_Base {

	private ActivityBridgeSettings.Handler handler;
	private DateTime dtGround;

	public EmpBSBandwidth_Base( ActivityBridgeSettings.Handler handler ) {
		this.handler = handler;
		// Time-of-day values are added to the epoch instant, so a shift past midnight rolls into
		// the next day and hour and minute can still be read back. In UTC, where it is midnight.
		dtGround = new DateTime( 0L, DateTimeZone.UTC );
	}

	protected int getInitialBandwidth( EENDevice device ) {
		// A missing "schedules", "bandwidth_background", "settings" or key, or an empty schedules
		// object, yields 0, as does a value optInt cannot read as a number.
		JSONObject crontab = device.getJoUserSettings().optJSONObject( "schedules" );
		if ( crontab == null )
			return 0;
		JSONObject bandwidth_background = crontab.optJSONObject( "bandwidth_background" );
		JSONObject settings = bandwidth_background != null ? bandwidth_background.optJSONObject( "settings" ) : null;
		return crontab.length() != 0 && settings != null && settings.has( "bandwidth_background" ) ?
		       settings.optInt( "bandwidth_background", 0 ) :
		       0;
	}

	protected long getMillisecondsStartFromPojoDevice( EENDevice pojoDevice ) {
		// Unlike getInitialBandwidth, this chain has no null checks: optJSONObject returns null
		// for a missing key, so schedules.bandwidth_background.start must exist or a
		// NullPointerException follows; missing fields inside it count as 0.
		JSONObject start = pojoDevice.getJoUserSettings().optJSONObject( "schedules" ).optJSONObject( "bandwidth_background" ).optJSONObject( "start" );
		int seconds = start.optInt( "seconds", 0 );
		int minutes = start.optInt( "minutes", 0 );
		return getMilliseconds( start.optInt( "hours", 0 ), minutes, seconds );
	}

	protected long getMillisecondsEndFromPojoDevice( EENDevice pojoDevice ) {
		JSONObject end = pojoDevice.getJoUserSettings().optJSONObject( "schedules" ).optJSONObject( "bandwidth_background" ).optJSONObject( "end" );
		int seconds = end.optInt( "seconds", 0 );
		int minutes = end.optInt( "minutes", 0 );
		return getMilliseconds( end.optInt( "hours", 0 ), minutes, seconds );
	}

	// Parses an "HHmm" string; any other length gives 0
	protected long getMillisecondsFromHourMinute( String s ) {
		if ( s.length() != 4 )
			return 0;
		// Example: "0930" calls getMilliseconds(9, 30, 0); non-digit characters make parseInt
		// throw NumberFormatException.
		return getMilliseconds( Integer.parseInt( s.substring( 0, 2 ) ), Integer.parseInt( s.substring( 2, 4 ) ), 0 );
	}

	protected long getMilliseconds( int hours, int minutes, int seconds ) {
		// Nests the unit constants from hours down; if they are 60, 60 and 1000, (9, 30, 0) gives
		// 34,200,000.
		return Constants.NUM_MILLISECONDS_PER_SECOND * (seconds + (Constants.NUM_SECONDS_PER_MINUTE * (minutes + ( Constants.NUM_MINUTES_PER_HOUR * hours))));
	}

	protected void setClickListenerForTBWC( int currentBandwidth_bytes, RunnableP2<Integer, String> runnableOnSuccessForTBWC ) {
		ViewTextButtonWithCaption vtbwc_bw = handler.findViewById( R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_tbwc );
		Pair<List<Integer>, List<String>> bandwidthOptions = handler.getBandwidthOptions();
		String captionInitial = handler.getActivity().getApplicationContext().getString( R.string.bandwidth );
		// Each call hands initTBWC a new wrapper that forwards the value and text to the given
		// runnable through UtilRunnable.runRunnableIfNotNull.
		UtilEEDevice.initTBWC( handler.getActivity(), vtbwc_bw, captionInitial, bandwidthOptions.first, bandwidthOptions.second, currentBandwidth_bytes, new RunnableP2<Integer, String>() {
			@Override
			public void run( Integer nTargetBandwidth_bps, String callbackValue ) {
				UtilRunnable.runRunnableIfNotNull( runnableOnSuccessForTBWC, nTargetBandwidth_bps, callbackValue );
			}
		} );
	}

	/**
	 * In both subclasses, init presets the spinner and button from a device, onItemSelected marks
	 * a change, updatePostParams writes the schedule only after a change, and updateAndReset
	 * clears the change flag.
	 */
	public abstract String getLabel();

	public abstract void init( final EENDevice device );

	public abstract void onItemSelected();

	public abstract void updateAndReset();

	public abstract void updatePostParams( final JSONObject modifiedUserJsonCopy, final JSONObject device_joUserSettings );

	protected DateTime getDateTime( long millis ) {
		// Example: 34,200,000 gives 09:30 UTC on the epoch day.
		return dtGround.plus( millis );
	}

	protected Pair<String, String> getWorkHourMinuteStart_TimezoneUser( EENBridge eenbridge, EENAccount eenaccount ) {
		// Adjust the start time offset
		DateTime dtStart = getDateTime( getMillisecondsFromHourMinute( eenaccount.getWorkHours().get( 0 ) ) ).plusSeconds( eenbridge.realmGet$utc_offset() ).minusSeconds( eenaccount.realmGet$utc_offset() );
		return new Pair<>( UtilString.convertIntToString( dtStart.getHourOfDay(), 2 ), UtilString.convertIntToString( dtStart.getMinuteOfHour(), 2 ) );
	}

	protected Pair<String, String> getWorkHourMinuteEnd_TimezoneUser( EENBridge eenbridge, EENAccount eenaccount ) {
		// Adjust the end time offset
		DateTime dtEnd = getDateTime( getMillisecondsFromHourMinute( eenaccount.getWorkHours().get( 1 ) ) ).plusSeconds( eenbridge.realmGet$utc_offset() ).minusSeconds( eenaccount.realmGet$utc_offset() );
		// Same shift applied to the second work-hour entry, so the list needs at least two
		// entries.
		return new Pair<>( UtilString.convertIntToString( dtEnd.getHourOfDay(), 2 ), UtilString.convertIntToString( dtEnd.getMinuteOfHour(), 2 ) );
	}
}
