/*
 * Handles the work-hours entry of the scheduled transmit bandwidth spinner and builds its display
 * label once, at construction, from the account's work hours. Selecting or initialising the entry
 * shows the bandwidth text button and binds it through the base class to runnableOnSuccessForTBWC,
 * which stores the chosen bandwidth and sets isUpdated. While that flag is set, updatePostParams
 * applies the base class's offset shift to the work hours and writes a daily schedule from work
 * start to work end under "schedules". updateAndReset clears the flag.
 */
package com.velmetec.mobileapp.activity.bridgesettings;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Spinner;

import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.java.RunnableP2;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;

import io.realm.Realm;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpBSBandwidthWork
		extends EmpBSBandwidth_Base {

	public EmpBSBandwidthWork( ActivityBridgeSettings.Handler handler ) {
		super( handler );
		this.handler = handler;
		// The account's work-hour list needs at least two entries, start at index 0 and end at
		// index 1, or get throws IndexOutOfBoundsException.
		try ( Realm realm = Realm.getDefaultInstance() ) {
			EENAccount eenaccount = EENAccount.get( realm );
			List<String> workHours = null;
			EENBridge eenbridge = null;
			{
				{
					eenbridge = EENBridge.get( handler.getBridgeId(), realm );
					workHours = eenaccount.getWorkHours();
				}
			}
			// Work hours shifted by the bridge and account UTC offsets
			String startTime = getDateTime( getMillisecondsFromHourMinute( workHours.get( 0 ) ) ).plusSeconds( eenbridge.realmGet$utc_offset() ).minusSeconds( eenaccount.realmGet$utc_offset() ).toString( "hh:mmaa" );
			String endTime = getDateTime( getMillisecondsFromHourMinute( workHours.get( 1 ) ) ).plusSeconds( eenbridge.realmGet$utc_offset() ).minusSeconds( eenaccount.realmGet$utc_offset() ).toString( "hh:mmaa" );
			// The label is a plain String, so it stays valid after the Realm closes; since
			// getLabel only returns it, later changes to work hours or offsets appear only in a
			// new instance.
			label = handler.getResourceString( R.string.bridgesettings_programmatic_bandwidth_workHours ) +
			        " " +
			        String.format( handler.getResourceString( R.string.work_hours_format ), startTime, endTime );
		}
	}

	String label;

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void onItemSelected() {
		isUpdated = true;
		handler.saveActionEnable();
		// Picking the entry counts as a change at once; with no bandwidth chosen yet, the field's
		// default 0 is what updatePostParams writes.
		updateUI();

		// Launch BWTBC immediately
		setClickListenerForTBWC( 0, runnableOnSuccessForTBWC );
	}

	/**
	 * Needs the three ids in the handler's current layout; GONE takes the seek bar and filler out
	 * of layout entirely.
	 */
	private void updateUI() {
		// Show tbwc
		// Hide seekbar
		ViewTextButtonWithCaption vtbwc_bw = handler.findViewById( R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_tbwc );
		View v_seekbarcontainer = handler.findViewById( R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_rangeseekbarcontainer );
		View v_seekbarfiller = handler.findViewById( R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_view_fillerspace );
		vtbwc_bw.setVisibility( View.VISIBLE );
		v_seekbarcontainer.setVisibility( View.GONE );
		v_seekbarfiller.setVisibility( View.GONE );
	}

	@Override
	public void updateAndReset() {
		// Clears the change flag, so updatePostParams adds nothing until the callback or a new
		// selection sets it again.
		isUpdated = false;
	}

	@Override
	public void init( final EENDevice device ) {
		final Spinner spinner = handler.findViewById( R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_spinner );
		updateUI();
		// Preselects index 1; EmpBSBandwidthNonWork uses 2.
		spinner.setSelection( 1 );

		final int currentBandwidth_bytes = getInitialBandwidth( device );
		setClickListenerForTBWC( currentBandwidth_bytes, runnableOnSuccessForTBWC );
	}

	@Override
	public void updatePostParams( final JSONObject modifiedUserJsonCopy, final JSONObject devices_joUserSettings ) {
		// If user changed settings from last viewing...
		if ( isUpdated ) {

			long hourEndTimezoneUser = 0;
			long minuteEndTimezoneUser = 0;
			long hourStartTimezoneUser = 0;
			long minuteStartTimezoneUser = 0;
			Pair<String, String> workHourMinuteStart_TimezoneUser = null;
			Pair<String, String> workHourMinuteEnd_TimezoneUser = null;
			// Only the String pairs outlive this Realm block, so parsing them below needs no open
			// Realm.
			try ( Realm realm = Realm.getDefaultInstance() ) {
				EENBridge eenbridge = EENBridge.get( handler.getBridgeId(), realm );
				EENAccount eenaccount = EENAccount.get( realm );
				{
					workHourMinuteStart_TimezoneUser = getWorkHourMinuteStart_TimezoneUser( eenbridge, eenaccount );
					workHourMinuteEnd_TimezoneUser = getWorkHourMinuteEnd_TimezoneUser( eenbridge, eenaccount );
				}
			}

			// Example: work hours "0800" to "1600" with bridge offset 3600 and account offset 0
			// give start 9:00 and end 17:00.
			hourStartTimezoneUser = Integer.parseInt( workHourMinuteStart_TimezoneUser.first );
			minuteStartTimezoneUser = Integer.parseInt( workHourMinuteStart_TimezoneUser.second );
			hourEndTimezoneUser = Integer.parseInt( workHourMinuteEnd_TimezoneUser.first );
			minuteEndTimezoneUser = Integer.parseInt( workHourMinuteEnd_TimezoneUser.second );

			// Build JSON for start and end times
			JSONObject joTimeStart = new JSONObject();
			try {
				joTimeStart.put( "seconds", 0 );
				// Start keeps the work start time, whereas the non-work class swaps start and end;
				// months "*" and weekday numbers 1 to 7 follow.
				joTimeStart.put( "minutes", minuteStartTimezoneUser );
				joTimeStart.put( "hours", hourStartTimezoneUser );
				joTimeStart.put( "months", "*" );
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}
			JSONArray wdays = new JSONArray();
			wdays.put( 1 );
			wdays.put( 2 );
			wdays.put( 3 );
			wdays.put( 4 );
			wdays.put( 5 );
			wdays.put( 6 );
			wdays.put( 7 );
			try {
				joTimeStart.put( "wdays", wdays );
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}

			JSONObject joTimeEnd = new JSONObject();
			try {
				joTimeEnd.put( "seconds", 0 );
				joTimeEnd.put( "minutes", minuteEndTimezoneUser );
				joTimeEnd.put( "hours", hourEndTimezoneUser );
				joTimeEnd.put( "months", "*" );
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}
			JSONArray wdays2 = new JSONArray();
			wdays2.put( 1 );
			wdays2.put( 2 );
			wdays2.put( 3 );
			wdays2.put( 4 );
			wdays2.put( 5 );
			wdays2.put( 6 );
			wdays2.put( 7 );
			try {
				joTimeEnd.put( "wdays", wdays2 );
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}

			// Build json for the schedule
			JSONObject scheduleObject = new JSONObject();
			try {
				scheduleObject.put( "when", "work" );
				scheduleObject.put( "priority", 1 );
				scheduleObject.put( "start", joTimeStart );
				scheduleObject.put( "end", joTimeEnd );
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}

			// Add the bandwidth to the schedule
			JSONObject settings = new JSONObject();
			try {
				// Holds whatever value the callback last stored, in the unit initTBWC reports.
				settings.put( "bandwidth_background", newBandwidthInBytes );
				scheduleObject.put( "settings", settings );
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}

			// Place the schedule under "schedules"
			JSONObject crontab = new JSONObject();
			try {
				crontab.put( "bandwidth_background", scheduleObject );
				// put replaces any existing "schedules" in the copy, so the result holds just this
				// one bandwidth_background schedule.
				modifiedUserJsonCopy.put( "schedules", crontab );
			}
			catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
	}

	int newBandwidthInBytes;
	boolean isUpdated;
	ActivityBridgeSettings.Handler handler;
	/**
	 * Storing the value and setting isUpdated are what let updatePostParams write it; the caption
	 * only updates the button text.
	 */
	RunnableP2<Integer, String> runnableOnSuccessForTBWC = new RunnableP2<Integer, String>() {

		@Override
		public void run( Integer nTargetBandwidth_bps, String toSetText ) {
			newBandwidthInBytes = nTargetBandwidth_bps;
			isUpdated = true;
			handler.saveActionEnable();

			ViewTextButtonWithCaption vtbwc_bw = handler.findViewById( R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_tbwc );
			vtbwc_bw.setTVCaption( toSetText );
		}
	};


}
