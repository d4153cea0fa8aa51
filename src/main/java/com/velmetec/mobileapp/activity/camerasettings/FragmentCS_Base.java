/*
 * Common base for the camera settings pages. It gives each page the hosting ActivityCameraSettings
 * handler and its strings, and forwards save calls to a saver that the subclass registers with
 * setSaver. Both forwarding methods do nothing while no saver is set.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.activity.saver.Saver_Base;
import com.velmetec.mobileapp.fragment.Fragment_BasePageTitle;

import org.json.JSONObject;

public abstract class FragmentCS_Base extends Fragment_BasePageTitle {
    /**
     * Null until a subclass calls setSaver.
     */
    Saver_Base saver;

    // Fragment Specific

    /**
     * Return a handle for this activity.
     * @return A handle to this fragment's activity.
     */
    protected ActivityCameraSettings.ActivityCameraSettingsHandler getActivityHandler() {
        // A detached fragment has no activity, so callers must handle a null handler.
        if(getActivity() == null) {
            return null;
        }

        // The cast requires the host to be an ActivityCameraSettings; any other host throws
        // ClassCastException.
        ActivityCameraSettings activity = (ActivityCameraSettings) getActivity();

        return activity.getActivityHandler();
    }

    protected void setSaver(Saver_Base saver) {
        this.saver = saver;
    }

    public void updateRequestParams(JSONObject body,
                                    JSONObject settings,
                                    JSONObject added,
                                    JSONObject addedSettings,
                                    JSONObject deleted) {
        if(saver == null) {
            return;
        }
        saver.updateRequestParams(
                this, body, settings, added, addedSettings, deleted);
    }

    public void saveComplete() {
        if(saver == null) {
            return;
        }
        saver.saveComplete(this);
    }

    protected String getResourceString(int resourceId) {
        // While detached, an empty string is returned instead of null.
        if(getActivityHandler() == null) {
            return "";
        }

        return getActivityHandler().getResourceString(resourceId);
    }
}
