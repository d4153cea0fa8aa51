/*
 * Builds and drives the access-period part of the user settings screen: a spinner with four
 * choices (all day, work hours, non-work hours, custom) and a range seek bar spanning one day in
 * milliseconds. The constructor checks the account in Realm. initUI then builds the widgets,
 * shifting the account's work hours into the user's zone, and initData selects the choice that
 * matches the user's stored access period. Times move between "HHmm" strings and millisecond
 * offsets from a UTC epoch anchor, shifted by the account and user utc_offset values. Any user
 * edit sets isUpdated; updatePostParams then writes one start–end pair for all seven days, and
 * updateAndReset clears the flag.
 */
package com.velmetec.mobileapp.activity.usersettings;

import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.spinner.AdapterSpinnerStringsSmall;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilString;
import com.velmetec.mobileapp.view.android.RangeSeekBar;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpUSGeneralAccessPeriod extends EmpUS_Base
{
    /**
     * Owning screen: supplies the user id, strings and activity, and is told through
     * saveActionEnable after each edit.
     */
    ActivityUserSettings.ActivityUserSettingsHandler handler;
    /**
     * Set by every user edit, read by updatePostParams as its gate, and cleared by updateAndReset.
     */
    boolean isUpdated;
    Spinner spinner;
    TextView tvLeft;
    TextView tvRight;
    /**
     * Epoch instant in UTC; every millisecond offset is added to it, so the hour and minute read
     * back are a time of day that wraps at 24 hours.
     */
    DateTime dtGround;
    /**
     * Bounds run from 0 to one day; the selected values are milliseconds since midnight in the
     * user's zone.
     */
    RangeSeekBar<Long> seekBar;

    //region Constructor
    public EmpUSGeneralAccessPeriod( ActivityUserSettings.ActivityUserSettingsHandler handler, final View rootView )
    {
        isUpdated = false;
        this.handler = handler;

        // With no account, or with other than exactly two work-hour strings (start, end), the
        // widgets are never built and their fields stay null; isUpdated stays false, so
        // updatePostParams returns before it reads the spinner.
        try ( Realm realm = Realm.getDefaultInstance() )
        {
            EENAccount account = EENAccount.get( realm );
            if ( account == null || account.getWorkHours().size() != 2 )
            {
                return;
            }
        }

        // initUI must run first, because initData writes to seekBar and the labels that initUI
        // creates and relies on the spinner listener already being attached.
        initUI( rootView );
        initData( rootView );
    }

    private void initUI( View rootView )
    {
        DateTime dtStart;
        DateTime dtEnd;
        try ( Realm realm = Realm.getDefaultInstance() )
        {
            EENUser user = EENUser.get( realm, handler.getUserId() );
            EENAccount account = EENAccount.get( realm );
            // Hours of the day are counted in UTC, so the device's zone does not shift them.
            dtGround = new DateTime( 0L, DateTimeZone.UTC );
            tvLeft = ( TextView ) rootView.findViewById( R.id.fragment_usersettings_access_accessperiod_rangeseekbarlabels_left );
            tvRight = ( TextView ) rootView.findViewById( R.id.fragment_usersettings_access_accessperiod_rangeseekbarlabels_right );
            List<String> workHours = account.getWorkHours();
            // Work hours are stored in the account's zone, so adding the user offset and
            // subtracting the account offset gives user-local time. For example, "0900" with an
            // account offset of -18000 s and a user offset of 3600 s gives 9:00 + 1 h + 5 h =
            // 15:00.
            dtStart = getDateTime( getMillisecondsFromHourMinute( workHours.get( 0 ))).plusSeconds( user.realmGet$utc_offset()).minusSeconds( account.realmGet$utc_offset());
            dtEnd = getDateTime( getMillisecondsFromHourMinute( workHours.get( 1 ))).plusSeconds( user.realmGet$utc_offset()).minusSeconds( account.realmGet$utc_offset());
        }

        // The order of this list must match the INDEX_* constants, because the spinner position is
        // compared against them.
        List<String> list = new ArrayList<>();
        String workStart = dtStart.toString( "hh:mmaa" );
        String workEnd = dtEnd.toString( "hh:mmaa" );
        list.add( handler.getResourceString( R.string.global_operatingHours_24hours ));
        list.add( String.format( handler.getResourceString( R.string.work_hours_mon_sun ), workStart, workEnd ));
        list.add( handler.getResourceString( R.string.global_operatingHours_nonWorkHours ));
        list.add( handler.getResourceString( R.string.global_operatingHours_custom ));
        spinner = ( Spinner ) rootView.findViewById( R.id.fragment_usersettings_access_accessperiod_spinner );
        AdapterSpinnerStringsSmall adapter = new AdapterSpinnerStringsSmall( handler.getActivity(), list );
        spinner.setAdapter( adapter );
        spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            boolean hasAnyItemBeenSelected = false;

            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                // OnItemSelected will be called during initData. The selection will not represent selection made by user.
                if ( hasAnyItemBeenSelected == false )
                {
                    hasAnyItemBeenSelected = true;
                    return;
                }

                final View viewSeekBar = rootView.findViewById( R.id.fragment_usersettings_access_accessperiod_rangeseekbarcontainer );

                // Only the custom choice shows the seek bar; for the other three, updatePostParams
                // derives the range itself and ignores the bar's values.
                if ( position == INDEX_24HOURS )
                {
                    viewSeekBar.setVisibility( View.GONE );
                }
                else if ( position == INDEX_WORK )
                {
                    viewSeekBar.setVisibility( View.GONE );
                }
                else if ( position == INDEX_NONWORK )
                {
                    viewSeekBar.setVisibility( View.GONE );
                }
                else if ( position == INDEX_CUSTOM )
                {
                    viewSeekBar.setVisibility( View.VISIBLE );
                }
                isUpdated = true;
                handler.saveActionEnable();
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {
            }
        } );

        //region Setup SeekBar
        long seekBarLeftValue = 0L;
        // The bar's upper bound is one full day in milliseconds.
        long seekBarRightValue = Constants.NUM_SECONDS_PER_DAY * Constants.NUM_MILLISECONDS_PER_SECOND;
        seekBar = new RangeSeekBar<>( seekBarLeftValue, seekBarRightValue, handler.getActivity() );
        seekBar.setOnRangeSeekBarChangeListener( new RangeSeekBar.OnRangeSeekBarChangeListener<Long>()
        {
            @Override
            public void onValuesChanging( RangeSeekBar<?> bar, Long minValue, Long maxValue )
            {
                setTVLeft( minValue );
                setTVRight( maxValue );
            }

            @Override
            public void onValuesChanged( RangeSeekBar<?> bar, Long minValue, Long maxValue )
            {
                setTVLeft( minValue );
                setTVRight( maxValue );
                isUpdated = true;
                handler.saveActionEnable();
            }
        } );
        ViewGroup container = ( ViewGroup ) rootView.findViewById( R.id.fragment_usersettings_access_accessperiod_rangeseekbar_ll );

        container.addView( seekBar );
        // The bar starts on the work hours in the user's zone; initData overwrites this when the
        // stored period is custom.
        seekBar.setSelectedMinValue( dtStart.getMillis());
        setTVLeft( dtStart.getMillis());
        seekBar.setSelectedMaxValue( dtEnd.getMillis());
        setTVRight( dtEnd.getMillis());
        //endregion
    }
    //endregion

    //region Spinner Positions
    private static final int INDEX_24HOURS = 0;
    private static final int INDEX_WORK = 1;
    private static final int INDEX_NONWORK = 2;
    private static final int INDEX_CUSTOM = 3;
    //endregion

    //region Data Init
    private void initData( View rootView )
    {
        Spinner spinner = ( Spinner ) rootView.findViewById( R.id.fragment_usersettings_access_accessperiod_spinner );
        try ( Realm realm = Realm.getDefaultInstance() )
        {
            EENAccount account = EENAccount.get( realm );
            // The tests run in this order, so the first match wins. An empty access-period list
            // counts as 24 hours, which means the work and non-work tests, whose start lookup
            // reads get(0) without an emptiness test, only run on a non-empty list.
            if ( isAccessPeriod24Hours())
            {
                spinner.setSelection( INDEX_24HOURS );
            }
            else if ( isAccessPeriodWork( account ))
            {
                spinner.setSelection( INDEX_WORK );
            }
            else if ( isAccessPeriodNonWork( account ))
            {
                spinner.setSelection( INDEX_NONWORK );
            }
            else
            {
                spinner.setSelection( INDEX_CUSTOM );
                rootView.findViewById( R.id.fragment_usersettings_access_accessperiod_rangeseekbarcontainer ).setVisibility( View.VISIBLE );
                // Custom values are read without any zone shift, since they are kept in user time,
                // the same form updatePostParams posts for the custom choice.
                long seekBarLeftValue = getMillisecondsFromHourMinute( getAccessPeriodHourMinuteStart_TimezoneUser());
                seekBar.setSelectedMinValue( seekBarLeftValue );
                setTVLeft( seekBarLeftValue );
                long seekBarRightValue = getMillisecondsFromHourMinute( getAccessPeriodHourMinuteEnd_TimezoneUser());
                seekBar.setSelectedMaxValue( seekBarRightValue );
                setTVRight( seekBarRightValue );
            }
        }
    }
    //endregion

    //region Helpers
    private boolean isAccessPeriod24Hours()
    {
        // Both strings are empty when the user has no access-period entry, and that case counts as
        // all day. Otherwise only the exact pair "0000" and "2359" qualifies, which is the pair
        // updatePostParams posts for 24 hours.
        String start = getAccessPeriodHourMinuteStart_TimezoneUser();
        String end = getAccessPeriodHourMinuteEnd_TimezoneUser();

        if ( start.isEmpty() && end.isEmpty())
        {
            return true;
        }

        if ( "0000".equals( start ) == false )
        {
            return false;
        }

        if ( "2359".equals( end ) == false )
        {
            return false;
        }

        return true;
    }

    private boolean isAccessPeriodWork( EENAccount account )
    {
        List<String> workHours = account.getWorkHours();
        String workStart = workHours.get( 0 );
        String workEnd = workHours.get( 1 );

        // The comparison happens in the account's zone because the work hours are stored there.
        String startAP = getAccessPeriodHourMinuteStart_TimezoneAccount( account );
        String endAP = getAccessPeriodHourMinuteEnd_TimezoneAccount( account );

        if ( workStart.equals( startAP ) == false )
        {
            return false;
        }
        if ( workEnd.equals( endAP ) == false )
        {
            return false;
        }
        return true;
    }

    private boolean isAccessPeriodNonWork( EENAccount account )
    {
        List<String> workHours = account.getWorkHours();
        String workStart = workHours.get( 0 );
        String workEnd = workHours.get( 1 );

        String startAP = getAccessPeriodHourMinuteStart_TimezoneAccount( account );
        String endAP = getAccessPeriodHourMinuteEnd_TimezoneAccount( account );

        // Non-work hours are the reverse span, running from the end of work to its start and
        // wrapping past midnight: work hours 0900–1700 match an access period of 1700–0900.
        if ( workStart.equals( endAP ) == false )
        {
            return false;
        }
        if ( workEnd.equals( startAP ) == false )
        {
            return false;
        }
        return true;
    }

    private String getAccessPeriodHourMinuteStart_TimezoneAccount( EENAccount account )
    {
        try ( Realm realm = Realm.getDefaultInstance())
        {
            EENUser user = EENUser.get( realm, handler.getUserId() );
            // Entries have the form "day-HHmm-HHmm", as updatePostParams writes them. Index 1 is
            // the start, and only the first entry is read because this screen writes the same span
            // for every day.
            String[] split = user.getAccessPeriod().get( 0 ).split( "-" );
            long ms = getMillisecondsFromHourMinute( split[ 1 ] );
            // This is the reverse of the shift in initUI: adding the account offset and
            // subtracting the user offset turns user time into account time. Because dtGround is
            // in UTC, the hour wraps, so 23:00 shifted by +2 h reads 01:00.
            DateTime apStart = getDateTime( ms ).plusSeconds( account.realmGet$utc_offset()).minusSeconds( user.realmGet$utc_offset());
            return UtilString.convertIntToString( apStart.getHourOfDay(), 2 ) + UtilString.convertIntToString( apStart.getMinuteOfHour(), 2 );
        }
    }

    private String getAccessPeriodHourMinuteEnd_TimezoneAccount( EENAccount account )
    {
        try ( Realm realm = Realm.getDefaultInstance())
        {
            EENUser user = EENUser.get( realm, handler.getUserId() );
            List<String> accessPeriod = user.getAccessPeriod();
            // An empty result here, or from the split test below, makes the work and non-work
            // comparisons fail unless a stored work hour is itself empty.
            if ( accessPeriod.isEmpty())
            {
                return "";
            }
            String[] split = accessPeriod.get( 0 ).split( "-" );
            if ( split.length != 3 )
            {
                return "";
            }
            long ms = getMillisecondsFromHourMinute( split[ 2 ] );
            DateTime apEnd = getDateTime( ms ).plusSeconds( account.realmGet$utc_offset()).minusSeconds( user.realmGet$utc_offset());
            return UtilString.convertIntToString( apEnd.getHourOfDay(), 2 ) + UtilString.convertIntToString( apEnd.getMinuteOfHour(), 2 );
        }
    }

    /**
     * No shift is applied here, because the stored access period is already in the user's zone,
     * which is also the zone the seek bar shows.
     */
    private String getAccessPeriodHourMinuteStart_TimezoneUser()
    {
        try ( Realm realm = Realm.getDefaultInstance())
        {
            EENUser user = EENUser.get( realm, handler.getUserId() );
            List<String> accessPeriod = user.getAccessPeriod();
            if ( accessPeriod.isEmpty())
            {
                return "";
            }
            String[] split = accessPeriod.get( 0 ).split( "-" );
            long ms = getMillisecondsFromHourMinute( split[ 1 ] );
            DateTime date = getDateTime( ms );
            return UtilString.convertIntToString( date.getHourOfDay(), 2 ) + UtilString.convertIntToString( date.getMinuteOfHour(), 2 );
        }
    }

    private String getAccessPeriodHourMinuteEnd_TimezoneUser()
    {
        try ( Realm realm = Realm.getDefaultInstance())
        {
            EENUser user = EENUser.get( realm, handler.getUserId() );
            List<String> accessPeriod = user.getAccessPeriod();
            if ( accessPeriod.isEmpty())
            {
                return "";
            }
            String[] split = accessPeriod.get( 0 ).split( "-" );
            if ( split.length != 3 )
            {
                return "";
            }
            long ms = getMillisecondsFromHourMinute( split[ 2 ] );
            DateTime date = getDateTime( ms );
            return UtilString.convertIntToString( date.getHourOfDay(), 2 ) + UtilString.convertIntToString( date.getMinuteOfHour(), 2 );
        }
    }

    /**
     * Applies the same conversion as dtStart in initUI, then turns the result back into "HHmm" for
     * posting.
     */
    private String getWorkHourMinuteStart_TimezoneUser( EENUser user, EENAccount account )
    {
        List<String> workHours = account.getWorkHours();
        long ms = getMillisecondsFromHourMinute( workHours.get( 0 ));
        DateTime start = getDateTime( ms ).plusSeconds( user.realmGet$utc_offset()).minusSeconds( account.realmGet$utc_offset() );
        return UtilString.convertIntToString( start.getHourOfDay(), 2 ) + UtilString.convertIntToString( start.getMinuteOfHour(), 2 );
    }

    private String getWorkHourMinuteEnd_TimezoneUser( EENUser user, EENAccount account )
    {
        List<String> workHours = account.getWorkHours();
        long ms = getMillisecondsFromHourMinute( workHours.get( 1 ));
        DateTime end = getDateTime( ms ).plusSeconds( user.realmGet$utc_offset()).minusSeconds( account.realmGet$utc_offset() );
        return UtilString.convertIntToString( end.getHourOfDay(), 2 ) + UtilString.convertIntToString( end.getMinuteOfHour(), 2 );
    }

    /**
     * Any string that is not exactly four characters long, including "", maps to 0, which is
     * midnight. For "0930": (9×60+30)×60 = 34,200 s, which is 34,200,000 ms. A four-character
     * string that is not digits makes parseInt throw NumberFormatException.
     */
    private long getMillisecondsFromHourMinute( String hhmm )
    {
        if ( hhmm.length() != 4 )
        {
            return 0;
        }
        int hour = Integer.parseInt( hhmm.substring( 0, 2 ));
        int minute = Integer.parseInt( hhmm.substring( 2, 4 ));
        return getMilliseconds( hour, minute, 0 );
    }

    private long getMilliseconds( int hours, int minutes, int seconds )
    {
        long totalSeconds = ( hours * Constants.NUM_MINUTES_PER_HOUR + minutes ) * Constants.NUM_SECONDS_PER_MINUTE + seconds;
        return totalSeconds * Constants.NUM_MILLISECONDS_PER_SECOND;
    }

    private void setTVLeft( long milliseconds )
    {
        // The label uses the same 15-minute step that getHourMinuteFromMilli applies before
        // posting, so the time the user reads is the time that gets saved.
        DateTime d = getDateTimeFloor15Minutes( milliseconds );
        tvLeft.setText( d.toString( "hh:mm aa" ));
    }

    private void setTVRight( long milliseconds )
    {
        DateTime d = getDateTimeFloor15Minutes( milliseconds );
        tvRight.setText( d.toString( "hh:mm aa" ));
    }

    private DateTime getDateTime( long milliseconds )
    {
        // Adding to the UTC anchor means that getHourOfDay and getMinuteOfHour on the result give
        // a time of day, whatever date the sum lands on.
        return dtGround.plus( milliseconds );
    }

    private DateTime getDateTimeFloor15Minutes( long milliseconds )
    {
        return UtilDateTime.floor( dtGround.plus( milliseconds ), Period.minutes( 15 ));
    }
    //endregion

    //region EENAccess
    @Override
    public boolean isUpdated()
    {
        return isUpdated;
    }

    @Override
    public void updatePostParams( JSONObject jsonobject )
    {
        // If the user made no edit, nothing is added, so the existing access_period in jsonobject
        // is left untouched.
        if ( isUpdated == false )
        {
            return;
        }

        //region Get starthhmm endhhmm
        int position = spinner.getSelectedItemPosition();
        String starthhmm = "";
        String endhhmm = "";

        try ( Realm realm = Realm.getDefaultInstance() )
        {
            EENUser user = EENUser.get( realm, handler.getUserId() );
            EENAccount account = EENAccount.get( realm );
            if ( position == INDEX_24HOURS )
            {
                // This is the fixed all-day pair that isAccessPeriod24Hours recognizes when the
                // screen is reloaded.
                starthhmm = "0000";
                endhhmm = "2359";
            }
            else if ( position == INDEX_WORK )
            {
                starthhmm = getWorkHourMinuteStart_TimezoneUser( user, account );
                endhhmm = getWorkHourMinuteEnd_TimezoneUser( user, account );
            }
            else if ( position == INDEX_NONWORK )
            {
                // Swapping the work-hour ends gives the overnight span for non-work hours, for
                // example "1700" to "0900".
                starthhmm = getWorkHourMinuteEnd_TimezoneUser( user, account );
                endhhmm = getWorkHourMinuteStart_TimezoneUser( user, account );
            }
            else if ( position == INDEX_CUSTOM )
            {
                // The custom values pass through the 15-minute step. The bar's top value, one full
                // day after dtGround, reads back as 00:00, so it is posted as "0000".
                Pair<Long, Long> startpair = getHourMinuteFromMilli( seekBar.getSelectedMinValue());
                Pair<Long, Long> endpair = getHourMinuteFromMilli( seekBar.getSelectedMaxValue());
                starthhmm = UtilString.convertLongToString( startpair.first, 2 ) + UtilString.convertLongToString( startpair.second, 2 );
                endhhmm = UtilString.convertLongToString( endpair.first, 2 ) + UtilString.convertLongToString( endpair.second, 2 );
            }
        }
        //endregion
        JSONArray array = new JSONArray();
        // Days 0 to 6 all receive the same span, for example "0-0900-1700" through "6-0900-1700".
        for ( int i = 0; i < 7; i++ )
        {
            String apDay = i + "-" + starthhmm + "-" + endhhmm;
            array.put( apDay );
        }
        try
        {
            jsonobject.put("access_period", array );
        }
        catch ( JSONException e )
        {
            // A failed put is only logged, and the payload goes out without access_period.
            e.printStackTrace();
        }
    }

    private Pair<Long, Long> getHourMinuteFromMilli( long milliseconds )
    {
        DateTime dt = getDateTimeFloor15Minutes( milliseconds );
        // The hour is hour-of-day on the UTC anchor, so it falls in the range 0–23 whatever the
        // input.
        return new Pair<>(( long ) dt.getHourOfDay(), ( long ) dt.getMinuteOfHour());
    }

    @Override
    public void updateAndReset()
    {
        // After a save, updatePostParams adds nothing until the user makes another edit.
        isUpdated = false;
        return;
    }
    //endregion
}
