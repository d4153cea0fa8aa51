/*
 * Edits a custom background-bandwidth schedule for a bridge: a daily time window plus a bandwidth
 * value. The constructor adds a range seek bar that spans one day and seeds it from the account's
 * work hours, shifted by the bridge and account UTC offsets. init then overwrites the window and
 * the bandwidth from the device. A released slider, a spinner selection or the bandwidth row's
 * callback sets isUpdated and enables save. While isUpdated holds, updatePostParams writes the
 * schedule into the post, and updateAndReset clears it.
 */
package com.velmetec.mobileapp.activity.bridgesettings;

import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.java.RunnableP2;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.android.RangeSeekBar;

import io.realm.Realm;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpBSBandwidthCustom extends EmpBSBandwidth_Base {

    /**
     * Bandwidth posted as settings.bandwidth_background; taken from the device in init, zeroed by
     * onItemSelected and replaced by the bandwidth row's callback.
     */
    int newBandwidthInBytes;
    ActivityBridgeSettings.Handler handler;
    RangeSeekBar<Long> seekBar;
    DateTime dtGround;
    /**
     * updatePostParams adds the schedule only while this is true; updateAndReset clears it.
     */
    boolean isUpdated;

    public EmpBSBandwidthCustom(final ActivityBridgeSettings.Handler handler) {
        super(handler);
        this.handler = handler;

        // The slider spans one day in milliseconds; its values are offsets added to dtGround (UTC
        // midnight) for display and posting.
        long millisRange = Constants.NUM_SECONDS_PER_DAY * Constants.NUM_MILLISECONDS_PER_SECOND;
        // Because the base is in UTC, the labels and the posted hour and minute derived from it do
        // not depend on the phone's time zone.
        dtGround = new DateTime(0, DateTimeZone.UTC);
        seekBar = new RangeSeekBar<>(0l, millisRange, handler.getActivity());
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                // Only this callback marks the settings changed and enables save; onValuesChanging
                // below just refreshes the two labels.
                isUpdated = true;
                handler.saveActionEnable();

                setTVLeft(minValue);
                setTVRight(maxValue);
            }

            @Override
            public void onValuesChanging(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                setTVLeft(minValue);
                setTVRight(maxValue);
            }
        });
        ViewGroup vgRSB = handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_rangeseekbar_ll);
        vgRSB.addView(seekBar);

        // Initial range from the account's work hours, shifted into the bridge's time zone
        try (Realm r = Realm.getDefaultInstance()){
            EENAccount account = EENAccount.get(r);
            EENBridge bridge = EENBridge.get(handler.getBridgeId(), r);
            List<String> workHoursAL = account.getWorkHours();

            // The first work-hours entry is the window's start and the second its end; a list with
            // fewer than two entries makes get throw.
            DateTime dtStartUtcTime = getDateTime(getMillisecondsFromHourMinute(workHoursAL.get(0)));
            // The shift is bridge offset minus account offset: with a bridge at +3600 s and an
            // account at -18000 s, both ends move later by 21600 s, six hours.
            dtStartUtcTime = dtStartUtcTime.plusSeconds(bridge.realmGet$utc_offset());
            dtStartUtcTime = dtStartUtcTime.minusSeconds(account.realmGet$utc_offset());

            DateTime dtEndUtcTime = getDateTime(getMillisecondsFromHourMinute(workHoursAL.get(1)));
            dtEndUtcTime = dtEndUtcTime.plusSeconds(bridge.realmGet$utc_offset());
            dtEndUtcTime = dtEndUtcTime.minusSeconds(account.realmGet$utc_offset());

            seekBar.setSelectedMinValue(dtStartUtcTime.getMillis());
            setTVLeft(dtStartUtcTime.getMillis());

            seekBar.setSelectedMaxValue(dtEndUtcTime.getMillis());
            setTVRight(dtEndUtcTime.getMillis());
        }
    }

    @Override
    public void init(EENDevice device) {
        //Getting data
        Spinner spinnerBandwidth = handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_spinner);

        // These defaults remain if the try block throws: bandwidth 0 and a start at slider value
        // 0.
        long startUtcTime = 0;
        int initialBandwidth = 0;

        //Setting stuffs
        updateUI();

        spinnerBandwidth.setSelection(3);

        try {
            initialBandwidth = getInitialBandwidth(device);
            setClickListenerForTBWC(initialBandwidth, runnableOnSuccessForTBWC);
            startUtcTime = getMillisecondsStartFromPojoDevice(device);
        } catch (Exception e) {
            e.printStackTrace();
        }

        seekBar.setSelectedMinValue(startUtcTime);
        setTVLeft(startUtcTime);

        // The end is read outside the try, so an exception here is not caught and reaches the
        // caller.
        startUtcTime = getMillisecondsEndFromPojoDevice(device);
        seekBar.setSelectedMaxValue(startUtcTime);
        setTVRight(startUtcTime);

        //Updating model to new stuffs
        newBandwidthInBytes = initialBandwidth;
    }

    @Override
    public String getLabel() {
        return handler.getResourceString(R.string.bridgesettings_programmatic_bandwidth_custom);
    }

    @Override
    public void onItemSelected() {
        //spinner select updates bandwidth
        isUpdated = true;
        // Choosing this entry counts as a change, so the schedule is sent on the next save.
        handler.saveActionEnable();

        updateUI();

        // The bandwidth row and the posted value both restart at 0 until the row's callback
        // supplies a new value.
        setClickListenerForTBWC(0, runnableOnSuccessForTBWC);
        newBandwidthInBytes = 0;
    }

    //Updating UI code
    private void updateUI()
    {
        ViewTextButtonWithCaption tbwc =
                handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_tbwc);
        View rangeSeekBarView = handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_rangeseekbarcontainer);
        View fillerSpace = handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_view_fillerspace);

        // This mode shows the bandwidth row and the slider container and removes the filler view
        // from the layout.
        tbwc.setVisibility(View.VISIBLE);
        rangeSeekBarView.setVisibility(View.VISIBLE);
        fillerSpace.setVisibility(View.GONE);
    }

    private void setTVLeft(long minValue) {
        TextView tvLeft = handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_rangeseekbarlabels_left);
        // The slider value is added to the UTC base and passed through the same 15-minute floor as
        // getHourMinuteFromMilli, so the label matches what gets posted; "hh:mm aa" is a 12-hour
        // clock with an AM/PM marker.
        DateTime dt = dtGround.plus(minValue);
        dt = UtilDateTime.floor(dt, Period.minutes(15));

        tvLeft.setText(dt.toString("hh:mm aa"));
    }
    private void setTVRight(long maxValue) {
        TextView tvRight = handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_rangeseekbarlabels_right);
        DateTime dt = dtGround.plus(maxValue);
        dt = UtilDateTime.floor(dt, Period.minutes(15));

        tvRight.setText(dt.toString("hh:mm aa"));
    }

    /**
     * Converts a slider value to hour of day and minute after the 15-minute floor; 30,600,000 ms,
     * which is 8.5 h, gives the pair 8 and 30.
     */
    private Pair<Long, Long> getHourMinuteFromMilli(long millis)
    {
        DateTime dt = dtGround.plus(millis);
        dt = UtilDateTime.floor(dt, Period.minutes(15));

        return new Pair<> (
                (long) dt.getHourOfDay(),
                (long) dt.getMinuteOfHour()
        );
    }

    @Override
    public void updatePostParams(JSONObject paramObj, JSONObject uplinkObj)
    {
        // Without a recorded change nothing is written, and both objects are left untouched.
        if (isUpdated)
        {
            Pair<Long, Long> hmFrom = getHourMinuteFromMilli (seekBar.getSelectedMinValue());
            long fromHour = hmFrom.first;
            long fromMinute = hmFrom.second;

            Pair<Long, Long> hmTo = getHourMinuteFromMilli (seekBar.getSelectedMaxValue());
            long toHour = hmTo.first;
            long toMinute = hmTo.second;

            JSONObject fromObj = new JSONObject();
            try {
                // Start and end share one shape: seconds fixed at 0, the floored minute and hour,
                // and "*" for months and weekdays.
                fromObj.put("seconds", 0);
                fromObj.put("minutes", fromMinute);
                fromObj.put("hours", fromHour);
                fromObj.put("months", "*");
                fromObj.put("wdays", "*");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject toObj = new JSONObject();
            try {
                toObj.put("seconds", 0);
                toObj.put("minutes", toMinute);
                toObj.put("hours", toHour);
                toObj.put("months", "*");
                toObj.put("wdays", "*");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject schedObj = new JSONObject();
            try {
                // For a window of 08:30 to 17:00 this yields when custom, priority 1, start hours
                // 8 minutes 30, end hours 17 minutes 0, and the bandwidth under settings. All of
                // it is stored as schedules.bandwidth_background in paramObj.
                schedObj.put("when", "custom");
                schedObj.put("priority", 1);
                schedObj.put("start",    fromObj);
                schedObj.put("end",      toObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject settings = new JSONObject();
            try {
                settings.put("bandwidth_background", newBandwidthInBytes);
                schedObj.put("settings", settings);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject scheds = new JSONObject();
            try {
                scheds.put("bandwidth_background", schedObj);
                paramObj.put("schedules", scheds);

                // Any schedule written here also sets uplink_shaping_ratio to 1 in the uplink
                // object.
                uplinkObj.put("uplink_shaping_ratio", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateAndReset()
    {
        // Clearing the flag makes later updatePostParams calls write nothing until another change
        // is recorded.
        isUpdated = false;
    }
    //---------------------------------------------------------------------------------------



    //------------- Callbacks -------------
    RunnableP2<Integer, String> runnableOnSuccessForTBWC = new RunnableP2<Integer, String>() {
        @Override
        public void run(Integer nTargetBandwidth_bps, String toSetText) {
            // The value from the bandwidth row becomes the posted bandwidth, and the change
            // enables save.
            newBandwidthInBytes = nTargetBandwidth_bps;
            isUpdated = true;
            handler.saveActionEnable();
        }
    };
    //---------------------------------------------------------------------------------------
}
