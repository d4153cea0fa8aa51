/*
 * Snapshots the camera fragment's enabled flag, name, timezone, notes, operating-hours object and
 * tags when built. updateRequestParams then compares the fragment's current values against that
 * snapshot and writes only the changed ones into the request JSON. Tags, name and timezone go into
 * body, the enabled flag into addedSettings and notes into settings, while the hours object writes
 * its own entries into added and deleted. saveComplete retakes the snapshot, tells the hours
 * object its save completed and copies the new name into the local Realm camera record.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.activity.saver.Saver_Base;
import com.velmetec.mobileapp.models.EENCamera;

import io.realm.Realm;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaverCSCamera extends Saver_Base<FragmentCSCamera> {
    ActivityCameraSettings.ActivityCameraSettingsHandler handler;
    boolean isCameraEnabledPrev;
    String namePrev;
    String timezonePrev;
    String notesPrev;
    /**
     * Compared by reference, so choosing a different hours object counts as a change even if its
     * schedule is the same.
     */
    EmpCSOpHours_Base empOperatingHoursPrev;
    List<String> tagsPrev;

    public SaverCSCamera(ActivityCameraSettings.ActivityCameraSettingsHandler handler, FragmentCSCamera frag) {
        super(handler);
        this.handler = handler;
        isCameraEnabledPrev = frag.isCameraEnabled();
        namePrev = frag.getName();
        timezonePrev = frag.getTimezone();
        notesPrev = frag.getNotes();
        empOperatingHoursPrev = frag.getEmpOperatingHours();
        tagsPrev = frag.getTags();
    }

    /**
     * Takes the snapshot again, so a later save sends only edits made after this one.
     */
    @Override
    public void saveComplete(FragmentCSCamera frag) {
        // Read first because the Realm lookup below is keyed by this id.
        String cameraId = frag.getActivityHandler().getCameraId();
        isCameraEnabledPrev = frag.isCameraEnabled();
        namePrev = frag.getName();
        timezonePrev = frag.getTimezone();
        notesPrev = frag.getNotes();
        empOperatingHoursPrev = frag.getEmpOperatingHours();
        // The hours object may be null; only a present one gets saveComplete.
        if (empOperatingHoursPrev != null) {
            empOperatingHoursPrev.saveComplete();
        }
        tagsPrev = frag.getTags();

        // Only the name is mirrored locally; the finally block closes the Realm instance even when
        // the lookup or write throws.
        Realm realm =  Realm.getDefaultInstance();
        try {
            EENCamera c = EENCamera.get(realm, cameraId);
            realm.beginTransaction();
            c.setName(namePrev);
            realm.commitTransaction();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void updateRequestParams(FragmentCSCamera frag, JSONObject body, JSONObject settings, JSONObject added, JSONObject addedSettings, JSONObject deleted) {
        // Get the values
        boolean isCameraEnabled = frag.isCameraEnabled();
        String name = frag.getName();
        String timezone = frag.getTimezone();
        String notes = frag.getNotes();
        EmpCSOpHours_Base empOperatingHours = frag.getEmpOperatingHours();
        List<String> tags = frag.getTags();

        // Is the tags array altered
        boolean isTagsChanged = tags.size() != tagsPrev.size();
        for (String t : tags) {
            if (!tagsPrev.contains(t)) {
                isTagsChanged = true;
                break;
            }
        }
        if (isTagsChanged) {
            // The full current list is sent, not just the added or removed tags.
            JSONArray jArrTags = new JSONArray();
            for (String t : tags) {
                jArrTags.put(t);
            }
            try {
                body.put("tags", jArrTags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Put the changed values
        if (isCameraEnabled != isCameraEnabledPrev) {
            try {
                // camera_on goes into addedSettings, not body.
                addedSettings.put("camera_on", isCameraEnabled);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Strings are compared by value, so retyping the same name sends nothing.
        if (!name.equals(namePrev)) {
            try {
                body.put("name", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!timezone.equals(timezonePrev)) {
            try {
                body.put("timezone", timezone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!notes.equals(notesPrev)) {
            try {
                // Notes go into settings, not body.
                settings.put("notes", notes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Another option, or a moved custom range, writes its own schedule.
        if (empOperatingHours != empOperatingHoursPrev ||
                empOperatingHours instanceof EmpCSOpHoursCustom && ((EmpCSOpHoursCustom) empOperatingHours).isUpdated) {
            empOperatingHours.updateRequestParams(added, deleted);
        }
    }
}
