/*
 * Edits the motion-detection settings of one camera whose id arrives in the KEY_CAMERAID extra.
 * Five holder objects each drive a part of the screen and reach the activity, and one another,
 * only through the shared ActivityMotionSettingsHandler, which exposes views, strings, the camera
 * id and cross-holder actions such as enabling save or starting a region edit. onCreate fills the
 * holders from the cached device record when one exists, then always fetches the device and
 * refills them if its hash changed. Between onResume and onPause the activity is subscribed to
 * PollService, and each poll update fetches a new preview image for the camera image holder.
 * Saving gathers the request from the global options holder and posts it.
 */
package com.velmetec.mobileapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velmetec.mobileapp.activity.motionsettings.HolderMSCameraImage;
import com.velmetec.mobileapp.activity.motionsettings.HolderMSGlobalOptions;
import com.velmetec.mobileapp.activity.motionsettings.HolderMSModifyMotion;
import com.velmetec.mobileapp.activity.motionsettings.HolderMSOverallVisibility;
import com.velmetec.mobileapp.activity.motionsettings.HolderMSSaveAction;
import com.velmetec.mobileapp.enum_ee.http.E_Asset_AssetClass;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.models.EENSettings;
import com.velmetec.mobileapp.pocu.PoCuMotionRegion;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.eagleeye.UtilEECamera;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMotionSettings extends Activity_FragmentBase
{
    /**
     * Intent extra holding the camera id; onCreate reads it through getExtras(), so the starting
     * intent must carry extras.
     */
    public static final String KEY_CAMERAID = "KEY_CAMERAID";

    /**
     * All holders are created in onCreate; holderSaveAction must exist before onCreateOptionsMenu
     * hands it the save item.
     */
    HolderMSSaveAction holderSaveAction;
    HolderMSGlobalOptions holderGlobalOptions;
    HolderMSCameraImage holderCameraImage;
    HolderMSModifyMotion holderModifyMotion;
    HolderMSOverallVisibility holderOverallVisibility;

    /**
     * Set once in onCreate and read by the poll callback, save, onResume and the handler.
     */
    String cameraId;

    /**
     * One handler instance is shared by four holders.
     */
    ActivityMotionSettingsHandler activityHandler = new ActivityMotionSettingsHandler();
    /**
     * Registered with PollService only between onResume and onPause; each update asks for this
     * camera's timestamp and fetches the matching PRE asset image.
     */
    PollService.HttpPollCallback callback = new PollService.HttpPollCallback()
    {
        @SuppressWarnings("TryFinallyCanBeTryWithResources")
        @Override
        public void onData(JSONObject json)
        {
            final String timestamp = UtilEECamera.getTimestamp(json, ActivityMotionSettings.this.cameraId);

            boolean bWatcheyeSettingsEnabled = false;
            {
                // Opens and closes its own Realm instance because a Realm instance can be used
                // only on the thread that opened it.
                Realm realm = Realm.getDefaultInstance();
                try
                {
                    EENSettings settings = EENSettings.get(realm);
                    // The motion-box setting is passed to assetGet as its second argument.
                    bWatcheyeSettingsEnabled = settings.isLayoutMotionBoxesEnabled();
                }
                finally
                {
                    if (realm != null)
                    {
                        realm.close();
                    }
                }
            }

            UtilHttpAsset.assetGet(ActivityMotionSettings.this,
                                   bWatcheyeSettingsEnabled,
                                   ActivityMotionSettings.this.cameraId,
                                   timestamp,
                                   E_Asset_AssetClass.PRE,
                                   new okhttp3.Callback()
                                   {
                                       @Override
                                       public void onFailure(Call call, IOException e)
                                       {
                                       }

                                       @Override
                                       public void onResponse(Call call, Response response) throws IOException
                                       {
                                           if (response.body() == null)
                                           {
                                               return;
                                           }

                                           // Only 2xx responses deliver an image; any other code,
                                           // e.g. 404, just closes the body below.
                                           if ((response.code() >= 200) &&
                                               (response.code() < 300))
                                           {
                                               final byte[] assetData = response.body().bytes();
                                               final Header[] headers = UtilAsyncHttpClient.getHeaders(response);

                                               if (assetData == null)
                                               {
                                                   return;
                                               }

                                               // The image goes to the camera image holder together
                                               // with the timestamp it was requested for.
                                               holderCameraImage.assetGetOnSuccess(timestamp,
                                                                                   headers,
                                                                                   assetData);
                                           }
                                           // Reached on every path except a null body, which
                                           // leaves nothing to close.
                                           response.body().close();
                                       }
                                   });
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_motionsettings, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_motionsettings_save);
        // The holder keeps the save item so it can enable or disable it later.
        holderSaveAction.setMenuItem(menuItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_motionsettings_sandbox)
        {
            // The sandbox item is consumed without doing anything.
            return true;
        }

        switch (item.getItemId())
        {
        case R.id.menu_motionsettings_save:
            // Saves with a no-op success action; the save item's own state is updated inside save.
            save(() ->
                 {
                 });
            return true;

        case R.id.menu_motionsettings_createRegion:
            holderModifyMotion.createRegion();
            return true;

        case R.id.menu_motionsettings_editRegion:
            holderModifyMotion.editRegion();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the device update from four JSON objects filled by the global options holder and
     * posts it; runnableOnSuccess runs only after a successful post.
     */
    private void save(final Runnable runnableOnSuccess)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("id", this.cameraId);

            JSONObject settings = new JSONObject();
            JSONObject camera_settings_add = new JSONObject();
            JSONObject camera_settings_add_settings = new JSONObject();
            JSONObject camera_settings_delete = new JSONObject();

            holderGlobalOptions.updateRequestParams(json,
                                                    settings,
                                                    camera_settings_add,
                                                    camera_settings_add_settings,
                                                    camera_settings_delete);

            try
            {
                // The add-settings object is nested under camera_settings_add before that object
                // is turned into text; a failure here is only logged and the request is still
                // sent.
                camera_settings_add.put("settings", camera_settings_add_settings);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Nested objects are sent as JSON text rather than nested JSON, e.g. settings {"a":1}
            // becomes the string "{\"a\":1}".
            json.put("settings", settings.toString());
            json.put("camera_settings_add", camera_settings_add.toString());
            json.put("camera_settings_delete", camera_settings_delete.toString());

            String updatingSettings = getString(R.string.camerasettings_programmatic_updatingSettings);
            final ProgressDialog_EE pd = new ProgressDialog_EE(this, updatingSettings);
            pd.show();
            UtilHttpDevice.post(getApplicationContext(), json, new EagleEyeHttpResponseHandler()
            {
                @Override
                public void onStart_EE()
                {
                }

                @Override
                public void onSuccess_EE(int statusCode, Header[] responseHeaders, JSONObject responseJson, JSONArray responseArrayJson, String response)
                {
                    // On success the caller's action runs, a toast confirms, and save is disabled
                    // until a holder calls saveActionEnable again.
                    runnableOnSuccess.run();

                    UtilToast.showToast(ActivityMotionSettings.this, getString(R.string.camerasettings_programmatic_updatingSettingsSuccess));

                    holderSaveAction.disable();
                }

                @Override
                public void onFailure_EE(int statusCode, Header[] responseHeaders, JSONObject responseJson, JSONArray responseArrayJson, String response, Throwable exception)
                {
                    // A failure leaves the save item enabled so the user can retry.
                    UtilToast.showToast(ActivityMotionSettings.this, getString(R.string.camerasettings_programmatic_updatingSettingsFailure));
                }

                @Override
                public void onFinish_EE()
                {
                    // Runs after success or failure, so the dialog is always dismissed.
                    pd.dismiss();
                }
            });
        }
        catch (JSONException e)
        {
            // A JSONException from the outer puts aborts before the dialog is shown, so no request
            // is made.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        cameraId = getIntent().getExtras().getString(KEY_CAMERAID);

        // Declared final so the request callback below can read the values set inside the try
        // block.
        final boolean showProgress;
        final int hash;
        final ProgressDialog_EE pd;

        Realm realmDefaultInstance = Realm.getDefaultInstance();
        try
        {
            EENCamera camera = EENCamera.get(realmDefaultInstance, cameraId);
            // The title comes from the cached camera record.
            setTitle(camera.realmGet$name());

            holderSaveAction = new HolderMSSaveAction();

            holderGlobalOptions = new HolderMSGlobalOptions(activityHandler);
            holderCameraImage = new HolderMSCameraImage(activityHandler);
            holderModifyMotion = new HolderMSModifyMotion(activityHandler);
            holderOverallVisibility = new HolderMSOverallVisibility(activityHandler);

            final EENDevice device = EENDevice.get(cameraId, realmDefaultInstance);
            // With a cached device the holders are filled at once and no dialog is shown; without
            // one the dialog shows until the fetch ends.
            showProgress = device == null;

            // A missing device gives hash 0, which the fetch result is compared against.
            hash = device == null
                   ? 0
                   : device.realmGet$hash();

            pd = new ProgressDialog_EE(this, getString(R.string.motionsettings_programmatic_retrievingSettings));
            if (!showProgress)
            {
                holderGlobalOptions.update(device);
                holderCameraImage.update(device);
                holderModifyMotion.update(device);
            }
            else
            {
                pd.show();
            }
        }
        finally
        {
            if (realmDefaultInstance != null)
            {
                realmDefaultInstance.close();
            }
        }

        // The fetch always runs, whether or not a cached device was shown.
        UtilHttpDevice.get(getApplicationContext(),
                           cameraId,
                           new EagleEyeHttpResponseHandler()
                           {
                               @Override
                               public void onStart_EE()
                               {
                               }

                               @SuppressWarnings("TryFinallyCanBeTryWithResources")
                               @Override
                               public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray response_array, String response_string)
                               {
                                   // The dialog is dismissed only when onCreate showed it.
                                   if (showProgress)
                                   {
                                       pd.dismiss();
                                   }

                                   final String id = response.optString("id");

                                   Realm realm = Realm.getDefaultInstance();
                                   try
                                   {
                                       // Upserts the device: looks it up by the response id,
                                       // creates it if absent, fills it from the response and
                                       // commits.
                                       realm.beginTransaction();
                                       EENDevice device = EENDevice.get(id, realm);
                                       if (device == null)
                                       {
                                           device = realm.createObject(EENDevice.class, id);
                                       }

                                       device.init(response, realm);

                                       realm.commitTransaction();

                                       // Holders are refilled only when the hash changed, e.g.
                                       // cached 42 and fetched 42 skips the refill, while no cache
                                       // (0) and fetched 42 fills them.
                                       if (hash != device.realmGet$hash())
                                       {
                                           holderGlobalOptions.update(device);
                                           holderCameraImage.update(device);
                                           holderModifyMotion.update(device);
                                       }
                                   }
                                   finally
                                   {
                                       if (realm != null)
                                       {
                                           realm.close();
                                       }
                                   }
                               }

                               @Override
                               public void onFailure_EE(int statusCode,
                                                        Header[] headers,
                                                        JSONObject response,
                                                        JSONArray response_array,
                                                        String response_string,
                                                        Throwable throwable)
                               {
                                   // On failure the dialog closes and a toast appears; any cached
                                   // values already shown stay.
                                   if (showProgress)
                                   {
                                       pd.dismiss();
                                   }

                                   UtilToast.showToast(ActivityMotionSettings.this,
                                                       getString(R.string.motionsettings_programmatic_retrievingSettingsFailure));
                               }

                               @Override
                               public void onFinish_EE()
                               {
                               }
                           });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A one-element list with this camera's id is published after subscribing, for the user's
        // active account.
        ArrayList<String> idsCamera = new ArrayList<>();
        idsCamera.add(cameraId);
        PollService.get().subscribe(callback);

        Realm realmDefaultInstance = Realm.getDefaultInstance();
        try
        {
            String accountId = EENUser.get(realmDefaultInstance).realmGet$active_account_id();
            PollService.get().publishSubscription(idsCamera, accountId);
        }
        finally
        {
            if (realmDefaultInstance != null)
            {
                realmDefaultInstance.close();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unsubscribing stops image fetches while paused; onResume subscribes and publishes again.
        PollService.get().unsubscribe(callback);
    }

    @Override
    protected int getContentViewResourceId()
    {
        return R.layout.activity_motionsettings;
    }

    /**
     * Gives the holders access to the activity, its views and strings, and to the other holders'
     * actions.
     */
    public class ActivityMotionSettingsHandler
    {
        public FragmentActivity getActivity()
        {
            return ActivityMotionSettings.this;
        }

        public Context getContext()
        {
            // Returns the application context, not the activity.
            return getApplicationContext();
        }

        public View findViewById(int id)
        {
            return ActivityMotionSettings.this.findViewById(id);
        }

        public String getResourceString(int id)
        {
            return getString(id);
        }

        /**
         * Called by a holder once something changes, so the save item can be used.
         */
        public void saveActionEnable()
        {
            holderSaveAction.enable();
        }

        public String getCameraId()
        {
            return cameraId;
        }

        public PoCuMotionRegion modifyMotion_onCreateActionMode()
        {
            // A new region is created and the overall visibility controls are hidden while the
            // action mode is open; onDestroyActionMode shows them again.
            PoCuMotionRegion pocub = holderCameraImage.createRegion();
            holderOverallVisibility.hide();
            return pocub;
        }

        public void modifyMotion_onDestroyActionMode(PoCuMotionRegion pocub)
        {
            holderCameraImage.disableModifyPoints(pocub);
            holderOverallVisibility.show();
        }

        public void modifyMotion_CancelRegion(PoCuMotionRegion pocub)
        {
            // Cancelling removes the region that was being drawn.
            holderCameraImage.deleteRegion(pocub);
        }

        /**
         * A region created or edited is kept for the next save as it is drawn now.
         */
        public void modifyMotion_SaveRegion(PoCuMotionRegion pocub)
        {
            try
            {
                // If the region cannot be turned into JSON the error is only printed and the
                // region is not kept.
                holderGlobalOptions.saveRegion(pocub.id, holderCameraImage.getRegion(pocub));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        public void editRegionTakeRegionIdAndStartEditModeForCorrespondingRegion(String regionId)
        {
            // Starts edit mode on the camera image for the region with this id.
            holderCameraImage.editRegion(regionId);
        }
    }
}
