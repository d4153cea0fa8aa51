package com.velmetec.mobileapp.activity.motionsettings;

import com.velmetec.mobileapp.ActivityMotionSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustom;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustomBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Motion options for the whole camera: motion detection on or off, the active setting
 * "motion_enable" (a boolean; a camera without it shows off). An edit is kept until save, which
 * sends it in camera_settings_add.settings. The regions created or edited are kept here too and
 * sent in camera_settings_add as the user setting "motion_regions" (see HolderMSCameraImage).
 */
public class HolderMSGlobalOptions
{
    protected final String TAG = getClass().getSimpleName();

    static final String KEY_MOTION_ENABLE = "motion_enable";

    ActivityMotionSettings.ActivityMotionSettingsHandler _handler;
    ViewTextButtonWithCaption _tbwcMotionEnabled;

    /**
     * cache, until SAVE
     */
    boolean isUpdatedMotionEnabled;
    boolean newMotionEnabled;
    JSONObject newRegions = new JSONObject();

    public HolderMSGlobalOptions(final ActivityMotionSettings.ActivityMotionSettingsHandler handler)
    {
        _handler = handler;
        _tbwcMotionEnabled = (ViewTextButtonWithCaption) handler.findViewById(R.id.activity_motionsettings_tbwc_motionEnabled);

        _tbwcMotionEnabled.setOnClickListener(v ->
                                              {
                                                  final DialogRadioGroupCustomBoolean diag =
                                                        new DialogRadioGroupCustomBoolean(handler.getActivity(),
                                                                                          _tbwcMotionEnabled.getStringLabel(),
                                                                                          _tbwcMotionEnabled.getStringCaption());
                                                  diag.show();
                                                  diag.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener()
                                                  {
                                                      @Override
                                                      public void onOk(int index, String newDisplay)
                                                      {
                                                          diag.dismiss();

                                                          // Index 0 is true, index 1 false.
                                                          isUpdatedMotionEnabled = true;
                                                          newMotionEnabled = index == 0;
                                                          handler.saveActionEnable();
                                                          _tbwcMotionEnabled.setTVCaption(newDisplay);
                                                      }

                                                      @Override
                                                      public void onOk_EmptyList()
                                                      {
                                                          diag.dismiss();
                                                      }
                                                  });
                                              });
    }

    /**
     * Shows the device's values; an edit not yet saved is dropped.
     */
    public void update(EENDevice device)
    {
        EENDevice.PojoActiveSettings_Bool motionEnable = device.getPojoActiveSettings_Bool(KEY_MOTION_ENABLE);
        boolean isMotionEnabled = motionEnable != null && motionEnable.v;

        isUpdatedMotionEnabled = false;
        _tbwcMotionEnabled.setTVCaption(_handler.getResourceString(isMotionEnabled ? R.string.global_true : R.string.global_false));
    }

    /**
     * Keeps a created or edited region, by id, in the device's form.
     */
    public void saveRegion(String id, JSONObject joRegion) throws JSONException
    {
        newRegions.put(id, joRegion);
    }

    /**
     * Adds the edited options to the save request: json is the request itself, settings the
     * device settings, camera_settings_add the user settings with camera_settings_add_settings as
     * its active settings, camera_settings_delete the user settings to drop. The motion options
     * are active settings, the regions user settings; the screen removes no region, so nothing is
     * dropped, and the other objects are left as they are.
     */
    public void updateRequestParams(JSONObject json,
                                    JSONObject settings,
                                    JSONObject camera_settings_add,
                                    JSONObject camera_settings_add_settings,
                                    JSONObject camera_settings_delete) throws JSONException
    {
        if (isUpdatedMotionEnabled)
        {
            camera_settings_add_settings.put(KEY_MOTION_ENABLE, newMotionEnabled);
        }
        if (newRegions.length() > 0)
        {
            camera_settings_add.put(HolderMSCameraImage.KEY_MOTION_REGIONS, newRegions);
        }
    }
}
