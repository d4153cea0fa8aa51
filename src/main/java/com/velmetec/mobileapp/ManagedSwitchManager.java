/*
 * Keeps a local Realm copy of the managed switches in step with the list the server reports.
 * register() hands pollTask to PollService with a 45,000 ms value and keeps the returned id so
 * unregister() can remove the same poll later; each poll run calls fetchSwitches with no
 * callbacks. fetchSwitches requests the list and, on a background thread, applies it in one Realm
 * transaction. New switches are created, stored ones whose JSON text hash changed are
 * re-initialized, and stored ones the server no longer lists are deleted. Callers learn the
 * outcome through ListSwitchCallbacks.
 */
package com.velmetec.mobileapp;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ManagedSwitchManager {

    private static ManagedSwitchManager manager;
    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static ManagedSwitchManager get(){
        if(manager == null){
            manager = new ManagedSwitchManager();
        }

        return manager;
    }

    private Handler handler;
    private Runnable pollTask;
    private String uuid;

    public ManagedSwitchManager(){
        handler = new Handler(Looper.getMainLooper());
        // The poll task passes null callbacks, so refreshes it triggers report their outcome to no
        // one.
        pollTask = () -> {
            fetchSwitches(null);
        };
    }

    public void register() {
        // Each call overwrites uuid, so unregister() removes only the poll registered most
        // recently.
        uuid = PollService.get().registerLongPoll(45 * 1000L, "managed_switch_task", pollTask);
    }

    public void unregister(){
        // Depends on register() having run first, since it passes the stored uuid.
        PollService.get().removeLongPoll(uuid);
    }

    public void fetchSwitches(ListSwitchCallbacks callbacks){
        UtilHttpDevice.listSwitches(EagleEyeApplication.getGlobalContext(), new EagleEyeHttpResponseHandler(){
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray switches, String responseString) {
                // A response without a switch array goes down the failure path, so callers see
                // failure() rather than success().
                if(switches == null){
                    onFailure_EE(statusCode, headers, response, switches, responseString, null);
                    return;
                }

                // Realm writes run off the main thread; success() is therefore called on this
                // background thread, not the main thread.
                AsyncTask.execute(() -> {
                    // try-with-resources closes this Realm instance after the transaction commits.
                    try(Realm realm = Realm.getDefaultInstance()) {
                        realm.beginTransaction();

                        // Holds one guid per array index for the later in() filter; an index
                        // skipped as a non-object stays null.
                        String guids[] = new String[switches.length()];
                        for(int i=0; i<switches.length(); i++){
                            JSONObject sw = switches.optJSONObject(i);
                            if(sw == null){
                                continue;
                            }

                            String guid = EENManagedSwitch.getGUID(sw);

                            EENManagedSwitch s = EENManagedSwitch.get(guid, realm);
                            if(s == null){
                                // guid is the key given to createObject, and init then fills the
                                // new switch from its JSON.
                                realm.createObject(EENManagedSwitch.class, guid).init(sw, realm);
                            }
                            else {
                                // The whole JSON text's String hashCode is compared with the
                                // stored hash; if they are equal, the switch is taken as unchanged
                                // and init is skipped.
                                int hash = sw.toString().hashCode();
                                if (hash != s.realmGet$hash()){
                                    Log.d("SWITCH", "Reinitializing Switch: "+sw.toString());
                                    s.init(sw, realm);
                                }
                            }

                            guids[i] = guid;
                        }

                        // Drop stored switches that the server no longer reports
                        if(guids.length > 0) {
                            // Selects every stored switch whose guid is not in this response.
                            RealmResults<EENManagedSwitch> extraSwitches = realm.where(EENManagedSwitch.class).not().in("guid", guids).findAll();
                            for(EENManagedSwitch s : extraSwitches){
                                // Each switch's ports are deleted explicitly first, because
                                // deleting a Realm object does not also delete the objects it
                                // links to.
                                s.realmGet$ports().deleteAllFromRealm();
                            }
                            extraSwitches.deleteAllFromRealm();
                        }else{
                            // An empty server list removes every stored switch.
                            realm.where(EENManagedSwitch.class).findAll().deleteAllFromRealm();
                        }

                        // The commit happens before success() runs, so the callback sees the
                        // updated data.
                        realm.commitTransaction();
                    }

                    if(callbacks!=null){
                        callbacks.success();
                    }
                });
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject errorResponse, JSONArray switches, String responseString, Throwable e) {
                // Covers both failed requests and responses without a switch array.
                if(callbacks != null){
                    callbacks.failure();
                }
            }

            @Override
            public void onStart_EE() {

            }

            @Override
            public void onFinish_EE() {

            }
        });
    }

    /**
     * Implemented by callers of fetchSwitches to learn whether the switch list was refreshed.
     */
    public interface ListSwitchCallbacks{
        void success();
        void failure();
    }
}
