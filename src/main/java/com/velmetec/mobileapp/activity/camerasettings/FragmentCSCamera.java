/*
 * Builds the general camera settings page for one camera: an on/off switch, editable name,
 * timezone, notes and tags, plus read-only login and hardware info rows. onCreateView reads the
 * camera, user and device records once from the default Realm and uses permission checks to
 * disable rows. It fills the views and closes the Realm in a finally block. Each edit through a
 * dialog, the switch or the tags activity changes only the on-screen views and calls
 * saveActionEnable on the activity handler. The public getters read those views back from
 * rootView, so they only work after onCreateView has run; a SaverCSCamera is installed at the end.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityTags;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.eagleeye.UtilEETimezone;
import com.velmetec.mobileapp.view.BabushkaTextTags;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustom;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustomListView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class FragmentCSCamera extends FragmentCS_Base
{
    String cameraId = "";

    @Override
    public CharSequence getPageTitle() {
        return getResourceString(R.string.camerasettings_pageTitle_camera);
    }

    /**
     * Reads the live switch state rather than the Realm value, so it reflects unsaved toggles.
     */
    public boolean isCameraEnabled()
    {
        return ( (Switch) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_onoff_switch)).isChecked();
    }

    /**
     * This and the next three getters return the captions as currently displayed, including edits
     * that are not yet saved.
     */
    public String getName()
    {
        return ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_name)).getStringCaption();
    }

    public String getTimezone()
    {
        return ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_timeZone)).getStringCaption();
    }

    public String getNotes()
    {
        return ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_notes)).getStringCaption();
    }

    /**
     * Returns the tags held by the tag view, which onActivityResult replaces after the tags
     * activity returns.
     */
    public List<String> getTags()
    {
        return ((BabushkaTextTags) rootView.findViewById(R.id.fragment_settingscamera_camera_ll_general_tags_babushkaText)).getTags();
    }

    private static final String KEY_CAMERA_ID = "KEY_CAMERAID";

    public static FragmentCSCamera newInstance(String cameraId)
    {
        FragmentCSCamera fragCSCamera= new FragmentCSCamera();
        Bundle args = new Bundle();
        args.putString(KEY_CAMERA_ID, cameraId);
        fragCSCamera.setArguments(args);
        return (fragCSCamera);
    }


    EmpCSOpHours24Hours emp24Hours;

    public EmpCSOpHours_Base getEmpOperatingHours() {
        return empOperatingHours;
    }

    EmpCSOpHoursCustom empCustom;
    EmpCSOpHoursNonWork empNonWork;
    EmpCSOpHours_Base empOperatingHours;
    EmpCSOpHoursWork empWork;
    View rootView; //root view of this fragment, other will use it to get the views


    /**
     * Gives other objects access to the fragment's activity, resources, camera id, save flag and
     * views. Every call resolves through the enclosing fragment at call time, so findViewById
     * needs rootView to be inflated and getActivity returns null while the fragment is detached.
     */
    public class FragmentCSCameraHandler
    {
     public   String getResourceString(int id)
     {
         return FragmentCSCamera.this.getActivity().getResources().getString(id);
     }

        public FragmentActivity getActivity()
        {
            return FragmentCSCamera.this.getActivity();
        }

        public String getCameraId()
        {
            return FragmentCSCamera.this.cameraId;
        }

        public void saveActionEnable()
        {
            FragmentCSCamera.this.getActivityHandler().saveActionEnable();
        }
        public View findViewById(int id)
        {
            return rootView.findViewById(id);
        }
    }


    FragmentCSCameraHandler handlerFragment=new FragmentCSCameraHandler();

    /**
     * Installs the saver once the view is fully built and the Realm is closed.
     */
    public void onCreateViewPost()
    {
        setSaver(new SaverCSCamera(this.getActivityHandler(), this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code passed to startActivityForResult by the tags row.
        if (requestCode == ActivityTags.REQUESTCODE_ACTIVITYTAGS)
        {

            // Only an OK result is applied; any other result code leaves the displayed tags
            // unchanged.
            if (resultCode == Activity.RESULT_OK)
            {
                // Reads the same "tags" extra key that the tags row click listener sends.
                ArrayList<String> tagsList=data.getStringArrayListExtra("tags");
                BabushkaTextTags blTags=((BabushkaTextTags) rootView.findViewById(R.id.fragment_settingscamera_camera_ll_general_tags_babushkaText));
                blTags.setTagsAndBuild(tagsList);
                blTags.display();
                getActivityHandler().saveActionEnable();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated first and kept in a field, because the getters and the handler look up their
        // views through rootView.
        rootView = inflater.inflate(R.layout.fragment_camerasettings_camera, container, false);

        final Bundle arguments = getArguments();

        // The key is written by newInstance, so arguments must come from there; a missing key
        // gives an empty id.
        this.cameraId = arguments.getString(FragmentCSCamera.KEY_CAMERA_ID, "");

        Realm realm = Realm.getDefaultInstance();
        try
        {

            EENCamera camera = EENCamera.get(realm, this.cameraId);
            EENUser user = EENUser.get(realm);
            EENDevice device = EENDevice.get(cameraId, realm);
            EENDevice.PojoActiveSettings_RangeInt range_int = device.getPojoActiveSettings_RangeInt("camera_on");
            // The "camera_on" setting is a ranged integer, and only the value 1 counts as on: a
            // value of 0 (or 2) leaves the switch unchecked.
            boolean isCameraOn = (range_int.v) == 1;
            //  We always get the value from the Realm

            Switch switch_CameraEnabled = ((Switch) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_onoff_switch));

            //PermissionCheck
            if (!user.can_enableCameras() || !camera.realmGet$device_permissions().can_enableCams())
            {
                ((TextView)   rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_onoff_tv)).setEnabled(false);
                // Either a missing user right or a missing device permission to enable cameras
                // disables both the label and the switch.
                switch_CameraEnabled.setEnabled(false);
            }

            //section for camera enabled
            switch_CameraEnabled.setChecked(isCameraOn);
            // The listener is attached after setChecked, so setting the initial state does not
            // call saveActionEnable.
            switch_CameraEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
                getActivityHandler().saveActionEnable();
            });
            //CSCameraName
            final ViewTextButtonWithCaption viewTBWC_CameraName = ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_name));

            // The row is disabled only when both the user-level and the device-level edit
            // permissions are missing; either one alone keeps it editable. The timezone, tags and
            // notes rows use the same rule.
            if (!user.can_editLessBilling()&&!camera.realmGet$device_permissions().can_editBilling()){viewTBWC_CameraName.setEnabled(false);}

            viewTBWC_CameraName.setTVCaption(device.realmGet$name());
            viewTBWC_CameraName.setOnClickListener(viewInSection -> {
                String CSName = viewTBWC_CameraName.getStringCaption();
                final DialogEditText txtEdit = new DialogEditText(getActivity(), viewTBWC_CameraName.getStringLabel(), InputType.TYPE_CLASS_TEXT, CSName);
                txtEdit.show();
                txtEdit.setDialogEditTextListener(val -> {

                    getActivityHandler().saveActionEnable();
                    txtEdit.dismiss();
                    // Confirming a new name also changes the activity title, so the title matches
                    // the caption before anything is saved.
                    FragmentCSCamera.this.getActivity().setTitle( val);
                    viewTBWC_CameraName.setTVCaption(val);

                });

            });

            ViewTextButtonWithCaption tview_loginUsername= ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_loginUsername));
            tview_loginUsername.setTVCaption(device.realmGet$settings().realmGet$username());
            // The login username is shown for display only and cannot be clicked.
            tview_loginUsername.setEnabled(false);
            ViewTextButtonWithCaption tview_loginPassword= ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_loginPassword));
            StringBuilder builder=new StringBuilder();
            // The mask has one asterisk per password character, counting i down to zero: a
            // 5-character password shows "*****" and an empty one shows an empty caption.
            int i=device.realmGet$settings().realmGet$password().length();
            for(;i!=0;i--) builder.append("*");
            tview_loginPassword.setTVCaption(builder.toString());
            tview_loginPassword.setEnabled(false);
            //TimeZone
            //PermissionCheck
            final ViewTextButtonWithCaption viewTBWC_CameraTimeZone = ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_timeZone));

            if (!user.can_editLessBilling()&&!camera.realmGet$device_permissions().can_editBilling()){viewTBWC_CameraTimeZone.setEnabled(false);}

            String camTimeZone = device.realmGet$timezone();
            // Supplies the choices for the radio list dialog; the dialog receives the current
            // caption as its preselected entry.
            final List<String> items = UtilEETimezone.getTimeZones();
            viewTBWC_CameraTimeZone.setTVCaption(camTimeZone);
            viewTBWC_CameraTimeZone.setOnClickListener(viewInSection -> {
                String CSTimeZone = viewTBWC_CameraTimeZone.getStringCaption();
                // The list-view variant is used through its DialogRadioGroupCustom type, so the
                // same listener interface applies.
                final DialogRadioGroupCustom dialogRadioGroupCustom = new DialogRadioGroupCustomListView(getActivity(), viewTBWC_CameraTimeZone.getStringLabel(), items, CSTimeZone);
                dialogRadioGroupCustom.show();
                dialogRadioGroupCustom.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener() {
                    @Override
                    public void onOk(int which, String val)
                    {
                        getActivityHandler().saveActionEnable();
                        dialogRadioGroupCustom.dismiss();
                        viewTBWC_CameraTimeZone.setTVCaption(val);
                    }



                    @Override
                    public void onOk_EmptyList()
                    {
                    }
                });


            });


            //Tags
            BabushkaTextTags blTags = ((BabushkaTextTags) rootView.findViewById(R.id.fragment_settingscamera_camera_ll_general_tags_babushkaText));
            // Copies the device tags into a plain ArrayList before handing them to the tag view.
            blTags.setTagsAndBuild(new ArrayList(device.getTags()));
            blTags.display();

            final LinearLayout llViewTBWCTags = ((LinearLayout) rootView.findViewById(R.id.fragment_settingscamera_camera_ll_general_tags));

            if (!user.can_editLessBilling()&&!camera.realmGet$device_permissions().can_editBilling()){
                llViewTBWCTags.setEnabled(false);
                ((TextView) rootView.findViewById(R.id.fragment_settingscamera_camera_ll_general_tags_label)).setEnabled(false);}

            llViewTBWCTags.setOnClickListener((View viewInSection) -> {
                Intent intent = new Intent(getActivity(),
                        ActivityTags.class);
                ArrayList<String> stringArrayList=new ArrayList<String>();
                // Sends the tags as currently displayed, not the Realm copy, so earlier unsaved
                // tag edits carry into the tags activity.
                stringArrayList.addAll(getTags());
                intent.putStringArrayListExtra("tags", stringArrayList);

                // The result comes back through onActivityResult under this same request code.
                startActivityForResult(intent, ActivityTags.REQUESTCODE_ACTIVITYTAGS);
            });


            //CSCameraNotes

            final ViewTextButtonWithCaption viewTBWC_CameraNotes = ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_general_notes));
            if (!user.can_editLessBilling()&&!camera.realmGet$device_permissions().can_editBilling())
            {viewTBWC_CameraNotes.setEnabled(false);}
            // Notes come from the device settings record; edits below change only the caption and
            // the save flag.
            viewTBWC_CameraNotes.setTVCaption(device.realmGet$settings().realmGet$notes());
            viewTBWC_CameraNotes.setOnClickListener((View viewInSection)-> {
                String CSNotes = viewTBWC_CameraNotes.getStringCaption();
                final DialogEditText txtEdit = new DialogEditText(getActivity(), viewTBWC_CameraNotes.getStringLabel(), InputType.TYPE_CLASS_TEXT, CSNotes);
                txtEdit.show();
                txtEdit.setDialogEditTextListener(val -> {

                    getActivityHandler().saveActionEnable();
                    txtEdit.dismiss();
                    viewTBWC_CameraNotes.setTVCaption(val);
                });
            });

            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_manufacturer)).setTVCaption(device.realmGet$cameraInfo().realmGet$make());
            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_model)).setTVCaption(device.realmGet$cameraInfo().realmGet$model());
            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_firmware)).setTVCaption(device.realmGet$cameraInfo().realmGet$version());
            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_macAddress)).setTVCaption(device.realmGet$cameraInfo().realmGet$mac());
            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_ipAddress)).setTVCaption(device.realmGet$cameraInfo().realmGet$ipaddr());
            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_esn)).setTVCaption(device.realmGet$cameraInfo().realmGet$esn());
            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_guid)).setTVCaption(device.realmGet$cameraInfo().realmGet$uuid());
            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_defaultWebUsername)).setTVCaption(device.realmGet$cameraInfo().realmGet$admin_user());
            ((ViewTextButtonWithCaption) rootView.findViewById(R.id.fragment_settingscamera_camera_tbwc_defaultWebPassword)).setTVCaption(device.realmGet$cameraInfo().realmGet$admin_password());

        }
        finally
        {
            // Closing here is sound for the listeners above: they capture only views and the
            // timezone list, never Realm-managed objects.
            if (realm != null)
            {
                realm.close();
            }
        }


        // Skipped if any lookup above throws, because the exception leaves the method before this
        // call.
        onCreateViewPost();
        return (rootView);
    }





}
