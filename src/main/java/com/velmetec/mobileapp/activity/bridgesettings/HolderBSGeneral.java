/*
 * Backs the general section of the bridge settings screen. It fills the name and time zone rows
 * from the locally stored bridge, fills the UPnP row from device settings, and turns taps on those
 * rows into edit dialogs. Each accepted dialog only caches the new value, raises that field's flag
 * and enables the save action; nothing is stored yet. When saving, updatePostParams copies the
 * flagged values into the request JSON. updateAndReset then writes name and time zone to Realm and
 * clears every flag, so the request must be built before the reset. The metrics row opens a
 * separate activity for the bridge.
 */
package com.velmetec.mobileapp.activity.bridgesettings;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import com.velmetec.mobileapp.ActivityBridgeMetric;
import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.eagleeye.UtilEETimezone;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustom;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustomBoolean;
import com.velmetec.mobileapp.view.dialog.DialogRadioGroupCustomListView;

import io.realm.Realm;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HolderBSGeneral extends HolderBS_Base
{
    /**
     * Shared settings-screen handler, used for view lookups, the hosting activity, resource
     * strings, the title and enabling save; the same object is also passed to the base class.
     */
    ActivityBridgeSettings.Handler handler;

    /**
     * cache, until SAVE
     */
    boolean                     isUpdatedName;
    /**
     * Raised only by the time zone dialog; updateAndReset writes the cached zone to Realm only
     * while it is set.
     */
    boolean                     isUpdatedTimeZone;
    /**
     * Raised only by the UPnP dialog; it adds an entry to the request body, but updateAndReset
     * stores no UPnP value in Realm and only lowers this flag.
     */
    boolean                     isUpdatedUpnpEnabled;

    /**
     *  cache, after SAVE POST success, this gets replaced with local db
     */
    String                      newBridgeName = "";
    /**
     * Holds the zone string exactly as picked from the UtilEETimezone list; the empty default is
     * never sent, because the flag guards every use.
     */
    String                      newTimeZone = "";
    /**
     * Holds "1" or "0", derived from the dialog's index rather than from its displayed text.
     */
    String                      newUpnpEnabled = "";

    public HolderBSGeneral(ActivityBridgeSettings.Handler handler)
    {
        super(handler);
        this.handler = handler;

        final String bridgeId = handler.getBridgeId();

        // try-with-resources closes this Realm when the constructor ends, so the managed bridge
        // can be read only inside the block; the init methods read its name, time zone and id at
        // once instead of keeping the object for later clicks.
        try (Realm realm = Realm.getDefaultInstance())
        {
            EENBridge bridge = EENBridge.get(bridgeId, realm);
            initGeneralName(bridge);
            initTimeZone(bridge);
            initViewMetrics(bridge);
        }
    }


    private void initViewMetrics(EENBridge bridge)
    {
        ViewTextButtonWithCaption viewTextButtonWithCaption = handler.findViewById(R.id.view_metrics_button);
        // Copied to a final String now because the click lambda runs after the constructor's Realm
        // has closed, when the bridge object can no longer be read.
        final String bridgeId = bridge.realmGet$id();

        viewTextButtonWithCaption.setTVCaption(handler.getActivity().getString(R.string.bridge_settings_description));
        viewTextButtonWithCaption.setOnClickListener(view ->
                                                     {
                                                         Activity activity = handler.getActivity();
                                                         Intent i = new Intent(activity, ActivityBridgeMetric.class);
                                                         i.putExtra(ActivityBridgeMetric.KEY_BRIDGE_ID, bridgeId);
                                                         activity.startActivity(i);
                                                     });
    }


    private void initGeneralName(EENBridge bridge)
    {
        final ViewTextButtonWithCaption viewTextButtonWithCaption =
              handler.findViewById(R.id.activity_bridgesettings_general_tbwc_name);

        // The caption doubles as the current value: later taps read it back as the dialog's
        // starting text, so a name that was edited but not saved is what the next dialog shows.
        viewTextButtonWithCaption.setTVCaption(bridge.realmGet$name());

        viewTextButtonWithCaption.setOnClickListener(v ->
                                                     {
                                                         final String originalValue = viewTextButtonWithCaption.getStringCaption();

                                                         DialogEditText diag = new DialogEditText(handler.getActivity(),
                                                                                          viewTextButtonWithCaption.getStringLabel(),
                                                                                          InputType.TYPE_CLASS_TEXT,
                                                                                          originalValue);
                                                         diag.show();

                                                         // Registered after show(); it runs on confirm with
                                                         // the typed text, which is accepted as is, with no
                                                         // check for empty or repeated names.
                                                         diag.setDialogEditTextListener(newName ->
                                                                {
                                                                    diag.dismiss();

                                                                    // set cache, sans actual update to db
                                                                    isUpdatedName = true;
                                                                    newBridgeName = newName;
                                                                    handler.saveActionEnable();
                                                                    viewTextButtonWithCaption.setTVCaption(newName);
                                                                    // The screen title follows the new name at once,
                                                                    // before anything is saved.
                                                                    handler.setTitle(newName);
                                                                });

                                                     });
    }


    private void initTimeZone(EENBridge bridge)
    {
        final String theTimezone = bridge.realmGet$timezone();
        final ViewTextButtonWithCaption viewTextButtonWithCaption = handler.findViewById(R.id.activity_bridgesettings_general_tbwc_timezone);
        // The full list of choices is loaded once per init, not on each tap, and reused by every
        // dialog this row opens.
        final List<String> thesetimezones = UtilEETimezone.getTimeZones();
        viewTextButtonWithCaption.setTVCaption(theTimezone);

        viewTextButtonWithCaption.setOnClickListener(v ->
                                                     {
                                                         // The caption shown at tap time is passed as the
                                                         // dialog's current value, so an unsaved pick from an
                                                         // earlier dialog is what the next one starts from.
                                                         final String content = viewTextButtonWithCaption.getStringCaption();

                                                         final DialogRadioGroupCustom diag = new DialogRadioGroupCustomListView(handler.getActivity(),
                                                                                                                               viewTextButtonWithCaption.getStringLabel(),
                                                                                                                               thesetimezones,
                                                                                                                               content);

                                                         diag.setBackgroundTranslucency(false);

                                                         diag.show();
                                                         diag.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener()
                                                         {
                                                             @Override
                                                             public void onOk(int index, String newTimezone)
                                                             {
                                                                 diag.dismiss();

                                                                 // set cache, sans actual update to db
                                                                 isUpdatedTimeZone = true;
                                                                 newTimeZone = newTimezone;
                                                                 handler.saveActionEnable();
                                                                 viewTextButtonWithCaption.setTVCaption(newTimezone);
                                                             }


                                                             // An empty-list confirmation changes nothing here
                                                             // and does not dismiss the dialog.
                                                             @Override
                                                             public void onOk_EmptyList()
                                                             {

                                                             }
                                                         });
                                                     });

    }


    /**
     * Each call re-reads upnp_enable and replaces this row's click listener. Unlike the name and
     * time zone rows, this row is filled from EENDevice settings rather than from the bridge
     * record.
     */
    public void update(EENDevice device)
    {
        ViewTextButtonWithCaption viewTextButtonWithCaption =
              handler.findViewById(R.id.activity_bridgesettings_general_tbwc_upnpEnabled);

        // default off
        EENDevice.PojoActiveSettings_RangeInt upnpEnable = device.getPojoActiveSettings_RangeInt("upnp_enable");
        // False is the fallback: a missing upnp_enable entry or any value other than 1 shows the
        // false string, and only v == 1 shows true; for example v = 0 and v = 2 both display
        // false.
        String boolText = handler.getResourceString(R.string.global_false);
        if (upnpEnable != null && upnpEnable.v == 1)
        {
            boolText = handler.getResourceString(R.string.global_true);
        }
        viewTextButtonWithCaption.setTVCaption(boolText);

        viewTextButtonWithCaption.setOnClickListener(v ->
                                                     {
                                                         final String title = viewTextButtonWithCaption.getStringLabel();
                                                         // The displayed true/false text is handed to the
                                                         // boolean dialog as its current value.
                                                         String originalValue = viewTextButtonWithCaption.getStringCaption();

                                                         final DialogRadioGroupCustomBoolean diag =
                                                               new DialogRadioGroupCustomBoolean(handler.getActivity(), title, originalValue);

                                                         diag.show();
                                                         diag.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener()
                                                         {
                                                             @Override
                                                             public void onOk(int index, String newDisplay)
                                                             {
                                                                 diag.dismiss();

                                                                 // Index 0 maps to "1" and every other index to "0",
                                                                 // so the dialog's first option counts as enabled;
                                                                 // for example, picking index 1 caches "0".
                                                                 String newValue = index == 0 ? "1" : "0";

                                                                 // set cache, sans actual update to db
                                                                 isUpdatedUpnpEnabled = true;
                                                                 newUpnpEnabled = newValue;
                                                                 handler.saveActionEnable();
                                                                 // The caption shows the dialog's display text, while
                                                                 // the cache holds the numeric string that goes into
                                                                 // the request body.
                                                                 viewTextButtonWithCaption.setTVCaption(newDisplay);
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
     * Name and time zone go into postParams, and UPnP goes into the "settings" object inside body
     * (made when body holds none yet). Flags are not cleared here, so a second call adds the same
     * values again.
     */
    public void updatePostParams(JSONObject postParams, JSONObject body) throws JSONException
    {
        // Name and time zone are top-level request parameters; each is added only while its flag
        // is raised, so untouched fields are left out entirely.
        if (isUpdatedName)
        {
            postParams.put("name", newBridgeName);
        }

        if (isUpdatedTimeZone)
        {
            postParams.put("timezone", newTimeZone);
        }

        if (isUpdatedUpnpEnabled)
        {
            // An existing settings object is reused, so entries already in it stay; if "settings"
            // exists but is not a JSON object, optJSONObject yields null and the UPnP value is
            // skipped.
            JSONObject settings = body.has("settings") ? body.optJSONObject("settings") : new JSONObject();
            if (settings != null)
            {
                try
                {
                    settings.put("upnp_enable", newUpnpEnabled);
                    // Needed when the object was just created; for an existing one it puts back
                    // the same instance.
                    body.put("settings", settings);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes name and time zone into the local bridge record in one Realm transaction, then clears
     * all three flags; the cached strings stay in place and are ignored until a flag is raised
     * again.
     */
    public void updateAndReset()
    {
        boolean anyUpdate = false;
        
        try (Realm realm = Realm.getDefaultInstance())
        {
            EENBridge bridge = EENBridge.get(handler.getBridgeId(), realm);
            // The transaction opens before it is known whether anything changed; it is committed
            // only if a field was set and cancelled otherwise, so it is always closed before the
            // Realm instance is.
            realm.beginTransaction();

            if (isUpdatedName)
            {
                anyUpdate = true;
                bridge.realmSet$name(newBridgeName);
            }

            if (isUpdatedTimeZone)
            {
                anyUpdate = true;
                bridge.realmSet$timezone(newTimeZone);
            }

            if (anyUpdate)
            {
                realm.commitTransaction();
            }
            else
            {
                realm.cancelTransaction();
            }
        }

        // Flags are cleared after the try block whether or not anything was written, so a later
        // updatePostParams adds nothing until the user edits again.
        isUpdatedName = false;
        isUpdatedTimeZone = false;
        isUpdatedUpnpEnabled = false;
    }
}
