/*
 * Adds the camera's audio flag to a save request only when it differs from the last saved value.
 * The constructor records the fragment's flag at creation, updateRequestParams compares against
 * that baseline, and saveComplete moves the baseline forward after a save.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.activity.saver.Saver_Base;

import org.json.JSONException;
import org.json.JSONObject;

public class SaverCSAudio extends Saver_Base<FragmentCSAudio> {
    /**
     * Baseline for change detection; for example, false here with audio now enabled puts
     * audio_enable true, and after saveComplete an unchanged true sends nothing.
     */
    boolean isAudioEnabledPrev;

    public SaverCSAudio(ActivityCameraSettings.ActivityCameraSettingsHandler activityHandler,
                        FragmentCSAudio fragment) {
        super(activityHandler);
        isAudioEnabledPrev = fragment.isAudioEnabled();
    }

    @Override
    public void updateRequestParams(FragmentCSAudio fragment,
                                    JSONObject body,
                                    JSONObject settings,
                                    JSONObject added,
                                    JSONObject addedSettings,
                                    JSONObject deleted) {
        boolean isAudioEnabled = fragment.isAudioEnabled();

        // An unchanged value leaves addedSettings untouched.
        if(isAudioEnabled != isAudioEnabledPrev) {
            try {
                addedSettings.put("audio_enable", isAudioEnabled);
            } catch (JSONException e) {
                // The error is only printed, and the key is left out of the request.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void saveComplete(FragmentCSAudio fragment) {
        // Must run after each successful save, or the next save would resend an already saved
        // value.
        isAudioEnabledPrev = fragment.isAudioEnabled();
    }
}
