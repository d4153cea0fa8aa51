/*
 * Builds the camera settings page for one camera's preview video and recorded video, and keeps the
 * user's picks in fields. onCreateView reads the camera id from the fragment arguments, loads the
 * device from Realm and calls one builder per setting in a fixed order. Each builder reads the
 * setting's active value and its allowed options, stores the active value in a field and wires a
 * button to a radio-group dialog. Choosing an option marks the page as savable through the
 * activity handler, updates the button caption and overwrites the field. A SaverCSResolution is
 * attached last, and the getters expose the fields.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.java.RunnableP2;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.util.eagleeye.UtilEEDevice;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustom;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustomListView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Assert;

/**
 * Holds one field per editable setting; builders fill them with the device's active values, and
 * dialog callbacks replace them with the user's choices.
 */
public class FragmentCSResolution extends FragmentCS_Base
{
    /**
     * Set from the arguments in onCreateView; initializeTextButtonWithCaption uses it to look up
     * the camera's permissions.
     */
    String cameraId = "";

    //
    // Preview
    //
    String pvResolution = "";
    /**
     * Preview fields keep their empty or zero default until their builder runs, so a builder that
     * fails leaves its default in place.
     */
    String pvQuality = "";
    Integer pvUpdateRate = 0;
    String pvTransmitMode = "";
    Integer pvMaxBandwidth = 0;

    //
    // Fvr
    //
    String fvrResolution = "";
    /**
     * Recorded-video fields follow the same rule as the preview fields: device value first, then
     * the last dialog choice.
     */
    String fvrQuality = "";
    Integer fvrBitRate = 0;
    String fvrTransmitMode = "";
    String fvrRecordWhen = "";
    
    //
    // Factory
    //
    private static final String KEY_CAMERA_ID = "KEY_CAMERAID";
    /**
     * The camera id goes into the argument bundle rather than a field, so onCreateView can read it
     * back from getArguments().
     */
    public static FragmentCSResolution newInstance(String cameraId)
    {
        FragmentCSResolution fragment = new FragmentCSResolution();
        Bundle args = new Bundle();
        args.putString(KEY_CAMERA_ID, cameraId);
        fragment.setArguments(args);
        return fragment;
    }
    
    //
    // Getters
    //
    public String getPvResolution(){ return pvResolution; }
    /**
     * Each getter returns the current choice; before onCreateView has run it returns the field's
     * initial default.
     */
    public String getPvQuality(){ return pvQuality; }
    public Integer getPvUpdateRate(){ return pvUpdateRate; }
    public String getPvTransmitMode(){ return pvTransmitMode; }
    public Integer getPvMaxBandwidth(){ return pvMaxBandwidth; }
    public String getFvrResolution(){ return fvrResolution; }
    public String getFvrQuality(){ return fvrQuality; }
    public Integer getFvrBitRate(){ return fvrBitRate; }
    public String getFvrTransmitMode(){ return fvrTransmitMode; }
    public String getFvrRecordWhen(){ return fvrRecordWhen; }
    
    /**
     * Runs after every builder, so the saver is created with a fragment whose fields already hold
     * the device's active values.
     */
    public void onCreateViewPost()
    {
        this.setSaver(new SaverCSResolution(this.getActivityHandler(), this));
    }

