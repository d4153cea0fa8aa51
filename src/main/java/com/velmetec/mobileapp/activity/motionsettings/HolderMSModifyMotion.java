/*
 * Runs at most one action mode at a time, tracked in _actionMode, either to draw a new motion
 * region or to move the points of an existing one. update fills the list of the device's regions
 * from its user settings. createRegion starts ActionModeCreate, and editRegion picks a region
 * through a dialog and starts ActionModeEdit. Each mode hands its region to the handler as it
 * starts and again as it ends, then reports the edit through saveActionEnable. Regions kept by a
 * create mode go into _createdRegions, which update never clears, so they stay on offer for
 * editing after the device is shown again.
 */
package com.velmetec.mobileapp.activity.motionsettings;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.velmetec.mobileapp.ActivityMotionSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.pocu.PoCuMotionRegion;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustom;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustomListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Creating and editing regions, each in an action mode. Creating draws a new region whose points
 * can be moved; the mode's cancel item deletes it, its save item or Done keeps it. Editing offers
 * the regions by name, makes the chosen one's points movable until Done.
 */
public class HolderMSModifyMotion
{
    protected final String TAG = getClass().getSimpleName();

    ActivityMotionSettings.ActivityMotionSettingsHandler _handler;

    /**
     * The regions that can be edited: the device's (see HolderMSCameraImage), then those created
     * here.
     */
    List<PoCuMotionRegion> _deviceRegions = new ArrayList<>();
    /**
     * Filled only by a create mode that ends without cancel; nothing here removes from it.
     */
    List<PoCuMotionRegion> _createdRegions = new ArrayList<>();

    /**
     * The mode running, or null; one at a time.
     */
    ActionMode _actionMode;

    public HolderMSModifyMotion(ActivityMotionSettings.ActivityMotionSettingsHandler handler)
    {
        _handler = handler;
    }

    public void update(EENDevice device)
    {
        // Cleared first so a repeated update does not list a device region twice.
        _deviceRegions.clear();

        JSONObject joRegions = device.getJoUserSettings().optJSONObject(HolderMSCameraImage.KEY_MOTION_REGIONS);
        // With no regions object the iterator is null and the loop runs zero times. An entry that
        // is not an object, or that lacks "points", is skipped, and a missing "name" becomes null,
        // which editRegion replaces with a numbered label.
        for (Iterator<String> ids = joRegions == null ? null : joRegions.keys(); ids != null && ids.hasNext(); )
        {
            String id = ids.next();
            JSONObject joRegion = joRegions.optJSONObject(id);
            if (joRegion != null && joRegion.has("points"))
            {
                _deviceRegions.add(new PoCuMotionRegion(id, joRegion.optString("name", null)));
            }
        }
    }

    public void createRegion()
    {
        // A call while a mode runs is ignored rather than starting a second mode over it.
        if (_actionMode != null)
        {
            return;
        }
        _actionMode = _handler.getActivity().startActionMode(new ActionModeCreate());
    }

    /**
     * Asks which region to edit, then edits it; with no region only says so.
     */
    public void editRegion()
    {
        if (_actionMode != null)
        {
            return;
        }

        // A fresh copy, device regions first, so the index the dialog returns still maps to the
        // same region even if update changes _deviceRegions while the dialog is open.
        final List<PoCuMotionRegion> regions = new ArrayList<>(_deviceRegions);
        regions.addAll(_createdRegions);
        if (regions.isEmpty())
        {
            UtilToast.showToast(_handler.getActivity(), _handler.getResourceString(R.string.motionsettings_programmatic_noRegions));
            return;
        }

        // Labels are built in the same order as regions, one per region. An unnamed region is
        // numbered by its 1-based place in the combined list: for a named device region followed
        // by an unnamed created one, the second label is the format string applied to 2.
        List<String> labels = new ArrayList<>();
        for (PoCuMotionRegion region : regions)
        {
            labels.add(region.name != null
                       ? region.name
                       : String.format(_handler.getResourceString(R.string.motionsettings_programmatic_regionN), labels.size() + 1));
        }

        // The list is known to be non-empty here, so the first label can be the preselected one.
        final DialogRadioGroupCustom diag = new DialogRadioGroupCustomListView(_handler.getActivity(),
                                                                                _handler.getResourceString(R.string.motionsettings_programmatic_editRegion),
                                                                                labels,
                                                                                labels.get(0));
        diag.show();
        diag.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener()
        {
            @Override
            public void onOk(int index, String value)
            {
                diag.dismiss();
                // value is the chosen label and becomes the mode's title.
                _actionMode = _handler.getActivity().startActionMode(new ActionModeEdit(regions.get(index), value));
            }

            @Override
            public void onOk_EmptyList()
            {
                diag.dismiss();
            }
        });
    }

    /**
     * A new region from start to end of the mode.
     */
    private class ActionModeCreate implements ActionMode.Callback
    {
        /**
         * Set in onCreateActionMode and read in onDestroyActionMode; _isCancelled stays false
         * unless the cancel item was clicked.
         */
        PoCuMotionRegion _region;
        boolean          _isCancelled;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            _region = _handler.modifyMotion_onCreateActionMode();
            mode.setTitle(_handler.getResourceString(R.string.motionsettings_programmatic_newRegion));
            mode.getMenuInflater().inflate(R.menu.menu_motionsettings_modify, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch (item.getItemId())
            {
            case R.id.menu_motionsettings_modify_cancel:
                // The flag is set before finish because onDestroyActionMode reads it.
                _isCancelled = true;
                mode.finish();
                return true;

            case R.id.menu_motionsettings_modify_save:
                mode.finish();
                return true;
            }
            return false;
        }

        /**
         * Points are fixed before a cancelled region is deleted, as the region must still be
         * drawn to reach them.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Cleared first, so createRegion or editRegion can start a new mode from here on.
            _actionMode = null;
            _handler.modifyMotion_onDestroyActionMode(_region);

            if (_isCancelled)
            {
                _handler.modifyMotion_CancelRegion(_region);
            }
            else
            {
                _handler.modifyMotion_SaveRegion(_region);
                // Only a kept region joins the editable list, and saveActionEnable marks the
                // screen as having an unsaved change.
                _createdRegions.add(_region);
                _handler.saveActionEnable();
            }
        }
    }

    /**
     * An existing region whose points can be moved until the mode ends.
     */
    private class ActionModeEdit implements ActionMode.Callback
    {
        final PoCuMotionRegion _region;
        final String           _label;

        ActionModeEdit(PoCuMotionRegion region, String label)
        {
            _region = region;
            _label = label;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // The handler is given the region's id to make its points movable; this mode inflates
            // no menu items, and the chosen label is its title.
            _handler.editRegionTakeRegionIdAndStartEditModeForCorrespondingRegion(_region.id);
            mode.setTitle(_label);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            _actionMode = null;
            _handler.modifyMotion_onDestroyActionMode(_region);
            // Every edit mode ends in a save and enables the save item, whether or not a point was
            // moved; this mode has no cancel.
            _handler.modifyMotion_SaveRegion(_region);
            _handler.saveActionEnable();
        }
    }
}
