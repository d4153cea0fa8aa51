/*
 * Snapshots six location strings from the fragment through setAttributes, both when built and in
 * saveComplete. updateRequestParams compares the current strings against that snapshot with equals
 * and writes each differing one into settings under a snake_case key.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.activity.saver.Saver_Base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the last loaded or saved location values. Only fields that differ from them are sent, and
 * all go into settings.
 */
public class SaverCSLocation extends Saver_Base<FragmentCSLocation> {
    String streetAddressPrev;
    String latitudePrev;
    String longitudePrev;
    String azimuthPrev;
    String rangePrev;
    String floorPrev;

    public SaverCSLocation(ActivityCameraSettings.ActivityCameraSettingsHandler handler, FragmentCSLocation frag) {
        super(handler);
        setAttributes(frag);
    }

    @Override
    public void saveComplete(FragmentCSLocation frag) {
        setAttributes(frag);
    }

    /**
     * Shared by the constructor and saveComplete so both capture the same six fields; a field
     * added here also needs its own check in updateRequestParams.
     */
    private void setAttributes(FragmentCSLocation frag) {
        streetAddressPrev = frag.getStreetAddress();
        latitudePrev = frag.getLatitude();
        longitudePrev = frag.getLongitude();
        azimuthPrev = frag.getAzimuth();
        rangePrev = frag.getRange();
        floorPrev = frag.getFloor();
    }

    /**
     * Nothing is removed from the request: a field that matches its snapshot is simply left out of
     * settings.
     */
    @Override
    public void updateRequestParams(FragmentCSLocation frag, JSONObject body, JSONObject settings, JSONObject added, JSONObject addedSettings, JSONObject deleted) {
        // Get the values
        String streetAddress = frag.getStreetAddress();
        String latitude = frag.getLatitude();
        String longitude = frag.getLongitude();
        String azimuth = frag.getAzimuth();
        String range = frag.getRange();
        String floor = frag.getFloor();

        // Put the changed values
        if (!streetAddress.equals(streetAddressPrev)) {
            try {
                // A JSONException here is printed and only this field is dropped; the remaining
                // checks still run.
                settings.put("street_address", streetAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!latitude.equals(latitudePrev)) {
            try {
                settings.put("latitude", latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!longitude.equals(longitudePrev)) {
            try {
                settings.put("longitude", longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!azimuth.equals(azimuthPrev)) {
            try {
                settings.put("azimuth", azimuth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!range.equals(rangePrev)) {
            try {
                settings.put("range", range);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!floor.equals(floorPrev)) {
            try {
                settings.put("floor", floor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
