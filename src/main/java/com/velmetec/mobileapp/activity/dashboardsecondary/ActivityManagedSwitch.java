/*
 * Shows one managed switch, chosen by the "ESN" extra, as a single-row list whose port toggles and
 * action-bar items send control requests for that switch. A port toggle goes through
 * _switchListener into controlSwitch, which disables the toggle while the HTTP request runs and
 * re-enables it when the request finishes. Power cycle sends a disable for all ports and, once
 * that succeeds, an enable for them. Reboot marks all ports disabled in Realm, sends "reboot", and
 * marks them enabled again on a 2xx reply. _realm is opened in onCreate and closed in onDestroy,
 * and the listeners read the switch through it while the activity lives.
 */
package com.velmetec.mobileapp.activity.dashboardsecondary;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.velmetec.mobileapp.Activity_Base;
import com.velmetec.mobileapp.ManagedSwitchManager;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterListText;
import com.velmetec.mobileapp.adapter.miscellaneous.AdapterListDashboardSecondary;
import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.models.EENManagedSwitchPort;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityManagedSwitch extends Activity_Base
{
    /**
     * Realm instance owned by this activity from onCreate to onDestroy; it stays null when
     * onCreate ends early for a missing identifier.
     */
    private Realm _realm;
    /**
     * Identifier from the "ESN" extra, used as the "guid" key in every lookup of the switch
     * record.
     */
    private String _guid;
    private AdapterListDashboardSecondary _adapter;
    /**
     * Switch record read once in onCreate; the menu actions act on this object.
     */
    private EENManagedSwitch _managedSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        _guid = extras.getString("ESN");
        // An empty or missing identifier ends the activity before Realm is opened, which is why
        // onDestroy checks _realm for null.
        if(TextUtils.isEmpty(_guid))
        {
            finish();
            return;
        }

        _realm = Realm.getDefaultInstance();

        ListView pslv = findViewById(R.id.dashboardsecondary_pslv_cameras);

        // The adapter takes a list of switch identifiers; holding only this one makes the list
        // show a single switch.
        List<String> switchGuids = new ArrayList<>();
        // This can be null if no stored switch has this guid. The menu actions then do nothing.
        _managedSwitch = _realm.where(EENManagedSwitch.class).equalTo("guid", _guid).findFirst();
        switchGuids.add(_guid);

        // Passing _switchListener to the adapter routes the port toggles it builds into
        // controlSwitch.
        _adapter = new AdapterListDashboardSecondary(getApplicationContext(), _realm, switchGuids, this._switchListener);
        pslv.setAdapter(_adapter);
        // A row tap builds a popup with one delete option, anchored at the tapped row.
        pslv.setOnItemClickListener((parent, view, position, id) ->
        {
            List<String> optionTexts = new ArrayList<>();
            {
                optionTexts.add(getString(R.string.users_programmatic_delete));
            }

            AdapterListText adapter = new AdapterListText(getApplicationContext(), optionTexts);

            ListPopupWindow popup = new ListPopupWindow(this);
            popup.setAdapter(adapter);
            popup.setAnchorView(view);
            popup.setModal(true);

            // 175 dp converted to pixels so the popup has the same physical width on every screen
            // density.
            int width = UtilScreen.convertDpToPx(getApplicationContext(), 175);
            popup.setWidth(width);
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Closes the instance opened in onCreate, if it was (not without an identifier). Realm
        // objects read through it, including _managedSwitch, cannot be used after this.
        if(_realm != null)
            _realm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_managedswitch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if(_managedSwitch == null)
            return super.onOptionsItemSelected(item);
        // Power cycle is two requests in order: disable every port, and only after a 2xx reply
        // enable the ports again. On failure the ports stay disabled.
        if(item.getItemId() == R.id.power_cycle)
            controlSwitch(null, false, _managedSwitch, _managedSwitch.realmGet$ports(), new ManagedSwitchManager.ListSwitchCallbacks()
            {
                @Override
                public void success()
                {
                    // Read through an instance of its own: the reply may come after onDestroy
                    // closed _realm, and the ports must still be enabled again.
                    try(Realm realm = Realm.getDefaultInstance())
                    {
                        EENManagedSwitch managedSwitch = realm.where(EENManagedSwitch.class).equalTo("guid", _guid).findFirst();
                        // No toggle and no callbacks are passed, so the enable result is not
                        // reported anywhere.
                        controlSwitch(null, true, managedSwitch, managedSwitch.realmGet$ports(), null);
                    }
                }

                @Override
                public void failure()
                {

                }
            });
        else if(item.getItemId() == R.id.reboot)
        {
            // Ports are marked disabled locally before the request, so notifyDataSetChanged shows
            // the change at once.
            _realm.executeTransaction(realm ->
            {
                for(EENManagedSwitchPort eenManagedSwitchPort : _managedSwitch.realmGet$ports())
                    eenManagedSwitchPort.realmSet$enabled(false);
            });
            _adapter.notifyDataSetChanged();

            // Unlike the enable and disable calls, which name ports, reboot is sent with an empty
            // port list.
            UtilHttpDevice.controlSwitch(getApplicationContext(), _managedSwitch, new ArrayList<>(), "reboot", new EagleEyeHttpResponseHandler()
            {
                @Override
                public void onSuccess_EE(int code, Header[] headers, JSONObject jsonObject, JSONArray jsonArray, String responseString)
                {
                    // A non-2xx code arriving in the success callback is ignored, the same as a
                    // failure; so is a reply after onDestroy closed the Realm.
                    if(code < 200 || code > 299 || _realm.isClosed())
                        return;

                    // On a 2xx reply every port is marked enabled again and the list refreshed;
                    // otherwise the ports stay marked disabled.
                    _realm.executeTransaction(realm ->
                    {
                        for(EENManagedSwitchPort eenManagedSwitchPort : _managedSwitch.realmGet$ports())
                            eenManagedSwitchPort.realmSet$enabled(true);
                    });
                    _adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure_EE(int code, Header[] headers, JSONObject jsonObject, JSONArray jsonArray, String responseString, Throwable throwable)
                {

                }

                @Override
                public void onFinish_EE()
                {

                }

                @Override
                public void onStart_EE()
                {

                }
            });
        }

        // Both handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * While true, the next onCheckedChanged call is swallowed and the flag is cleared, so one
     * setting covers exactly one change.
     */
    private boolean _ignoreChange = false;
    private CompoundButton.OnCheckedChangeListener _switchListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            /*
                Annoying: when updating the status programmatically via setChecked, the handler is still run.
                This boolean helps with this issue.
             */
            if(_ignoreChange)
            {
                _ignoreChange = false;
                return;
            }

            // The switch is read again from _realm on each toggle rather than taken from
            // _managedSwitch.
            EENManagedSwitch managedSwitch = _realm.where(EENManagedSwitch.class).equalTo("guid", _guid).findFirst();

            // The tag's second element is a zero-based index and getPort takes a number one
            // higher; index 0 asks for port 1.
            Pair<String, Integer> tag = (Pair<String, Integer>) compoundButton.getTag();
            EENManagedSwitchPort managedSwitchPort = managedSwitch.getPort(tag.second + 1, _realm);
            // With no matching port no request is sent, and the toggle keeps the state the user
            // set.
            if(managedSwitchPort == null)
                return;

            Log.v("SWITCH", "CurrentState: " + isChecked + "\nObject:" + managedSwitchPort.realmGet$cameraESN());
            // Only the toggled port is sent, as "enable" when checked and "disable" otherwise.
            // Both callbacks are empty, so on failure the toggle is not reset.
            controlSwitch(compoundButton, isChecked, managedSwitch, Collections.singletonList(managedSwitchPort), new ManagedSwitchManager.ListSwitchCallbacks()
            {
                @Override
                public void success()
                {
                    //nothing
                }

                @Override
                public void failure()
                {
                    //nothing
                }
            });
        }
    };

    /**
     * Sends "enable" or "disable" for the given ports. The optional compoundButton is disabled for
     * the duration of the request, and callbacks may be null.
     */
    private void controlSwitch(final CompoundButton compoundButton, final boolean enable, final EENManagedSwitch managedSwitch, List<EENManagedSwitchPort> portList, ManagedSwitchManager.ListSwitchCallbacks callbacks)
    {
        if(compoundButton != null)
            compoundButton.setEnabled(false);

        UtilHttpDevice.controlSwitch(getApplicationContext(), managedSwitch, portList, enable ? "enable" : "disable", new EagleEyeHttpResponseHandler()
        {
            @Override
            public void onSuccess_EE(int code, Header[] headers, JSONObject jsonObject, JSONArray jsonArray, String responseString)
            {
                // A non-2xx code in the success callback goes through failure(), so
                // callbacks.success runs only for codes 200 to 299.
                if(code < 200 || code > 299)
                    failure();
                else if(callbacks != null)
                    callbacks.success();
            }

            @Override
            public void onFailure_EE(int code, Header[] headers, JSONObject jsonObject, JSONArray jsonArray, String responseString, Throwable throwable)
            {
                failure();
            }

            // Shared path for both kinds of failure; this is a helper of the handler, not an
            // override.
            public void failure()
            {
                if(callbacks != null)
                    callbacks.failure();
            }

            @Override
            public void onFinish_EE()
            {
                // Re-enables the toggle that was disabled when the request was sent.
                if(compoundButton != null)
                    compoundButton.setEnabled(true);
            }

            @Override
            public void onStart_EE()
            {

            }
        });
    }

    @Override
    protected int getContentViewResourceId()
    {
        // Layout shared with the other secondary dashboard screens; it holds the list view looked
        // up in onCreate.
        return R.layout.activity_dashboardsecondary;
    }
}
