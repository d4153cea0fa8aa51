/*
 * Snapshots ten fvr and pv settings, a mix of strings and ints, via setAttributes at construction
 * and again in saveComplete. updateRequestParams reads the same ten getters and puts each value
 * that differs from the snapshot into addedSettings, leaving body, settings, added and deleted
 * untouched.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.activity.saver.Saver_Base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only settings that differ from the last loaded or saved values are sent. pv values go under
 * preview_* keys and fvr values under video_* keys, all in addedSettings.
 */
public class SaverCSResolution extends Saver_Base<FragmentCSResolution> {
    String pvResolutionPrev;
    String pvQualityPrev;
    /**
     * Int snapshots are compared with != and string snapshots with equals, so each current value
     * and its snapshot must keep the same type.
     */
    int pvUpdateRatePrev;
    String pvTransmitModePrev;
    int pvMaxBandwidthPrev;
    String fvrResolutionPrev;
    String fvrQualityPrev;
    int fvrBitRatePrev;
    String fvrTransmitModePrev;
    String fvrRecordWhenPrev;

    /**
     * The snapshot is taken immediately, so whatever the fragment holds at construction is the
     * baseline, not an edit.
     */
    public SaverCSResolution(ActivityCameraSettings.ActivityCameraSettingsHandler handler, FragmentCSResolution frag) {
        super(handler);
        setAttributes(frag);
    }

    /**
     * The one place the snapshot is taken; a setting added here must also get a check in
     * updateRequestParams or its edits are never sent.
     */
    private void setAttributes(FragmentCSResolution frag) {
        pvResolutionPrev = frag.getPvResolution();
        pvQualityPrev = frag.getPvQuality();
        pvUpdateRatePrev = frag.getPvUpdateRate();
        pvTransmitModePrev = frag.getPvTransmitMode();
        pvMaxBandwidthPrev = frag.getPvMaxBandwidth();
        fvrResolutionPrev = frag.getFvrResolution();
        fvrQualityPrev = frag.getFvrQuality();
        fvrBitRatePrev = frag.getFvrBitRate();
        fvrTransmitModePrev = frag.getFvrTransmitMode();
        fvrRecordWhenPrev = frag.getFvrRecordWhen();
    }

    @Override
    public void saveComplete(FragmentCSResolution frag) {
        setAttributes(frag);
    }

    /**
     * A field equal to its snapshot is left out, so an unchanged screen produces no addedSettings
     * entries at all.
     */
    @Override
    public void updateRequestParams(FragmentCSResolution frag, JSONObject body, JSONObject settings, JSONObject added, JSONObject addedSettings, JSONObject deleted) {
        // Get values
        String pvResolution = frag.getPvResolution();
        String pvQuality = frag.getPvQuality();
        int pvUpdateRate = frag.getPvUpdateRate();
        String pvTransmitMode = frag.getPvTransmitMode();
        int pvMaxBandwidth = frag.getPvMaxBandwidth();
        String fvrResolution = frag.getFvrResolution();
        String fvrQuality = frag.getFvrQuality();
        int fvrBitRate = frag.getFvrBitRate();
        String fvrTransmitMode = frag.getFvrTransmitMode();
        String fvrRecordWhen = frag.getFvrRecordWhen();

        // Put the changed values
        if (!pvResolution.equals(pvResolutionPrev)) {
            try {
                // A JSONException here is printed and only this key is skipped; later checks still
                // run.
                addedSettings.put("preview_resolution", pvResolution);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!pvQuality.equals(pvQualityPrev)) {
            try {
                addedSettings.put("preview_quality", pvQuality);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The update rate is sent as preview_interval_ms without conversion: a rate of 500 against
        // a snapshot of 1000 puts 500 under that key.
        if (pvUpdateRate != pvUpdateRatePrev) {
            try {
                addedSettings.put("preview_interval_ms", pvUpdateRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!pvTransmitMode.equals(pvTransmitModePrev)) {
            try {
                addedSettings.put("preview_transmit_mode", pvTransmitMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Max bandwidth is sent under preview_realtime_bandwidth as the plain int.
        if (pvMaxBandwidth != pvMaxBandwidthPrev) {
            try {
                addedSettings.put("preview_realtime_bandwidth", pvMaxBandwidth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!fvrResolution.equals(fvrResolutionPrev)) {
            try {
                addedSettings.put("video_resolution", fvrResolution);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!fvrQuality.equals(fvrQualityPrev)) {
            try {
                addedSettings.put("video_quality", fvrQuality);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Bit rate goes out as video_bandwidth_factor, again as the unconverted int: 3 against a
        // snapshot of 2 sends 3.
        if (fvrBitRate != fvrBitRatePrev) {
            try {
                addedSettings.put("video_bandwidth_factor", fvrBitRate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!fvrTransmitMode.equals(fvrTransmitModePrev)) {
            try {
                addedSettings.put("video_transmit_mode", fvrTransmitMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The record-when choice is sent under video_capture_mode.
        if (!fvrRecordWhen.equals(fvrRecordWhenPrev)) {
            try {
                addedSettings.put("video_capture_mode", fvrRecordWhen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void log(FragmentCSResolution frag) {
    }
}
