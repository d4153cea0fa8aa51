/*
 * A DialogFragment whose settings travel in its arguments bundle. newInstance stores the title,
 * the start moment and the range, and onCreateView reads them back, clamps the start, and fills a
 * DatePicker and a TimePicker that the two tab labels switch between. OK rebuilds a Date from both
 * pickers through toDate, closes the dialog and then calls the listener, if one is set; Cancel
 * only closes it.
 */
package com.velmetec.mobileapp.view.dialog.datetime;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velmetec.mobileapp.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and a time of day on two tabs ("Date" and "Time") and hands the result, in the
 * device's time zone and on a whole minute, to the listener on OK. The date picker is limited to
 * minDate..maxDate, and a picked moment outside that range is moved to its nearer end.
 */
public class DialogDateTimeWithTabs extends DialogFragment {
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Argument keys; all times are stored as epoch milliseconds.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_DATE = "date";
    private static final String KEY_MIN_DATE = "minDate";
    private static final String KEY_MAX_DATE = "maxDate";

    public interface OnDateTimeSetListener {
        void DateTimeSet(Date date);
    }

    /**
     * This is set after newInstance; when it is null, OK only closes the dialog.
     */
    private OnDateTimeSetListener _listener;

    /**
     * The arguments go in a Bundle, which Android keeps when it recreates the fragment. The date
     * must not be null, since its time is read here.
     */
    public static DialogDateTimeWithTabs newInstance(String title, Date date, long minDate, long maxDate) {
        DialogDateTimeWithTabs dialog = new DialogDateTimeWithTabs();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putLong(KEY_DATE, date.getTime());
        args.putLong(KEY_MIN_DATE, minDate);
        args.putLong(KEY_MAX_DATE, maxDate);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        _listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, and the
        // title bar must be removed before the content is added.
        if (getDialog() != null) getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.dialog_datetimewithtabs, container, false);
        final Bundle args = getArguments();
        final long minDate = args.getLong(KEY_MIN_DATE);
        final long maxDate = args.getLong(KEY_MAX_DATE);

        ((TextView) view.findViewById(R.id.dialog_datetimewithtabs_tv_title)).setText(args.getString(KEY_TITLE));

        Calendar start = Calendar.getInstance();
        // The start moment is clamped too, so the pickers never open outside the range; for
        // example, clamp(500, 100, 400) gives 400.
        start.setTimeInMillis(clamp(args.getLong(KEY_DATE), minDate, maxDate));

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dialog_datetimewithtabs_datepicker);
        // The max is set first: a min above the current max would be rejected.
        datePicker.setMaxDate(maxDate);
        datePicker.setMinDate(minDate);
        // Calendar.MONTH and DatePicker both count months from 0, so the value passes through
        // unchanged.
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.dialog_datetimewithtabs_timepicker);
        // The 12- or 24-hour display follows the device setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));

        final TextView tabDate = (TextView) view.findViewById(R.id.dialog_datetimewithtabs_tab_date);
        final TextView tabTime = (TextView) view.findViewById(R.id.dialog_datetimewithtabs_tab_time);
        tabDate.setOnClickListener(v -> showTab(true, datePicker, timePicker, tabDate, tabTime));
        tabTime.setOnClickListener(v -> showTab(false, datePicker, timePicker, tabDate, tabTime));
        // The dialog opens on the Date tab.
        showTab(true, datePicker, timePicker, tabDate, tabTime);

        view.findViewById(R.id.dialog_footer_button_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_footer_button_ok).setOnClickListener(v -> {
            // The result is clamped again because the TimePicker has no limits: on maxDate's day,
            // a time later than maxDate comes back as maxDate itself.
            Date picked = toDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                 timePicker.getHour(), timePicker.getMinute(), minDate, maxDate);
            dismiss();
            if (_listener != null) _listener.DateTimeSet(picked);
        });
        return view;
    }

    private static void showTab(boolean isDate, View datePicker, View timePicker, TextView tabDate, TextView tabTime) {
        datePicker.setVisibility(isDate ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(isDate ? View.GONE : View.VISIBLE);
        tabDate.setSelected(isDate);
        tabTime.setSelected(!isDate);
    }

    /**
     * The picked fields (month zero-based, as DatePicker gives it) as a moment in the device's
     * time zone with zero seconds, moved into minDate..maxDate.
     */
    static Date toDate(int year, int month, int dayOfMonth, int hourOfDay, int minute, long minDate, long maxDate) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds, so hour 18 and minute 30 give
        // exactly 18:30:00.000 on the picked day.
        calendar.clear();
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);
        return new Date(clamp(calendar.getTimeInMillis(), minDate, maxDate));
    }

    private static long clamp(long millis, long minDate, long maxDate) {
        // With minDate 100 and maxDate 400, 50 becomes 100, 250 stays, and 900 becomes 400. If
        // minDate exceeds maxDate, the result is always minDate.
        return Math.max(minDate, Math.min(maxDate, millis));
    }
}
