package com.velmetec.mobileapp.activity.bridgesettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bandwidth section of the bridge settings screen: a spinner choosing the bridge's scheduled
 * background bandwidth cap. Entry 0 is no schedule; entries 1 to 3 are the work-hours, non-work-hours
 * and custom options, each of which draws its own rows and writes its own schedule. The option
 * employees select their entry themselves in init, so the order here must match theirs.
 */
public class HolderBSBandwidth extends HolderBS_Base
{
    /**
     * The "when" of a stored schedule for entries 1 to 3, in spinner order.
     */
    private static final List<String> WHEN = Arrays.asList("work", "nonwork", "custom");

    ActivityBridgeSettings.Handler handler;

    Spinner                     _spinner;
    List<EmpBSBandwidth_Base>   _options = new ArrayList<>();

    /**
     * The entry shown. A spinner callback for it, such as the one that follows setSelection, is not
     * an edit.
     */
    int                         _selectedIndex;

    /**
     * cache, until SAVE: no schedule was chosen, so the stored one is deleted
     */
    boolean                     isUpdatedNone;

    public HolderBSBandwidth(final ActivityBridgeSettings.Handler handler)
    {
        super(handler);
        this.handler = handler;

        _options.add(new EmpBSBandwidthWork(handler));
        _options.add(new EmpBSBandwidthNonWork(handler));
        _options.add(new EmpBSBandwidthCustom(handler));

        List<String> labels = new ArrayList<>();
        labels.add(handler.getResourceString(R.string.bridgesettings_programmatic_none));
        for (EmpBSBandwidth_Base option : _options)
        {
            labels.add(option.getLabel());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(handler.getActivity(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        _spinner = handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_spinner);
        _spinner.setAdapter(adapter);
        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == _selectedIndex)
                {
                    return;
                }
                _selectedIndex = position;

                if (position == 0)
                {
                    // set cache, sans actual update to db
                    isUpdatedNone = true;
                    handler.saveActionEnable();
                    updateUINone();
                }
                else
                {
                    isUpdatedNone = false;
                    _options.get(position - 1).onItemSelected();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        updateUINone();
    }

    /**
     * Shows the device's schedules.bandwidth_background: its "when" picks the entry, whose option
     * reads the rest. No schedule, or an unknown "when", shows entry 0.
     */
    @Override
    public void update(EENDevice device)
    {
        JSONObject schedules = device.getJoUserSettings().optJSONObject("schedules");
        JSONObject schedule = schedules == null ? null : schedules.optJSONObject("bandwidth_background");
        String when = schedule == null ? "" : schedule.optString("when");

        _selectedIndex = WHEN.indexOf(when) + 1;
        if (_selectedIndex == 0)
        {
            _spinner.setSelection(0);
            updateUINone();
        }
        else
        {
            _options.get(_selectedIndex - 1).init(device);
        }
    }

    /**
     * Only the chosen entry writes. An option writes its schedule under "schedules" in add, and its
     * active settings into add's "settings", which is put only when something was written there.
     * No schedule deletes schedules.bandwidth_background.
     */
    public void updatePostParams(JSONObject add, JSONObject delete) throws JSONException
    {
        if (_selectedIndex == 0)
        {
            if (isUpdatedNone)
            {
                JSONObject schedules = new JSONObject();
                schedules.put("bandwidth_background", new JSONObject());
                delete.put("schedules", schedules);
            }
            return;
        }

        JSONObject settings = add.optJSONObject("settings");
        if (settings == null)
        {
            settings = new JSONObject();
        }
        _options.get(_selectedIndex - 1).updatePostParams(add, settings);
        if (settings.length() > 0)
        {
            add.put("settings", settings);
        }
    }

    /**
     * Runs after a successful save: every option forgets its edits.
     */
    public void updateAndReset()
    {
        isUpdatedNone = false;
        for (EmpBSBandwidth_Base option : _options)
        {
            option.updateAndReset();
        }
    }

    private void updateUINone()
    {
        handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_tbwc).setVisibility(View.GONE);
        handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_rangeseekbarcontainer).setVisibility(View.GONE);
        handler.findViewById(R.id.activity_bridgesettings_general_scheduledTransmitBandwidth_view_fillerspace).setVisibility(View.VISIBLE);
    }
}
