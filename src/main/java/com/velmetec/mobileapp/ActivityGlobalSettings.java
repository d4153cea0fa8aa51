/*
 * Shows the app's own settings: a video-format spinner filled from a resource array, a mobile-data
 * switch and a profile row. Each control is first set from UtilSharedPrefs and then gets a
 * listener that writes every change back.
 */
package com.velmetec.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import com.velmetec.mobileapp.util.UtilSharedPrefs;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own settings: which video format to ask for ("default" lets the app choose) and
 * whether video may play over mobile data. Each change is stored at once. A row opens the profile.
 */
public class ActivityGlobalSettings extends Activity_Base {

    /** The stored values, in the order of R.array.globalsettings_videoFormats. */
    private static final List<String> VIDEO_FORMATS = Arrays.asList("default", "flv", "webm");

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_globalsettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Spinner spVideoFormat = (Spinner) findViewById(R.id.activity_globalsettings_spinner_videoFormat);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.globalsettings_videoFormats, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spVideoFormat.setAdapter(adapter);
        // A stored value not in VIDEO_FORMATS gives -1, which Math.max turns into position 0,
        // "default".
        int index = VIDEO_FORMATS.indexOf(UtilSharedPrefs.getVideoFormatOverride(this));
        spVideoFormat.setSelection(Math.max(index, 0));
        // The listener is attached after setSelection. If the spinner then reports the initial
        // selection, the value just read is stored again, or "default" when it was unknown.
        spVideoFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes VIDEO_FORMATS directly, so the resource array and this list
                // must have the same length and order.
                UtilSharedPrefs.updateVideoFormatOverride(ActivityGlobalSettings.this, VIDEO_FORMATS.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Switch swPlayOnMobileData = (Switch) findViewById(R.id.activity_globalsettings_switch_playOnMobileData);
        // The switch is checked before its listener exists, so loading the stored value does not
        // write it back.
        swPlayOnMobileData.setChecked(UtilSharedPrefs.getPlayOnMobileData(this));
        swPlayOnMobileData.setOnCheckedChangeListener((buttonView, isChecked) ->
                UtilSharedPrefs.updatePlayOnMobileData(ActivityGlobalSettings.this, isChecked));

        findViewById(R.id.activity_globalsettings_tv_myProfile).setOnClickListener(v ->
                startActivity(new Intent(ActivityGlobalSettings.this, ActivityMyProfile.class)));
    }
}
