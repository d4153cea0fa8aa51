/*
 * Collects the options for downloading a span of camera footage and hands them to a listener when
 * the OK button is pressed. init reads the camera's name and UTC offset from Realm, fills the
 * start and end timestamps, and wires up the spinners, the time labels and the description field.
 * If no times are given, the span defaults to fifteen minutes either side of the history controls'
 * current timestamp. Tapping a time row opens a date-time picker whose result is turned back into
 * a timestamp string and written into timestampStart or timestampEnd. onButtonOk reads every
 * switch, text field and spinner at that moment and passes them all to onDownload before
 * dismissing.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.java.RunnableP1;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.util.UtilString;
import com.velmetec.mobileapp.view.dialog.datetime.DateTime_EE;
import com.velmetec.mobileapp.view.dialog.datetime.DialogDateTimeWithTabs;

import io.realm.Realm;

import java.util.Date;

import org.joda.time.DateTime;

public class DialogDownload extends Dialog_Base_WithFooterButtons{
    /**
     * A no-op default, so onButtonOk can call the listener without a null check when
     * setDialogDownloadListener was never called.
     */
    DialogDownloadListener listener = new DialogDownloadListener() {
        @Override
        public void onDownload(String timestamp1,String timestamp2,boolean timestamp,boolean watermark,boolean cameraname,String description,String notes,String type,int speed) {}
    };

    /**
     * Timestamp strings in the form UtilDateTime produces and consumes; each is replaced whenever
     * a picked time is confirmed and is read only when OK is pressed.
     */
    private String timestampStart;
    private String timestampEnd;

    private Spinner type;
    private Spinner speed;
    private TextView playbackSpeed;
    /**
     * Supplies the current timestamp, the camera offset, resource strings and the activity whose
     * fragment manager shows the picker.
     */
    ActivityCameraHistory.CameraHistoryHandler handler;

    /**
     * Kept because the spinner listener and getType look up resources through it after
     * construction.
     */
    private Context _context;
    public DialogDownload(Context context, ActivityCameraHistory.CameraHistoryHandler controller, String cameraID, String timestampStart, String timestampEnd) {
        super(context);
        _context = context;
        init(controller, cameraID, timestampStart, timestampEnd);
    }

    public void init(ActivityCameraHistory.CameraHistoryHandler controller, String cameraID, String timestampStart, String timestampEnd) {
        this.handler = controller;
        final int utcOffset;
        final String name;
        // try-with-resources closes the Realm at the end of the block, so the name and offset are
        // copied into locals first; a managed camera object cannot be read once its Realm is
        // closed.
        try(Realm r = Realm.getDefaultInstance()) {
            EENCamera camera = EENCamera.get(r, cameraID);
            utcOffset = camera.realmGet$timezone_utc_offset();
            name = camera.realmGet$name();
        }

        // if starttime and endtime are not supplied, set it to -/+ 15 mins
        if(timestampStart.equalsIgnoreCase("") && timestampEnd.equalsIgnoreCase("")){
            // Reached only when both strings are empty; if just one is empty it is stored as
            // given. Both arguments must be non-null, since equalsIgnoreCase is called on them.
            String ts = controller.getControls().getTimestamp();

            // A shift of -15 * NUM_SECONDS_PER_MINUTE puts the start fifteen minutes before ts,
            // and the next line puts the end fifteen minutes after, giving a thirty-minute window.
            timestampStart = UtilDateTime.getTimestampPlusUtcOffsetAsEEN(ts,-15 * Constants.NUM_SECONDS_PER_MINUTE);
            timestampEnd = UtilDateTime.getTimestampPlusUtcOffsetAsEEN(ts,15 * Constants.NUM_SECONDS_PER_MINUTE);

        }
        // The fields hold either the caller's values or the defaults; picker results overwrite
        // them later.
        this.timestampStart = timestampStart;
        this.timestampEnd = timestampEnd;



        // set background translucency and keep the soft keyboard hidden
        setBackgroundTranslucency(true, 230);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //timelapse spinner
        type =  findViewById(R.id.download_type_spinner);
        speed = findViewById(R.id.timelapse_speed_spinner);
        playbackSpeed = findViewById(R.id.playback_speed_label);

        // The first two entries of the download_type array (video and events) hide the speed
        // spinner and its label, and any other selection, such as time-lapse, shows them. The
        // comparison is by displayed string, so the spinner entries must match that array.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String type = (String) DialogDownload.this.type.getItemAtPosition(i);

                // The array is read again on every selection; index 0 is treated as the video
                // label and index 1 as the events label.
                String[] download_types = DialogDownload.this._context.getResources().getStringArray(R.array.download_type);
                String download_video = download_types[0];
                String download_events = download_types[1];

                if(type.equals(download_video)) {
                    speed.setVisibility(View.INVISIBLE);
                    playbackSpeed.setVisibility(View.INVISIBLE);
                }else if(type.equals(download_events)) {
                    speed.setVisibility(View.INVISIBLE);
                    playbackSpeed.setVisibility(View.INVISIBLE);
                }else {
                    speed.setVisibility(View.VISIBLE);
                    playbackSpeed.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // set download button
        TextView btn = (TextView)findViewById(R.id.dialog_footer_button_ok);
        btn.setText(_context.getString(R.string.download));


        // set timeStart header
        final TextView tvTimestampStart = (TextView)findViewById(R.id.dialog_download_option_timestampStart);
        // Both headers are formatted with the offset read from Realm in init, not with the
        // handler's offset that the picker uses.
        tvTimestampStart.setText(UtilDateTime.getTimestampHumanReadableForDownloadDialog(timestampStart,utcOffset, _context));

        // set timeEnd header
        final TextView tvTimestampEnd = (TextView)findViewById(R.id.dialog_download_option_timestampEnd);
        tvTimestampEnd.setText(UtilDateTime.getTimestampHumanReadableForDownloadDialog(timestampEnd, utcOffset, _context));

        // set onclicklistener for timestamp change
        findViewById(R.id.dialog_download_option_timestampStart_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback both stores the new timestamp and refreshes the header, so the time
                // shown and the value sent on OK stay in step.
                showDatePickerDialog(new RunnableP1<String>() {
                    @Override
                    public void run(String argument1) {
                        DialogDownload.this.timestampStart = argument1;
                        String displayedTimestamp = UtilDateTime.getTimestampHumanReadableForDownloadDialog(argument1,utcOffset, _context);
                        tvTimestampStart.setText(displayedTimestamp);
                    }
                });
            }
        });

        // Same flow as the start row, but it writes timestampEnd and the end header instead.
        findViewById(R.id.dialog_download_option_timestampEnd_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(new RunnableP1<String>() {
                    @Override
                    public void run(String argument1) {
                        DialogDownload.this.timestampEnd = argument1;
                        String displayedTimestamp = UtilDateTime.getTimestampHumanReadableForDownloadDialog(argument1,utcOffset, _context);
                        tvTimestampEnd.setText(displayedTimestamp);
                    }
                });
            }
        });

        // set default description from the camera name and the current date
        DateTime_EE dummy = new DateTime_EE(new Date());
        EditText defaultDescription = findViewById(R.id.dialog_download_option_description);
        // For a camera named Lobby this gives "Lobby " followed by DateTime_EE's date string for
        // the current date; the user may edit it before pressing OK.
        defaultDescription.setText(name + " " + dummy.getDateString());
    }

    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        // Values are read from the views at click time, so the latest switch, text and spinner
        // state is sent; the listener runs before dismiss.
        listener.onDownload(getTimestampStart(), getTimestampEnd(), showTimestamp(),showWatermark(),showCameraName(),getDescription(), getNotes(), getType(), getSpeed());
        dismiss();
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    //--------
    // DIALOG
    //--------
    private void showDatePickerDialog(final RunnableP1<String> runnable) {
        // The picker allows dates from six months before now up to now, using UtilDateTime's
        // notion of now; its initial selection is the device's current Date.
        DateTime nowAsEen = UtilDateTime.getDateTimeForNowAsEEN();
        long now = nowAsEen.getMillis();
        long sixMonthAgo = nowAsEen.minusMonths(6).getMillis();
        DialogDateTimeWithTabs dl = DialogDateTimeWithTabs.newInstance(handler.getResourceString(R.string.camerahistory_programmatic_setDateAndTime), new Date(), sixMonthAgo, now);
        dl.setOnDateTimeSetListener(new DialogDateTimeWithTabs.OnDateTimeSetListener() {
            @Override
            public void DateTimeSet(Date date) {
                // The offset is fetched from the handler when a date is confirmed, not captured
                // when the picker opened.
                int utcOffset = handler.getCameraUtcOffset();
                DateTime_EE dateTime_ee = new DateTime_EE(date);
                int thisYear = dateTime_ee.getYear();
                // The month from DateTime_EE is incremented by one before formatting; the other
                // fields are used as returned.
                int thisMonth = dateTime_ee.getMonthOfYear() + 1;
                int thisDay = dateTime_ee.getDayOfMonth();
                int thisHour = dateTime_ee.getHourOfDay();
                int thisMinute = dateTime_ee.getMinuteOfHour();
                // convertIntToString is given widths 4, 2, 2, 2 and 2 for year, month, day, hour
                // and minute, then the seconds are fixed at "00" and the milliseconds at ".000".
                // Picked times therefore always fall on a whole minute.
                String timestamp = UtilString.convertIntToString(thisYear, 4) + UtilString.convertIntToString(thisMonth, 2) + UtilString.convertIntToString(thisDay, 2) + UtilString.convertIntToString(thisHour, 2) + UtilString.convertIntToString(thisMinute, 2) + "00" + ".000";
                // The picked wall-clock time is shifted by the negated camera UTC offset before it
                // is handed to the row's callback.
                timestamp = UtilDateTime.getTimestampPlusUtcOffsetAsEEN(timestamp,-utcOffset);
                UtilRunnable.runRunnableIfNotNull(runnable, timestamp);
            }
        });
        dl.show(handler.getActivity().getSupportFragmentManager(), TAG);
    }

    //---------
    // GETTERS
    //---------
    private String getTimestampStart() {
        return this.timestampStart;
    }

    private String getTimestampEnd() {
        return this.timestampEnd;
    }

    private boolean showTimestamp() {
        // Each switch is looked up on every call, so the current checked state is returned.
        Switch sw = (Switch)findViewById(R.id.dialog_download_option_timestamp);

        return sw.isChecked();
    }

    private boolean showWatermark() {
        Switch sw = (Switch)findViewById(R.id.dialog_download_option_watermark);

        return sw.isChecked();
    }

    private boolean showCameraName() {
        Switch sw = (Switch)findViewById(R.id.dialog_download_option_cameraname);

        return sw.isChecked();
    }

    private String getDescription() {
        EditText et = ((EditText)findViewById(R.id.dialog_download_option_description));

        return et.getText().toString();
    }

    private String getNotes() {
        TextView et = ((TextView)findViewById(R.id.dialog_download_option_notes));

        return et.getText().toString();
    }

    private String getType() {
        // Time-lapse is matched against the localized R.string.timelapse and replaced with the
        // fixed "TimeLapse"; other selections are returned as their displayed labels.
        String type = (String)this.type.getSelectedItem();
        if(type.equals(this._context.getString(R.string.timelapse))){
            return "TimeLapse";
        }else{
            return type;
        }

    }

    private int getSpeed() {
        // Maps the label to a multiplier, so "4x" gives 4; any label outside 1x to 16x gives 0.
        // The speed is read even while the spinner is hidden.
        String speed = (String) this.speed.getSelectedItem();
        switch (speed) {
            case "1x":
                return 1;
            case "2x":
                return 2;
            case "4x":
                return 4;
            case "8x":
                return 8;
            case "16x":
                return 16;
            default:
                return 0;
        }
    }

    //---------
    // SETTERS
    //---------
    public void setDialogDownloadListener(DialogDownloadListener listener) {
        // Replaces the no-op default; it must be called before the user presses OK for the choice
        // to reach the caller.
        this.listener = listener;
    }

    //----------
    // LISTENER
    //----------
    public interface DialogDownloadListener {
        /**
         * The argument order matches onButtonOk: start, end, the three switch flags, description,
         * notes, type and speed.
         */
        void onDownload(String timestampStart,String timestampEnd,boolean timestamp,boolean watermark,boolean cameraname,String description,String notes,String type,int speed);
    }

    @Override
    protected int getContentViewResourceId() {
        // This layout must contain every view id looked up in this class, since the findViewById
        // results are used without null checks.
        return  R.layout.dialog_download;
    }
}