    /**
     * The Realm instance is closed when the try block ends, so the device object is only used by
     * the builders called inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_camerasettings_resolution, container, false);
        cameraId = getArguments().getString(KEY_CAMERA_ID, "");

        try (Realm realm = Realm.getDefaultInstance()) 
        {
            EENDevice eenDevice = EENDevice.get(cameraId, realm);
            // One try covers all builders: an exception in one skips every builder after it, and
            // those buttons and fields keep their defaults while the view is still returned.
            try
            {
                onCreateView_Pv_Resolution(view, eenDevice);
                onCreateView_Pv_Quality(view, eenDevice);
                onCreateView_Pv_UpdateRate(view, eenDevice);
                onCreateView_Pv_TransmitMode(view, eenDevice);
                onCreateView_Pv_MaxBandwidth(view, eenDevice);
                
                onCreateView_Fvr_Resolution(view, eenDevice);
                onCreateView_Fvr_Quality(view, eenDevice);
                onCreateView_Fvr_BitRate(view, eenDevice);
                onCreateView_Fvr_TransmitMode(view, eenDevice);
                onCreateView_Fvr_RecordWhen(view, eenDevice);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Called outside both try blocks, so the saver is attached even when a builder throws.
        onCreateViewPost();
        return view;
    }

    /**
     * Shared wiring for list-based buttons. The dialog reports the index of the chosen entry in
     * labelList, and each caller's runnableOnSuccess maps that index or label back to a setting
     * value.
     */
    protected void initializeTextButtonWithCaption(
            View view, 
            int id,
            String activeSetting_value, 
            List<String> labelList, 
            RunnableP2<Integer,String> runnableOnSuccess
        )
    {
        ViewTextButtonWithCaption tbwc = (ViewTextButtonWithCaption) view.findViewById(id);
        // Only the recorded-resolution button is gated. It is disabled first and enabled only when
        // both the user and this camera's device permissions allow billing edits.
        if(id == R.id.fragment_settingscamera_resolution_fvr_resolution)
        {
            // Enable the tbwc only if both the user and the camera permissions allow editing billing
            tbwc.setEnabled(false);
            try (Realm realm = Realm.getDefaultInstance()) 
            {
                if(EENUser.get(realm).can_editBilling() && EENCamera.get(realm, cameraId).realmGet$device_permissions().can_editBilling())
                {
                    tbwc.setEnabled(true);
                }
            }
        }

        tbwc.setTVCaption(activeSetting_value);
        tbwc.setOnClickListener(v ->
        {
            // The caption shown on the button is passed to the dialog as the current label, so it
            // must match an entry of labelList to line up with the list.
            String currentLabel = tbwc.getStringCaption();
            DialogRadioGroupCustom dialogRadioGroupCustom = new DialogRadioGroupCustom(
                    getActivity(),
                    tbwc.getStringLabel(),
                    labelList,
                    currentLabel);
            dialogRadioGroupCustom.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener()
            {
                @Override
                public void onOk(int index, String selected)
                {
                    // The page is marked savable and the caption updated before the caller's
                    // runnable runs, which happens only after the dialog is dismissed.
                    getActivityHandler().saveActionEnable();
                    tbwc.setTVCaption(selected);
                    dialogRadioGroupCustom.dismiss();
                    UtilRunnable.runRunnableIfNotNull(runnableOnSuccess, index, selected);
                }
                @Override
                public void onOk_EmptyList()
                {
                    // With an empty list the dialog just closes; nothing is marked savable and no
                    // field changes.
                    dialogRadioGroupCustom.dismiss();
                }
            });
            dialogRadioGroupCustom.show();
        });
    }

    /**
     * Option keys come from the preview_resolution setting and their sizes from the
     * preview_quality_settings object inside the video config's "v" entry. For a key "high" whose
     * entry has w 1280 and h 720, the label is "high (1280x720)". A missing w or h shows as 0.
     */
    private void onCreateView_Pv_Resolution(View view, EENDevice eenDevice)
    {
        JSONObject videoconfig = eenDevice.getVideoConfigAsJson().optJSONObject("v");
        JSONObject jo = videoconfig.optJSONObject("preview_quality_settings");

        EENDevice.PojoActiveSettings_Enum pas = eenDevice.getPojoActiveSettings_Enum("preview_resolution"); // Active Setting
        List<String> value_list = pas.min;
        String activeSetting_value = "";
        String activeSetting_value_label = "";
        List<String> labels = new ArrayList<>();
        for(String value: pas.min)
        {
            JSONObject option = jo.optJSONObject(value);
            int width =  option.optInt("w", 0);
            int height = option.optInt("h", 0);
            String label = value + " (" + width + "x" + height + ")";
            // If the active value matches no option, the caption and pvResolution both stay empty.
            if (pas.v.equals(value))
            {
                activeSetting_value = value;
                activeSetting_value_label = label;
            }
            labels.add(label);
        }
        pvResolution = activeSetting_value;
        Assert.assertTrue(labels.size() == pas.min.size());
        initializeTextButtonWithCaption(
                view,
                R.id.fragment_settingscamera_resolution_pv_resolution,
                activeSetting_value_label, 
                labels,
                new RunnableP2<Integer, String>()
                {
                    @Override
                    public void run(Integer index, String selected)
                    {
                        // Labels were built in the same order as the options, so the dialog index
                        // picks the raw key rather than the display label.
                        pvResolution = value_list.get(index);
                    }
                }
        );
    }

    /**
     * Options are shown as they are, so the chosen label is the stored value.
     */
    private void onCreateView_Pv_Quality(View view, EENDevice eenDevice)
    {
        EENDevice.PojoActiveSettings_Enum pas = eenDevice.getPojoActiveSettings_Enum("preview_quality"); // Active Setting
        String activeSetting_value = pas.v;
        List<String> labels = pas.min;
        pvQuality = activeSetting_value;
        Assert.assertTrue(labels.size() == pas.min.size());
        initializeTextButtonWithCaption(
                view,
                R.id.fragment_settingscamera_resolution_pv_quality,
                activeSetting_value,
                labels,
                new RunnableP2<Integer, String>()
                {
                    @Override
                    public void run(Integer index, String selected)
                    {
                        pvQuality = selected;
                    }
                }
        );
    }

    private void onCreateView_Pv_UpdateRate(View view, EENDevice eenDevice)
    {
        EENDevice.PojoActiveSettings_RangeInt pas = eenDevice.getPojoActiveSettings_RangeInt("preview_interval_ms"); // Active Setting
        int mins = pas.min;
        int maxs = pas.max;
        int activeSetting_value = pas.v;
        List<Integer> value_list = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // A minimum below one second is offered as "0.25 s"
        if(mins < Constants.NUM_MILLISECONDS_PER_SECOND)
        {
            value_list.add(mins);
            labels.add("0.25 s");
        }
        // With mins 250 and maxs 5000, the values are 250, 1000, 2000, ..., 5000 and the labels
        // are "0.25 s", "1 s", ..., "5 s". Whole seconds below mins are skipped.
        for(int value = Constants.NUM_MILLISECONDS_PER_SECOND; value <= maxs; value += Constants.NUM_MILLISECONDS_PER_SECOND)
        {
            if(value >= mins)
            {
                value_list.add(value);
                labels.add((value / Constants.NUM_MILLISECONDS_PER_SECOND) + " s");
            }
        }
        // Integer division truncates: an active 2500 ms shows as "2 s", and anything under 1000 ms
        // shows as "0.25 s".
        String activeSetting_value_label = (activeSetting_value / Constants.NUM_MILLISECONDS_PER_SECOND) + " s";
        if(activeSetting_value / Constants.NUM_MILLISECONDS_PER_SECOND <= 0)
        {
            activeSetting_value_label = "0.25 s";
        }
        pvUpdateRate = activeSetting_value;
        Assert.assertTrue(labels.size() == value_list.size());
        ViewTextButtonWithCaption tbwc = (ViewTextButtonWithCaption) view.findViewById(R.id.fragment_settingscamera_resolution_pv_updateRate);
        tbwc.setTVCaption(activeSetting_value_label);
        // This button builds its own list-view dialog with an opaque background instead of using
        // initializeTextButtonWithCaption, and it stores the millisecond value directly in onOk.
        tbwc.setOnClickListener(v ->
        {
            String currentLabel = tbwc.getStringCaption();
            DialogRadioGroupCustom dialogRadioGroupCustom = new DialogRadioGroupCustomListView(
                    getActivity(),
                    tbwc.getStringLabel(),
                    labels,
                    currentLabel);
            dialogRadioGroupCustom.setBackgroundTranslucency(false);
            dialogRadioGroupCustom.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener()
            {
                @Override
                public void onOk(int index, String selected)
                {
                    getActivityHandler().saveActionEnable();
                    // The index maps back to milliseconds; with the lists above, index 0 gives
                    // mins when mins is under one second.
                    pvUpdateRate = value_list.get(index);
                    tbwc.setTVCaption(selected);
                    dialogRadioGroupCustom.dismiss();
                }
                @Override
                public void onOk_EmptyList()
                {
                    dialogRadioGroupCustom.dismiss();
                }
            });
            dialogRadioGroupCustom.show();
        });
    }

    /**
     * The options are copied into a new list before entries are removed, and that same list serves
     * as both values and labels.
     */
    private void onCreateView_Pv_TransmitMode(View view, EENDevice eenDevice)
    {
        EENDevice.PojoActiveSettings_Enum pas = eenDevice.getPojoActiveSettings_Enum("preview_transmit_mode"); // Active Setting
        List<String> value_list = new ArrayList(pas.min);
        String activeSetting_value = pas.v;
        List<String> labels = value_list;

        // Remove unsupported entries
        labels.remove("event");
        // List.remove(Object) drops only the first matching entry and does nothing when the entry
        // is absent.
        labels.remove("background");
        
        // The active value is stored as it is, whether or not it is still among the listed
        // options.
        pvTransmitMode = activeSetting_value;

        initializeTextButtonWithCaption(
                view, 
                R.id.fragment_settingscamera_resolution_pv_transmitMode, 
                activeSetting_value, 
                labels,
                new RunnableP2<Integer,String>()
                {
                    @Override
                    public void run(Integer index, String selected)
                    {
                        // Transmit Mode
                        pvTransmitMode =  selected;
                    }
                }
        );
    }

    /**
     * Unlike the list builders, this one hands range handling to UtilEEDevice.initTBWC. Its
     * callback receives the bandwidth and its caption, and must mark the page savable and set the
     * caption itself.
     */
    private void onCreateView_Pv_MaxBandwidth(View view, EENDevice eenDevice)
    {
        EENDevice.PojoActiveSettings_RangeInt pas = eenDevice.getPojoActiveSettings_RangeInt("preview_realtime_bandwidth"); // Active Setting
        ViewTextButtonWithCaption tbwc = (ViewTextButtonWithCaption) view.findViewById(R.id.fragment_settingscamera_resolution_pv_maxBandwidth); // Label
        String label = getResourceString(R.string.camerasettings_layout_resolution_previewVideo_maxBandwidth);
        tbwc.setTVLabel(label);
        int activeSetting_value = pas.v;
        
        pvMaxBandwidth = activeSetting_value;
        
        UtilEEDevice.initTBWC(
                this.getActivity(), 
                tbwc, 
                pas, 
                label, 
                activeSetting_value, 
                new RunnableP2<Integer,String>()
                {
                    @Override 
                    public void run(Integer bandwidth, String caption)
                    {
                        getActivityHandler().saveActionEnable();
                        pvMaxBandwidth = bandwidth;
                        tbwc.setTVCaption(caption);
                    }
                }
        );
    }

    /**
     * Same labeling as the preview resolution, but it reads video_quality_settings and builds its
     * own value list. Its button is the one subject to the billing permission check.
     */
    private void onCreateView_Fvr_Resolution(View view, EENDevice eenDevice)
    {
        JSONObject videoconfig = eenDevice.getVideoConfigAsJson().optJSONObject("v");
        JSONObject jo = videoconfig.optJSONObject("video_quality_settings");
        EENDevice.PojoActiveSettings_Enum pas = eenDevice.getPojoActiveSettings_Enum("video_resolution"); // Active Setting
        List<String> value_list = new ArrayList<>();
        String activeSetting_value = "";
        String activeSetting_value_label = "";
        List<String> labels = new ArrayList<>();
        for(String value: pas.min)
        {
            JSONObject option = jo.optJSONObject(value);
            int width =  option.optInt("w", 0);
            int height = option.optInt("h", 0);
            String label = value + " (" + width + "x" + height + ")";
            if (pas.v.equals(value))
            {
                activeSetting_value = value;
                activeSetting_value_label = label;
            }
            value_list.add(value);
            labels.add(label);
        }
        // Stays empty when the active value matches no option key.
        fvrResolution = activeSetting_value;
        Assert.assertTrue(labels.size() == value_list.size());
        initializeTextButtonWithCaption(
                view,
                R.id.fragment_settingscamera_resolution_fvr_resolution,
                activeSetting_value_label,
                labels,
                new RunnableP2<Integer, String>()
                {
                    @Override
                    public void run(Integer index, String selected)
                    {
                        fvrResolution = value_list.get(index);
                    }
                }
        );
    }

    /**
     * Quality options are shown as they are, so the selected label is stored directly as the
     * value.
     */
    private void onCreateView_Fvr_Quality(View view, EENDevice eenDevice)
    {
        EENDevice.PojoActiveSettings_Enum pas = eenDevice.getPojoActiveSettings_Enum("video_quality"); // Active Setting
        String activeSetting_value = pas.v;
        List<String> labels = pas.min;
        fvrQuality = activeSetting_value;
        Assert.assertTrue(labels.size() == pas.min.size());
        initializeTextButtonWithCaption(
                view,
                R.id.fragment_settingscamera_resolution_fvr_quality,
                activeSetting_value,
                labels,
                new RunnableP2<Integer, String>()
                {
                    @Override
                    public void run(Integer index, String selected)
                    {
                        fvrQuality = selected;
                    }
                }
        );
    }

    /**
     * Options are powers of two from 1 up to maxs, shown in kb after multiplying by 1000. With
     * mins 0 and maxs 8, the values are 0, 1, 2, 4, 8 and the labels are "variable", "1000 kb",
     * "2000 kb", "4000 kb", "8000 kb".
     */
    private void onCreateView_Fvr_BitRate(View view, EENDevice eenDevice)
    {
        EENDevice.PojoActiveSettings_RangeInt pas = eenDevice.getPojoActiveSettings_RangeInt("video_bandwidth_factor"); // Active Setting
        int mins = pas.min;
        int maxs = pas.max;
        int activeSetting_value = pas.v;
        List<Integer> value_list = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // A minimum of 0 stands for a variable bitrate
        String activeSetting_value_label = "";
        if (mins == 0)
        {
            if (activeSetting_value == mins)
            {
                activeSetting_value_label = "variable";
            }
            value_list.add(mins);
            labels.add("variable");
        }
        // The loop starts at 1 whatever mins is, and yields no entries when maxs is below 1.
        for(int value = 1; value <= maxs; value *= 2)
        {
            String label = (value * 1000) + " kb";
            // An active value that is not a listed power of two leaves the caption empty while
            // fvrBitRate still holds it.
            if (activeSetting_value == value)
            {
                activeSetting_value_label = label;
            }
            value_list.add(value);
            labels.add(label);
        }
        fvrBitRate = activeSetting_value;
        Assert.assertTrue(labels.size() == value_list.size());
        initializeTextButtonWithCaption(
                view,
                R.id.fragment_settingscamera_resolution_fvr_bitRate,
                activeSetting_value_label,
                labels,
                new RunnableP2<Integer, String>()
                {
                    @Override
                    public void run(Integer index, String selected)
                    {
                        // The index maps back to the raw factor, and 0 stands for the variable
                        // entry.
                        fvrBitRate = value_list.get(index);
                    }
                }
        );
    }

    /**
     * The labels are the setting's own option list with "always" and "event" taken out; each
     * remaining label is also the stored value.
     */
    private void onCreateView_Fvr_TransmitMode(View view, EENDevice eenDevice)
    {
        EENDevice.PojoActiveSettings_Enum pas = eenDevice.getPojoActiveSettings_Enum("video_transmit_mode"); // Active Setting
        List<String> value_list = pas.min;
        String activeSetting_value = pas.v;
        List<String> labels = value_list;
        labels.remove("always");
        labels.remove("event");

        // The active value is stored as it is, even when it was one of the removed entries.
        fvrTransmitMode = activeSetting_value;
        Assert.assertTrue(labels.size() == pas.min.size());
        initializeTextButtonWithCaption(
                view,
                R.id.fragment_settingscamera_resolution_fvr_transmitMode,
                activeSetting_value,
                labels,
                new RunnableP2<Integer, String>()
                {
                    @Override
                    public void run(Integer index, String selected)
                    {
                        fvrTransmitMode = selected;
                    }
                }
        );
    }

    /**
     * Capture-mode options are shown as they are, so the chosen label becomes fvrRecordWhen.
     */
    private void onCreateView_Fvr_RecordWhen(View view, EENDevice eenDevice)
    {
        EENDevice.PojoActiveSettings_Enum pas = eenDevice.getPojoActiveSettings_Enum("video_capture_mode"); // Active Setting
        String activeSetting_value = pas.v;
        List<String> labels = pas.min;
        fvrRecordWhen = activeSetting_value;
        Assert.assertTrue(labels.size() == pas.min.size());
        initializeTextButtonWithCaption(
                view,
                R.id.fragment_settingscamera_resolution_fvr_recordWhen,
                activeSetting_value,
                labels,
                new RunnableP2<Integer, String>()
                {
                    @Override
                    public void run(Integer index, String selected)
                    {
                        fvrRecordWhen = selected;
                    }
                }
        );
    }    

    /**
     * The title comes from a string resource instead of the device data.
     */
    @Override
    public CharSequence getPageTitle()
    {
        return getResourceString(R.string.camerasettings_pageTitle_resolution);
    }
}
