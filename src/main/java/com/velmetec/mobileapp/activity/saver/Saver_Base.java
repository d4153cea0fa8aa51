/*
 * Abstract base for savers typed to one camera-settings fragment kind: a subclass writes its
 * fragment's changes into the save request's JSON objects, then is notified when the save
 * completes.
 */
package com.velmetec.mobileapp.activity.saver;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.activity.camerasettings.FragmentCS_Base;

import org.json.JSONObject;

public abstract class Saver_Base<T extends FragmentCS_Base> {

    /**
     * The handler is accepted but never stored.
     */
    @SuppressWarnings("unused")
    public Saver_Base(ActivityCameraSettings.ActivityCameraSettingsHandler activityHandler) {
        // nothing to do
        }


    public abstract void updateRequestParams(T fragment, JSONObject body, JSONObject settings,
                                      JSONObject added, JSONObject addedSettings, JSONObject deleted);

    public abstract void saveComplete(T fragment);

    }
