/*
 * Handles the non-work-hours entry of the scheduled transmit bandwidth spinner. init and
 * onItemSelected show the bandwidth text button, hide the seek bar views and bind the button
 * through the base class to runnableOnSuccessForTBWC, which stores the chosen bandwidth and sets
 * isUpdated. While that flag is set, updatePostParams shifts the account's work hours by the
 * bridge and account UTC offsets and writes a daily schedule running from work end to work start
 * under "schedules". updateAndReset clears the flag.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpBSBandwidthNonWork
		extends EmpBSBandwidth_Base {

	public EmpBSBandwidthNonWork( ActivityBridgeSettings.Handler handler ) {
		super( handler );
		// The base class keeps its own private handler, so the methods and callback here use this
		// copy.
		this.handler = handler;
	}

	@Override
	public String getLabel() {
		return handler.getResourceString( R.string.bridgesettings_programmatic_bandwidth_nonWorkHours );
	}

	@Override
	public void onItemSelected() {
		// Picking the entry counts as a change even before a bandwidth is chosen; if the callback
		// has not run yet, updatePostParams writes the field's default 0.
		isUpdated = true;
		handler.saveActionEnable();
		updateUI();

		// Launch BWTBC immediately
		setClickListenerForTBWC( 0, runnableOnSuccessForTBWC );
	}

	/**
	 * Looks the three views up on every call, so the handler's current layout must hold these ids;
	 * GONE also removes the seek bar views from layout.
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
		// After this, updatePostParams writes nothing until a new selection or the callback sets
		// the flag again.
		isUpdated = false;
	}

	@Override
	public void init( final EENDevice device ) {
		final Spinner spinner = handler.findViewById( R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_spinner );
		updateUI();
		// Preselects index 2; EmpBSBandwidthWork selects 1 in the same spinner.
		spinner.setSelection( 2 );

		// Starts the button from the bandwidth already stored in the device's schedules, or 0 when
		// none is stored.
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
			Pair<String, String> workHourMinuteStart_TimezoneBridge = null;
			Pair<String, String> workHourMinuteEnd_TimezoneBridge = null;
			{
				// Only the String pairs leave this block, so the parsing below needs no open
				// Realm.
				try ( Realm realm = Realm.getDefaultInstance() ) {
					EENAccount eenaccount = EENAccount.get( realm );
					{
						EENBridge eenbridge = EENBridge.get( handler.getBridgeId(), realm );
						workHourMinuteStart_TimezoneBridge = getWorkHourMinuteStart_TimezoneUser( eenbridge, eenaccount );
						workHourMinuteEnd_TimezoneBridge = getWorkHourMinuteEnd_TimezoneUser( eenbridge, eenaccount );
					}
				}
				// Example: work hours "0900" to "1700" with equal offsets give work start 9:00 and
				// work end 17:00.
				hourEndTimezoneUser = Integer.parseInt( workHourMinuteEnd_TimezoneBridge.first );
				minuteEndTimezoneUser = Integer.parseInt( workHourMinuteEnd_TimezoneBridge.second );
				hourStartTimezoneUser = Integer.parseInt( workHourMinuteStart_TimezoneBridge.first );
				minuteStartTimezoneUser = Integer.parseInt( workHourMinuteStart_TimezoneBridge.second );
			}

			// Build schedule json; non-work hours start when work hours end
			JSONObject scheduleObject = new JSONObject();
			{
				// With that example, start becomes hours 17 minutes 0 and end hours 9 minutes 0,
				// so the window crosses midnight.
				JSONObject joTimeStart = new JSONObject();
				try {
					joTimeStart.put( "seconds", 0 );
					joTimeStart.put( "minutes", minuteEndTimezoneUser );
					joTimeStart.put( "hours", hourEndTimezoneUser );
					joTimeStart.put( "months", "*" );
				}
				catch ( JSONException e ) {
					e.printStackTrace();
				}
				// All seven weekday numbers are listed, and months is "*".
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
					joTimeEnd.put( "minutes", minuteStartTimezoneUser );
					joTimeEnd.put( "hours", hourStartTimezoneUser );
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

				try {
					// Apart from "nonwork" and the swapped start and end, this is the same shape
					// EmpBSBandwidthWork builds.
					scheduleObject.put( "when", "nonwork" );
					scheduleObject.put( "priority", 1 );
					scheduleObject.put( "start", joTimeStart );
					scheduleObject.put( "end", joTimeEnd );
				}
				catch ( JSONException e ) {
					e.printStackTrace();
				}
			}

			// Build bandwidth json
			{
				JSONObject settings = new JSONObject();
				JSONObject crontab = new JSONObject();
				try {
					settings.put( "bandwidth_background", newBandwidthInBytes );
					scheduleObject.put( "settings", settings );

					crontab.put( "bandwidth_background", scheduleObject );
					// put replaces any existing "schedules" in the copy with one holding only this
					// bandwidth_background entry.
					modifiedUserJsonCopy.put( "schedules", crontab );
				}
				catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		}
	}

	int newBandwidthInBytes;
	boolean isUpdated;
	ActivityBridgeSettings.Handler handler;
	/**
	 * Receives the chosen value and its caption text; it stores the value, sets isUpdated, enables
	 * saving and shows the text on the button.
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
