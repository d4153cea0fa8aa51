/*
 * Builds the audio page of the camera settings screen from the device record stored in the default
 * Realm. onCreateView looks up the device by the camera id from the fragment arguments. If the
 * device has an active "audio_enable" setting, its boolean is shown as a caption, and a tap opens
 * a true/false radio dialog. The choice updates isAudioEnabled and calls saveActionEnable on the
 * activity handler. If the setting is missing, the row is hidden and no saver is installed.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustom;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class FragmentCSAudio extends FragmentCS_Base
{
    /**
     * Read from the arguments in onCreateView, falling back to an empty string when the key is
     * absent.
     */
    String cameraId;

    public boolean isAudioEnabled() {
        return isAudioEnabled;
    }

    /**
     * Starts as the stored Realm value and is replaced whenever the user confirms a choice in the
     * dialog.
     */
    boolean isAudioEnabled;

    @Override
    public CharSequence getPageTitle() {
        return getResourceString(R.string.camerasettings_pageTitle_audio);
    }

    private static final String KEY_CAMERA_ID = "KEY_CAMERAID";

    /**
     * Callers must create the fragment through this method: onCreateView reads the camera id from
     * these arguments without a null check.
     */
    public static FragmentCSAudio newInstance(String cameraId)
    {
        FragmentCSAudio fragCSAudio = new FragmentCSAudio();
        Bundle args = new Bundle();
        args.putString(KEY_CAMERA_ID, cameraId);
        fragCSAudio.setArguments(args);
        return (fragCSAudio);
    }

    /**
     * Runs only as the last step of a successful onCreateView, after the Realm is closed, so a
     * device without the audio setting never gets a SaverCSAudio.
     */
    public void onCreateViewPost()
    {
        setSaver(new SaverCSAudio(this.getActivityHandler(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_camerasettings_audio, container, false);
        final Bundle arguments = getArguments();
        this.cameraId = arguments.getString(FragmentCSAudio.KEY_CAMERA_ID, "");
        Realm realm = Realm.getDefaultInstance();
        // The early return below still passes through the finally block, so the Realm is closed on
        // both paths.
        try
        {
            EENDevice eenDeviceAudio=EENDevice.get(cameraId, realm);
            if(eenDeviceAudio!=null&&eenDeviceAudio.containsActiveSettings("audio_enable")) {
                EENDevice.PojoActiveSettings_Bool pojoActiveSettingsBool = eenDeviceAudio.getPojoActiveSettings_Bool("audio_enable");
                final ViewTextButtonWithCaption viewTBWC = ((ViewTextButtonWithCaption) view.findViewById(R.id.fragment_settingscamera_audio_tbwc_audioEnabled));

                //section for audio enabled
                final List<Object> items = new ArrayList<>();
                // items and items_strings are parallel lists: index 0 is true and index 1 is
                // false. The dialog's selected index therefore maps straight to a value, so
                // choosing the second entry (which = 1) yields false.
                final List<String> items_strings = new ArrayList<>();
                isAudioEnabled = pojoActiveSettingsBool.v;
                items.add(true); //value
                items_strings.add(getResourceString(R.string.global_true));
                String viewTextValue = "";
                if (isAudioEnabled)
                {
                    viewTextValue = getResourceString(R.string.global_true);
                }
                items.add(false); //value
                items_strings.add(getResourceString(R.string.global_false));
                // The caption shows the current stored value, so a device with audio on shows the
                // "true" string.
                if (isAudioEnabled) viewTextValue = getResourceString(R.string.global_true);
                else viewTextValue = getResourceString(R.string.global_false);
                viewTBWC.setTVCaption(viewTextValue);

                // The listener captures only views and the two lists, never Realm objects, so it
                // keeps working after the Realm is closed in finally.
                viewTBWC.setOnClickListener((viewInSection) -> {
                    String title = viewTBWC.getStringLabel();
                    String captionText = viewTBWC.getStringCaption();
                    final DialogRadioGroupCustom dialogRadioGroupCustom = new DialogRadioGroupCustom(getActivity(), title, items_strings, captionText);
                    dialogRadioGroupCustom.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener() {
                        @Override
                        public void onOk(int which, String string)
                        {
                            // The index from the dialog picks the boolean from items; only the
                            // caption and this field change here, nothing is written to Realm.
                            isAudioEnabled = (boolean) items.get(which);
                            getActivityHandler().saveActionEnable();
                            dialogRadioGroupCustom.dismiss();
                            viewTBWC.setTVCaption(string);
                        }

                        @Override
                        public void onOk_EmptyList() {
                            dialogRadioGroupCustom.dismiss();
                        }
                    });
                    dialogRadioGroupCustom.show();
                });
            }
            else {
                ViewTextButtonWithCaption viewTBWCHidden = ((ViewTextButtonWithCaption) view.findViewById(R.id.fragment_settingscamera_audio_tbwc_audioEnabled));
                viewTBWCHidden.setVisibility(View.GONE);
                // no audio setting on this device, so no saver is set
                return (view);
           }
        }
        finally {
            if (realm != null) {
                realm.close();
            }
        }

        onCreateViewPost();
        return (view);
    }

}
