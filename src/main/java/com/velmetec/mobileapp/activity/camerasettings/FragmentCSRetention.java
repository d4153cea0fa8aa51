/*
 * Lets the user pick a camera's retention period from a fixed set of day counts and holds the
 * chosen value for saving. onCreateView reads the device's "retention_days" range (min, max,
 * current value) from Realm. It builds parallel label and value lists for the choices that fall
 * inside that range and hands them to initializeTextButtonWithCaption, which wires a button to a
 * radio dialog followed by a warning dialog. Only confirming the warning changes retentionDays and
 * enables the activity's save action. getRetentionDays exposes the value, and a SaverCSRetention
 * is attached once the view is built.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustom;
import com.velmetec.mobileapp.view.dialog.DialogText;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;

public class FragmentCSRetention extends FragmentCS_Base {
    private static final String KEY_CAMERA_ID = "KEY_CAMERAID";

    /**
     * Empty until onCreateView reads the argument; initializeTextButtonWithCaption uses it to look
     * up the camera's permissions, so it must be set before that call.
     */
    String cameraId = "";
    /**
     * Starts as the device's current retention and changes only when the user confirms the warning
     * dialog.
     */
    int retentionDays;

    public static FragmentCSRetention newInstance(String cameraId) {
        FragmentCSRetention fragment = new FragmentCSRetention();
        Bundle args = new Bundle();
        args.putString(KEY_CAMERA_ID, cameraId);
        fragment.setArguments(args);
        return fragment;
    }

    public int getRetentionDays() {
        return retentionDays;
    }

    /**
     * Runs at the end of onCreateView, after retentionDays already holds the stored value.
     */
    public void onCreateViewPost() {
        setSaver(new SaverCSRetention(getActivityHandler(), this));
    }

    // Override Fragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camerasettings_retention, container, false);

        String dayLabel = getResourceString(R.string.camerasettings_programmatic_retention_retention_day);
        String yearLabel = getResourceString(R.string.camerasettings_programmatic_retention_retention_year);
        String yearsLabel = getResourceString(R.string.camerasettings_programmatic_retention_retention_years);
        String daysLabel = getResourceString(R.string.camerasettings_programmatic_retention_retention_days);

        // A missing argument yields an empty id rather than null.
        cameraId = getArguments().getString(KEY_CAMERA_ID, "");

        // Stays empty when the current value matches none of the offered choices, which leaves the
        // button caption blank.
        String selected = "";
        int min, max, v;
        try (Realm realm = Realm.getDefaultInstance()) {
            // min and max decide which choices are offered; v is the value in effect now.
            EENDevice.PojoActiveSettings_RangeInt rangeI = EENDevice.get(cameraId, realm).getPojoActiveSettings_RangeInt("retention_days");
            min = rangeI.min;
            max = rangeI.max;
            v = rangeI.v;

            retentionDays = v;
        }

        List<Integer> values = new ArrayList<Integer>();
        List<String> entries = new ArrayList<String>();
        // Each fixed choice is offered only if it lies within [min, max]. For example, min 7, max
        // 90 and v 30 give values 7, 14, 30, 60 and 90 with the 30 entry selected, while v 45
        // selects nothing.
        if(7 >= min && 7 <= max) {
            String label = "7 " + daysLabel;
            if (v == 7){
                selected = label;
            }
            values.add(7);
            entries.add(label);
        }
        if(14 >= min && 14 <= max) {
            String label = "14 " + daysLabel;
            if (v == 14){
                selected = label;
            }
            values.add(14);
            entries.add(label);
        }
        if(30 >= min && 30 <= max) {
            String label = "30 " + daysLabel;
            if (v == 30){
                selected = label;
            }
            values.add(30);
            entries.add(label);
        }
        if(60 >= min && 60 <= max) {
            String label = "60 " + daysLabel;
            if (v == 60){
                selected = label;
            }
            values.add(60);
            entries.add(label);
        }
        if(90 >= min && 90 <= max) {
            String label = "90 " + daysLabel;
            if (v == 90){
                selected = label;
            }
            values.add(90);
            entries.add(label);
        }
        if(180 >= min && 180 <= max) {
            String label = "180 " + daysLabel;
            if (v == 180){
                selected = label;
            }
            values.add(180);
            entries.add(label);
        }
        // 365 and 730 are labelled as one and two years instead of day counts, but the value kept
        // is still in days.
        if(365 >= min && 365 <= max) {
            String label = "1 " + yearLabel;
            if (v == 365){
                selected = label;
            }
            values.add(365);
            entries.add(label);
        }
        if(730 >= min && 730 <= max) {
            String label = "2 " + yearsLabel;
            if (v == 730){
                selected = label;
            }
            values.add(730);
            entries.add(label);
        }

        // entries and values are filled in step, so an entry's index in one list gives its day
        // count in the other.
        initializeTextButtonWithCaption(view, R.id.fragment_settingscamera_retention_tbwc_retention, selected, entries, values);

        onCreateViewPost();

        return view;
    }

    // Fragment_BasePageTitle Implementation

    @Override
    public CharSequence getPageTitle() {
        return getResourceString(R.string.camerasettings_pageTitle_retention);
    }

    /**
     * Initialize a ViewTextButtonWithCaption that lets the user pick one of the retention entries.
     * @param view
     * @param viewId
     */
    protected void initializeTextButtonWithCaption(View view, int viewId, String caption, List<String> entries, List<Integer> values) {
        // JUnit's assertEquals throws AssertionError on a size mismatch; the dialog's index is
        // later used to read values, so the lists must line up.
        Assert.assertEquals(entries.size(), values.size());
        ViewTextButtonWithCaption button = (ViewTextButtonWithCaption) view.findViewById(viewId);
        button.setTVCaption(caption);
        // Disabled by default; it becomes tappable only when both the signed-in user and the
        // camera's device permissions allow billing edits.
        button.setEnabled(false);
        try(Realm realm = Realm.getDefaultInstance()) {
            if(EENUser.get(realm).can_editBilling() &&
                    EENCamera.get(realm,cameraId).realmGet$device_permissions().can_editBilling()) {
                button.setEnabled(true);
            }
        }
        button.setOnClickListener(v -> {
            // Caption before the dialog opens, put back if the dialog is cancelled.
            String titleStr = button.getStringCaption();
            // The value held now, even when it is none of the entries and the caption is blank.
            int previousDays =  retentionDays;
            DialogRadioGroupCustom dialog = new DialogRadioGroupCustom(
                    getActivity(),
                    button.getStringLabel(),
                    entries,
                    titleStr);
            dialog.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener() {
                @Override
                public void onOk(int checkedId, final String radioButtonText) {

                    // checkedId is used as the position among entries, which maps directly to the
                    // same position in values.
                    int pickedDays = values.get(checkedId);
                    dialog.dismiss();
                    // Choosing the value already held closes the dialog with no warning and no
                    // change.
                    if(pickedDays == previousDays) {
                        return;
                    }
                    final DialogText text = new DialogText(
                            getActivity(),
                            getResourceString(R.string.camerasettings_programmatic_retention_warning));

                    // The two branches cover every remaining case, since equal values returned
                    // above.
                    if (pickedDays < previousDays) {
                        // Message about going down
                        text.setTVBody(getResourceString(R.string.camerasettings_programmatic_retention_warningTextReduction));
                    } else if (pickedDays > previousDays) {
                        // Message about going up
                        text.setTVBody(getResourceString(R.string.camerasettings_programmatic_retention_warningTextIncrease));
                    }

                    // Action listener
                    text.setDialogTextListener(new Runnable() {
                        @Override
                        public void run() {
                            // Only this confirmation updates the held value, turns on the save
                            // action and changes the caption.
                            retentionDays = pickedDays;
                            getActivityHandler().saveActionEnable();
                            button.setTVCaption(radioButtonText);
                            text.dismiss();
                        }
                    });

                    text.show();
                }

                @Override
                public void onOk_EmptyList() {

                }
            });

            // Listener for the back button
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A back press restores the caption shown before the dialog; retentionDays is
                    // left as it was.
                    button.setTVCaption(titleStr);
                }
            });

            dialog.show();
        });
    }
}
