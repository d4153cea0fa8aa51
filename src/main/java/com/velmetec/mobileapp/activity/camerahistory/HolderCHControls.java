/*
 * Wires the camera-history control bar: six step buttons with tap and long-press handlers, play,
 * download, a now toggle, a tappable timestamp that opens a date-time picker, and an interval
 * spinner. The class holds the current timestamp, shows it in camera-local form, updates it from
 * timeline scrolls and video playback, and passes it to the handler with each user action. A
 * now-mode flag is left by any navigation, scroll, pause or picker opening, and the handler hears
 * only real changes of it. Two Realm reads run on an io thread and apply their results on the main
 * thread: the download permission, and the oldest recording that bounds the picker. initSpinner
 * must run before switchInterval, which uses the spinner it sets up.
 */
package com.velmetec.mobileapp.activity.camerahistory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHInterval__Interface;
import com.velmetec.mobileapp.miscellaneous.OnLongPressListener_WithRunnable;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.DevicePermissions;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilString;
import com.velmetec.mobileapp.view.android.ImageButton_WithLongPress;
import com.velmetec.mobileapp.view.dialog.datetime.DateTime_EE;
import com.velmetec.mobileapp.view.dialog.datetime.DialogDateTimeWithTabs;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//###############################################################
public   class   HolderCHControls
    implements
               IListenerOf_CHTimeline, IListenerOf_CHTimelineQuanta,
               IListenerOf_CHVideo
{
    //#############################################################
    private static final String          TAG        =  "HolderCHControls";


    //#############################################################
    private final ActivityCameraHistory.CameraHistoryHandler  _handler ;

    /**
     * switchInterval looks up spinner positions in this list, so it must hold the same items, in
     * the same order, as the list given to initSpinner.
     */
    private
        List<CHInterval__Interface>  _intervals                  ;
    private
        String                       _cameraId                   ;

    /**
     * Shared with the caller; both Realm queries are added to it, so disposing it drops any
     * pending results.
     */
    private final CompositeDisposable    _compositeDisposable        ;


    //#############################################################
    private boolean  _isNowMode    =  true  ;


    private Spinner  _spinnerInterval;

    /**
     * Wires every control at construction; the spinner is filled later by initSpinner.
     */
    public HolderCHControls(@NonNull final ActivityCameraHistory.CameraHistoryHandler handler, @NonNull final List<CHInterval__Interface> intervals,
                            @NonNull String cameraId, CompositeDisposable compositeDisposable)
    {
        _handler               =  handler   ;
        _intervals             =  intervals ;
        _cameraId = cameraId;
        _compositeDisposable = compositeDisposable;

        {//------------------------------------------------
            ImageButton_WithLongPress  buttonUpLeft  =
                (ImageButton_WithLongPress) handler.findViewById(R.id.camerahistory_controlsTop_prev1);
            // Every navigation leaves now mode first. The lambda reads the timestamp field at
            // click time, not at construction.
            buttonUpLeft.setOnClickListener(v -> {
                nowModeStop();
                handler.controls_prev1(timestamp, null);
            });

            //------------------------------------------------
            buttonUpLeft.setOnLongPressListener(new OnLongPressListener_WithRunnable()
            {
                @Override
                public void functionForRunnable()
                {
                    nowModeStop();
                    handler.controls_prev1(timestamp, this.getRunnable());
                }
            });
        }//------------------------------------------------
        {//------------------------------------------------
            // The other step buttons repeat this tap and long-press pattern, each calling its own
            // handler step.
            ImageButton_WithLongPress  buttonDownLeft  =
                    (ImageButton_WithLongPress) handler.findViewById(R.id.camerahistory_controlsBottom_prev2);
            buttonDownLeft.setOnClickListener(v -> {
                nowModeStop();
                handler.controls_prev2(timestamp, null);
            });

            //------------------------------------------------
            buttonDownLeft.setOnLongPressListener(new OnLongPressListener_WithRunnable()
            {
                @Override
                public void functionForRunnable()
                {
                    nowModeStop();
                    handler.controls_prev2(timestamp, this.getRunnable());
                }
            });
        }//------------------------------------------------
        {//------------------------------------------------
            ImageButton_WithLongPress  buttonDownLeftFar  =
                    (ImageButton_WithLongPress) handler.findViewById(R.id.camerahistory_controlsBottom_prev3);

            buttonDownLeftFar.setOnClickListener(v -> {
                nowModeStop();
                handler.controls_prev3(timestamp, null);
            });

            //------------------------------------------------
            buttonDownLeftFar.setOnLongPressListener(new OnLongPressListener_WithRunnable()
            {
                @Override
                public void functionForRunnable()
                {
                    nowModeStop();
                    handler.controls_prev3(timestamp, this.getRunnable());
                }
            });
        }//------------------------------------------------
        {//------------------------------------------------
            // Forward steps mirror the back steps with the same now-mode handling.
            ImageButton_WithLongPress  buttonForward1  =
                    (ImageButton_WithLongPress) handler.findViewById(R.id.camerahistory_controlsTop_forw1);
            buttonForward1.setOnClickListener(v -> {
                nowModeStop();
                handler.controls_forw1(timestamp, null);
            });

            //------------------------------------------------
            buttonForward1.setOnLongPressListener(new OnLongPressListener_WithRunnable()
            {
                @Override
                public void functionForRunnable()
                {
                    nowModeStop();
                    handler.controls_forw1(timestamp, this.getRunnable());
                }
            });
        }//------------------------------------------------
        {//------------------------------------------------
            ImageButton_WithLongPress  buttonForward2  =
                    (ImageButton_WithLongPress) handler.findViewById(R.id.camerahistory_controlsBottom_forw2);

            buttonForward2.setOnClickListener(v -> {
                nowModeStop();
                handler.controls_forw2(timestamp, null);
            });

            //------------------------------------------------
            buttonForward2.setOnLongPressListener(new OnLongPressListener_WithRunnable()
            {
                @Override
                public void functionForRunnable()
                {
                    nowModeStop();
                    handler.controls_forw2(timestamp, this.getRunnable());
                }
            });
        }//------------------------------------------------
        {//------------------------------------------------
            ImageButton_WithLongPress  buttonForwardFar  =
                    (ImageButton_WithLongPress) handler.findViewById(R.id.camerahistory_controlsBottom_forw3);

            buttonForwardFar.setOnClickListener(v -> {
                nowModeStop();
                handler.controls_forw3(timestamp, null);
            });

            //------------------------------------------------
            buttonForwardFar.setOnLongPressListener(new OnLongPressListener_WithRunnable()
            {
                @Override
                public void functionForRunnable()
                {
                    nowModeStop();
                    handler.controls_forw3(timestamp, this.getRunnable());
                }
            });
        }//------------------------------------------------

        Button downloadButton  =  (Button) handler.findViewById(R.id.camerahistory_controlsBottom_download);
        // The download button gets no click listener until this permission query returns.
        _compositeDisposable.add(
            Single.create((SingleOnSubscribe<Boolean>) emitter -> {
                // The Realm instance is opened and closed on the io thread inside
                // try-with-resources.
                try (Realm realm = Realm.getDefaultInstance()) {
                    EENCamera camera = EENCamera.get(realm, cameraId);
                    DevicePermissions devicePermissions = camera != null ? camera.device_permissions : null;
                    EENUser user = EENUser.get(realm);
                    // Nothing is emitted once the subscription is disposed.
                    if (!emitter.isDisposed()) {
                        // Download requires both the user and the device permission. A missing
                        // user, camera or device permissions count as no permission.
                        emitter.onSuccess(user != null && user.can_download() && devicePermissions != null && devicePermissions.can_download());
                    }
                }}).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(canDownload -> {
                    // Without permission the button is removed from the layout rather than just
                    // disabled.
                    if (canDownload) {
                        downloadButton.setOnClickListener(v -> {
                            nowModeStop();
                            handler.controls_download(timestamp);
                        });
                    } else
                        downloadButton.setVisibility(View.GONE);
                })
        );

        Button playButton  =  (Button) handler.findViewById(R.id.camerahistory_controlsBottom_play);
        playButton.setOnClickListener(v-> {
            nowModeStop();
            handler.controls_play(timestamp);
        });
        Button btnNow  =  (Button) handler.findViewById(R.id.camerahistory_controlsTop_extended_now);
        btnNow.setOnClickListener(v-> {
            // Toggles now mode; the start and stop methods notify the handler only when the flag
            // actually changes.
            if (!isNowMode())
                nowModeStart();
            else
                nowModeStop();
        });

        // tvTimestamp is assigned before setTimestamp because setTimestamp writes to it.
        timestamp = UtilDateTime.getTimestampNowAsEEN();
        tvTimestamp  =  (TextView) handler.findViewById(R.id.camerahistory_controlsTop_timestamp);
        setTimestamp(timestamp);

        // Opening the picker leaves now mode so the chosen time is not overtaken by live updates.
        tvTimestamp.setOnClickListener(v -> {
            nowModeStop();
            showDatePickerDialog();
        });
    }


    //#############################################################
    public void   initSpinner(@NonNull final List<CHInterval__Interface> intervals, CHInterval__Interface intervalCurrent)
    {
        Context  context  =  _handler.getContext();


        {//------------------------------------------------
            _spinnerInterval    =  (Spinner) _handler.findViewById(R.id.camerahistory_controlsTop_spinner_interval);
        }//------------------------------------------------

        {//------------------------------------------------
            List<String>  stringList  =  new ArrayList<String>();
            // Spinner positions equal list indices, which the item listener depends on.
            for (CHInterval__Interface interval : intervals)
            {
                stringList.add(interval.getName(context));
            }

        //  R.layout.spinneritem_interval_active  ==  Defines the layout for the visible (selected) spinner item
            ArrayAdapter<String>  spinnerAdapter  =
                new ArrayAdapter<String>(context, R.layout.spinneritem_interval_active, stringList);

        //  R.layout.spinneritem_interval_dropdown  ==  The drop-down list of spinner items
            spinnerAdapter.setDropDownViewResource(R.layout.spinneritem_interval_dropdown);

            _spinnerInterval.setAdapter(spinnerAdapter);

            _spinnerInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int which, long l)
                {
                    CHInterval__Interface interval  =  intervals.get(which);
                    // Android also calls this for selections set in code, so initSpinner and
                    // switchInterval lead here too.
                    _handler.controls_switchInterval(interval, timestamp);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
        }//------------------------------------------------

        // indexOf gives -1 when the current interval is not in the list, and the spinner then
        // keeps its default position.
        int  whichInterval  =  intervals.indexOf(intervalCurrent);
        if (whichInterval < 0 || whichInterval >= intervals.size()) return;

        _spinnerInterval.setSelection(whichInterval);
    }


    //#############################################################
    //#############################################################
    //#############################################################
    public void   onPause()
    {
        //  Leave the "now" mode when the activity is paused.
        nowModeStop();
    }


    //#############################################################
    public boolean   isNowMode() { return _isNowMode; }


    //#############################################################
    protected void   nowModeStart()
    {
        // The handler is notified only on a real change, so repeated calls are harmless.
        if (_isNowMode == false)
        {
            _isNowMode  =  true;
            _handler.controls_nowModeStart();
        }
    }


    //#############################################################
    public  void  nowModeStop()
    {
        // Called from every navigation path, so the guard keeps the handler from repeated stop
        // notices.
        if (_isNowMode == true)
        {
            _isNowMode  =  false;
            _handler.controls_nowModeStop();
        }
    }


    //#############################################################
    public void   switchInterval(CHInterval__Interface interval)
    {
        int  whichInterval  =  _intervals.indexOf(interval);

        _spinnerInterval.setSelection(whichInterval);
    }


    //#############################################################
    private TextView  tvTimestamp;
    /**
     * Package-private; the button lambdas read it at click time.
     */
    String timestamp="";

    public  String  getTimestamp() { return timestamp; }
    public  void    setTimestamp(String ts)
    {
        // Null or empty values are ignored, and the previous timestamp and label stay.
        if (TextUtils.isEmpty(ts)) return;
        timestamp = ts;
        // Shown in the camera's local time by applying the handler's camera UTC offset.
        tvTimestamp.setText(UtilDateTime.getTimestampHumanReadable(timestamp, _handler.getCameraUtcOffset()));
    }


    //#############################################################
    //#############################################################
    @Override
    public void  onScrollBegin() { }


    //#############################################################
    @Override
    public void onScroll(String timestamp)
    {
        // A user scroll ends now mode, and the label follows the timeline position.
        nowModeStop();
        setTimestamp(timestamp);
    }


    //#############################################################
    @Override
    public void onScrollEnd(String timestamp)
    {
        // The label is not updated here; onScroll has already done it.
        nowModeStop();
    }


    //#############################################################
    @Override
    public void onVideoPrepared() { }

    @Override
    public void onVideoStart()
    {

    }


    //#############################################################
    @Override
    public void onVideoPlaying(String timestamp)
    {
        // During playback the label tracks the video's position.
        setTimestamp(timestamp);
    }

    @Override
    public void onVideoEnd(String timestamp)
    {
        setTimestamp(timestamp);
    }


    //#############################################################
    //#############################################################
    //#############################################################
    private void   showDatePickerDialog()
    {
        _compositeDisposable.add(
            Single.create((SingleOnSubscribe<String>) emitter-> {
                try (Realm realm = Realm.getDefaultInstance()) {
                    EENDevice eenDevice = EENDevice.get(_cameraId, realm);
                    if (!emitter.isDisposed()) {
                        // A missing device becomes an error that the subscriber only logs, so no
                        // picker opens.
                        if (eenDevice != null)
                            emitter.onSuccess(eenDevice.cameraInfo.camera_oldest);
                        else
                            emitter.onError(new IllegalStateException("EENDevice is null for ID = " + _cameraId));
                    }
                }}).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cameraOldestTimestamp-> {
                    // The picker allows any time from the camera's oldest recording up to now, in
                    // epoch milliseconds.
                    long minDate = UtilDateTime.getDateTimeForTimestampEEN(cameraOldestTimestamp).getMillis();
                    long maxDate = UtilDateTime.getDateTimeForNowAsEEN().getMillis();
                    FragmentManager fragmentManager = _handler.getActivity().getSupportFragmentManager();
                    // The dialog opens on the device's current time.
                    DialogDateTimeWithTabs dateTimeDialog = DialogDateTimeWithTabs.newInstance(_handler.getResourceString(R.string.camerahistory_programmatic_setDateAndTime), new Date(), minDate, maxDate);
                    dateTimeDialog.setOnDateTimeSetListener(date-> {
                        int utcOffsetInSeconds  =  _handler.getCameraUtcOffset();

                        DateTime_EE dateTime_ee = new DateTime_EE(date);
                        int  year   =  dateTime_ee.getYear();
                        int  month  =  dateTime_ee.getMonthOfYear() + 1;  //  NOTE: the timestamp needs a 1-based month
                        int  day    =  dateTime_ee.getDayOfMonth();

                        int  hour   =  dateTime_ee.getHourOfDay();
                        int  minute =  dateTime_ee.getMinuteOfHour();

                        StringBuilder stringBuilder = new StringBuilder();
                        // Year at width 4, then month, day, hour and minute at width 2 each.
                        stringBuilder.append(UtilString.convertIntToString(year, 4));
                        stringBuilder.append(UtilString.convertIntToString(month, 2));
                        stringBuilder.append(UtilString.convertIntToString(day, 2));
                        stringBuilder.append(UtilString.convertIntToString(hour, 2));
                        stringBuilder.append(UtilString.convertIntToString(minute, 2));
                        // Seconds and milliseconds are always zero; only the minute is taken from
                        // the picked value.
                        stringBuilder.append("00.000");
                        String timestampWithCameraUtcOffset = stringBuilder.toString();
                        // The picked value is camera-local time, and subtracting the camera offset
                        // converts it. For example, 14:00 picked with an offset of +7200 (two
                        // hours) becomes 12:00.
                        String timestamp = UtilDateTime.getTimestampPlusUtcOffsetAsEEN(timestampWithCameraUtcOffset, -utcOffsetInSeconds);

                        // The handler receives the timestamp with the camera offset removed.
                        _handler.controls_timestamp(timestamp);
                    });
                    // TAG serves as the fragment tag.
                    dateTimeDialog.show(fragmentManager, TAG);
                }, e-> Log.e(TAG, "showDatePickerDialog()::Failed", e))

        );

    }
}
