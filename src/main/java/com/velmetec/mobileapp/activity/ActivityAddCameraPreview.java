/*
 * Shows a newly added camera so the user can edit its name, credentials and tags through a list
 * adapter, while a live preview loads. It subscribes to the poll service for this one camera, and
 * `_pollCallback` reacts to each status. A password-needed status opens a one-time dialog. An
 * online status with a "pre" entry fetches the preview asset; its bytes are decoded on a
 * single-thread executor, written to the Realm camera record, then drawn into the adapter's
 * preview pane on the UI thread. Pausing unsubscribes and suppresses the delayed republish. Saving
 * posts the entered data, then closes or opens camera settings.
 */
package com.velmetec.mobileapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmetec.mobileapp.ActivityCameraSettings;
import com.velmetec.mobileapp.Activity_Base;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.Adapter_AddCameraList;
import com.velmetec.mobileapp.enum_ee.E_AspectRatio;
import com.velmetec.mobileapp.enum_ee.E_ScaleFactorMobile;
import com.velmetec.mobileapp.enum_ee.http.E_Asset_AssetClass;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENSettings;
import com.velmetec.mobileapp.pocu.EENPageSettings;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.eagleeye.UtilEEBitmaskDeviceStatus;
import com.velmetec.mobileapp.util.eagleeye.UtilEECamera;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.ViewPane;
import com.velmetec.mobileapp.view.dialog.DialogText;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddCameraPreview extends Activity_Base
{
    private static final String TAG = "ActivityAddCameraPrevie";

    /**
     * Layout resource for this screen, handed to Activity_Base.
     */
    @Override
    protected int getContentViewResourceId()
    {
        return R.layout.activity_addcamerapreview;

    }

    /**
     * Holds the edited name, credentials, tags and the row holder with the preview pane; stays
     * null when the activity starts without extras.
     */
    private Adapter_AddCameraList _adapter;
    /**
     * Camera id from the "camID" extra; it keys the poll data, every Realm lookup and the save
     * payload.
     */
    private String                _cameraId;
    /**
     * Assigned the first time a password-needed status arrives and never cleared, so the dialog
     * appears at most once per activity instance.
     */
    private DialogText            _passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        disableHomeButton();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = this.getIntent().getExtras();

        // Render settings later passed to the preview pane's updateView: 2x zoom, header shown, no
        // border, 16:9.
        _layoutSettings = new EENPageSettings(E_ScaleFactorMobile.ZOOMIN_2);
        _layoutSettings.setShowBorder(false);
        _layoutSettings.setShowHeader(true);
        _layoutSettings.setAspectRatio(E_AspectRatio.RATIO_16x9);

        // Without extras, no camera id or adapter is set up and polling is not started from here.
        if (bundle != null)
        {
            _cameraId = bundle.getString("camID");
            String cameraName = bundle.getString("camName");

            _adapter = new Adapter_AddCameraList(this, getLayoutInflater(), cameraName);

            ListView addCamera_listView = findViewById(R.id.addcamera_listview);
            addCamera_listView.setAdapter(_adapter);

            // onResume follows onCreate and calls prepPolling again, but the two delayed
            // republishes land about together, and the 30 s kick guard lets only the first
            // through.
            prepPolling();
        }

        TextView saveButton = findViewById(R.id.activity_addcamerapreview_saveBttn);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saved first because saveSettings builds its request from the adapter's fields.
                if (_adapter != null)
                    _adapter.saveState();
                // true: the activity finishes once the save succeeds.
                saveSettings(true);
            }
        });

        TextView moreSettingsButton = findViewById(R.id.activity_addcamerapreview_moreBttn);
        moreSettingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_adapter != null)
                    _adapter.saveState();
                // false: after a successful save, camera settings open on top of this screen.
                saveSettings(false);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Clearing the flag lets the delayed republish scheduled by prepPolling run again.
        _paused = false;
        prepPolling();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The flag makes any pending republish runnable return early, and unsubscribing stops poll
        // data while the screen is hidden.
        _paused = true;
        PollService.get().unsubscribe(_pollCallback);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Queued decode tasks still finish, but the asset callback checks isShutdown and stops
        // handing over new bytes.
        _executor.shutdown();
    }

    /**
     * Camera list sent with each republish; it only ever holds this activity's camera id and is
     * rebuilt on every prepPolling.
     */
    private List<String> _cameraIds   = new ArrayList<>();
    private boolean      _paused;
    /**
     * Time of the last republish; starting at 0 lets the first one through.
     */
    private long         _lastKickMs  = 0;
    private static final long KICK_INTERVAL_MS = 30000;

    /**
     * Resets the camera list, subscribes the callback, then schedules a delayed republish.
     */
    private void prepPolling()
    {
        _cameraIds.clear();
        _cameraIds.add(_cameraId);

        PollService.get().subscribe(_pollCallback);

        pubSubscription();
    }

    /**
     * After 5 s on the main thread, republishes unless paused or a kick happened within 30 s.
     * Example: kick at 0 ms, prepPolling at 10000 ms, so the runnable runs at 15000 and 0 + 30000
     * > 15000 skips; at 40000, 30000 > 40000 is false, so it republishes.
     */
    private void pubSubscription()
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (_paused || _lastKickMs + KICK_INTERVAL_MS > System.currentTimeMillis())
                    return;

                // The service is torn down, then given this camera list and the account id it last
                // used.
                PollService.get().destroy();
                PollService.get().publishSubscription(_cameraIds, PollService.get().lastAccountId);
                _lastKickMs = System.currentTimeMillis();
            }
        }, 5000);
    }

    /**
     * Shows a progress dialog, posts the entered data, and on success dismisses it and either
     * finishes or opens settings; onFinish_EE dismisses it too.
     */
    private void saveSettings(final boolean shouldClose)
    {
        final ProgressDialog_EE progressDialog = new ProgressDialog_EE(ActivityAddCameraPreview.this, getString(R.string.camerasettings_programmatic_saveCameraDialog));

        progressDialog.show();

        //instantiate an object to hold the settings paramaters
        final JSONObject enteredData = getEnteredData();

        UtilHttpDevice.post(getApplicationContext(),
                            enteredData,
                            new EagleEyeHttpResponseHandler()
                            {
                                @Override
                                public void onStart_EE()
                                {

                                }

                                @Override
                                public void onFailure_EE(int statusCode, Header[] headers, JSONObject responseObj, JSONArray responseArray, String responseStr, Throwable e)
                                {

                                }

                                @Override
                                public void onSuccess_EE(int statusCode, Header[] headers, JSONObject responseObj, JSONArray responseArray, String responseStr)
                                {
                                    progressDialog.dismiss();

                                    if (shouldClose)
                                    {
                                        ActivityAddCameraPreview.this.finish();
                                    }
                                    else
                                    {
                                        // This activity is not finished here, so it stays on the
                                        // back stack under the settings screen.
                                        Intent intent = new Intent(ActivityAddCameraPreview.this, ActivityCameraSettings.class);
                                        intent.putExtra(ActivityCameraSettings.KEY_CAMERA_ID, _cameraId);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onFinish_EE()
                                {
                                    progressDialog.dismiss();
                                }
                            });
    }

    /**
     * Builds {"id", "name", optional "tags", optional "settings"} from the adapter. Example: name
     * "Lobby", tags ["a"], username "admin", password null gives {"id":…, "name":"Lobby",
     * "tags":["a"], "settings":{"username":"admin"}}, because org.json's put with a null value
     * removes the key.
     */
    private JSONObject getEnteredData()
    {
        String cameraName = _adapter.cameraName;
        String cameraUserName = _adapter.cameraUserName;
        String cameraPassword = _adapter.cameraPassword;
        List<String> selectedCameraTagNames = _adapter.camTagNames;

        JSONArray tagsJsonArray = new JSONArray();

        for (String tagName : selectedCameraTagNames)
            tagsJsonArray.put(tagName);

        JSONObject settings = new JSONObject();

        try
        {
            settings.put("username", cameraUserName);
            settings.put("password", cameraPassword);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "getEnteredData()::Failed", e);
        }

        JSONObject json = new JSONObject();

        try
        {
            json.put("id", _cameraId);
            json.put("name", cameraName);
            // With no tags selected the key is left out rather than sent as an empty array.
            if (selectedCameraTagNames.size() > 0)
                json.put("tags", tagsJsonArray);
            // Settings is omitted when both credentials were null and so never stored.
            if (settings.length() > 0)
                json.put("settings", settings);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "getEnteredData()::Failed", e);
        }
        return json;
    }

    /**
     * Called from the first password-needed poll, just before the dialog is shown.
     */
    private void cameraUserPassReq()
    {
        _adapter.togglePassword();
    }

    private PollService.HttpPollCallback _pollCallback = new PollService.HttpPollCallback()
    {
        @Override
        public void onData(JSONObject responseData)
        {
            // Poll data is keyed by camera id; entries for other cameras are ignored.
            final JSONObject jsonObject = responseData.optJSONObject(_cameraId);
            if (jsonObject == null)
                return;

            // Status is a bitmask; a missing value counts as 0.
            final int status = jsonObject.optInt("status", 0);
            if (UtilEEBitmaskDeviceStatus.isPasswordNeeded(status))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (_passwordDialog == null) {
                            cameraUserPassReq();
                            Toast.makeText(ActivityAddCameraPreview.this,
                                    getString(R.string.dashboardSecondary_dialog_cameraView_passwordReq),
                                    Toast.LENGTH_LONG)
                                    .show();

                            _passwordDialog = new DialogText(ActivityAddCameraPreview.this, getString(R.string.password_required), getString(R.string.username_and_password_required));
                            // The listener only dismisses; the field keeps its reference, so the
                            // dialog does not return.
                            _passwordDialog.setDialogTextListener(() -> _passwordDialog.dismiss());
                            _passwordDialog.show();
                        }
                    }
                });
                // Preview handling is skipped while credentials are required.
                return;
            }//end if


            if (UtilEEBitmaskDeviceStatus.isOnline(status))
            {
                // Preview handling runs only when the camera is online and the entry carries a
                // "pre" key.
                if (jsonObject.has("pre"))
                {
                    // One Realm instance per poll, closed in finally on every early return as
                    // well.
                    final Realm realm = Realm.getDefaultInstance();
                    try
                    {
                        EENCamera camera = EENCamera.get(realm, _cameraId);
                        if (camera == null)
                            return;

                        if (camera.realmGet$device_permissions().can_viewPreviews())
                        {
                            // An empty timestamp means the response has no usable preview time for
                            // this camera.
                            String serverTimestamp = UtilEECamera.getTimestamp(responseData, _cameraId);
                            if (serverTimestamp.length() == 0)
                                return;

                            long serverPreviewDateTime = UtilDateTime.getDateTimeForTimestampEEN(serverTimestamp).getMillis();
                            // Keeps the service's lastTimestamp at the newest preview time seen.
                            if (serverPreviewDateTime > PollService.get().lastTimestamp)
                                PollService.get().lastTimestamp = serverPreviewDateTime;

                            long currentRealmPreviewDateTime = UtilDateTime.getDateTimeForTimestampEEN(camera.realmGet$timestamp()).getMillis();
                            // Example: stored 12:00:00.000 and server 12:00:00.500 gives delta
                            // 500, which is skipped; a delta of 0, a negative delta, or one of 750
                            // or more still fetches.
                            long delta = serverPreviewDateTime - currentRealmPreviewDateTime;

                            //skip previews that are only slightly newer than the stored one
                            if (delta < 750 && delta > 0)
                                return;

                            PollService.get().lastUpdate = System.currentTimeMillis();

                            //NOTE: camera timestamp is set inside of the background processing
                            asset(realm, _cameraId, serverTimestamp);
                        }

                    }
                    finally
                    {
                        if (realm != null)
                            realm.close();
                    }
                }
            }
        }
    };

    /**
     * Requests the PRE asset for this timestamp with the motion-box setting. The setting is read
     * while the arguments are evaluated, before the caller's finally closes the Realm; the
     * response arrives on OkHttp's callback thread.
     */
    private void asset(final Realm realm, final String cameraId, final String timestamp)
    {
        UtilHttpAsset.assetGet(getApplicationContext(),
                               EENSettings.get(realm).isLayoutMotionBoxesEnabled(),
                               cameraId,
                               timestamp,
                               E_Asset_AssetClass.PRE,
                               new Callback()
                               {
                                   @Override
                                   public void onFailure(Call call, IOException e)
                                   {
                                   }

                                   @Override
                                   public void onResponse(Call call, Response response) throws IOException
                                   {
                                       // Only a 200 response with a body is decoded, while the
                                       // worker still runs (onDestroy shuts it down); other
                                       // responses are closed unread and failures are dropped.
                                       if (response.body() != null && response.code() == 200 && !_executor.isShutdown())
                                       {
                                           // bytes() reads the whole body and closes it.
                                           byte[] data = response.body().bytes();
                                           if (data == null)
                                               return;

                                           executeAsyncTaskForProcessingImageByteArray(cameraId, timestamp, data);
                                       }
                                       else if (response.body() != null)
                                       {
                                           response.body().close();
                                       }
                                   }
                               });
    }

    private EENPageSettings _layoutSettings;
    /**
     * A single thread, so decodes and Realm writes run one at a time in submission order.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();

    /**
     * Runs on the executor with its own Realm, since Realm instances are bound to the thread that
     * opened them. It writes the decoded bitmap and timestamp, then refreshes the adapter's
     * preview pane on the UI thread.
     */
    private void executeAsyncTaskForProcessingImageByteArray(final String cameraId, final String timestamp, final byte[] imageByteArray)
    {
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Realm realm = Realm.getDefaultInstance();
                try
                {
                    EENCamera camera = EENCamera.get(realm, cameraId);
                    if (camera == null)
                        return;

                    // Returns without storing anything while the camera's isHold flag is set or
                    // preview permission is lacking.
                    if (camera.realmGet$isHold() || !camera.realmGet$device_permissions().can_viewPreviews())
                        return;

                    Bitmap bitmap = null;
                    // An empty array is never decoded, and decodeByteArray returns null for
                    // undecodable data; both end at the null check.
                    if (imageByteArray.length != 0)
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
                    }

                    if (bitmap == null)
                        return;

                    realm.beginTransaction();
                    camera.setFileData(bitmap);
                    // Storing the timestamp with the bitmap makes the next poll's delta compare
                    // against this preview.
                    camera.realmSet$timestamp(timestamp);
                    realm.commitTransaction();
                }
                finally
                {
                    if (realm != null)
                        realm.close();
                }

                // Read on the executor thread; when the row holder has no preview pane, the UI
                // step is skipped.
                final ViewPane camPreview = _adapter.holder.camPreview;

                //update UI with the new preview
                if (camPreview != null)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ProgressBar progressBar = _adapter.holder.progressBar;
                            if (progressBar.getVisibility() != View.GONE)
                                progressBar.setVisibility(View.GONE);

                            // A fresh Realm on the UI thread, because the executor's instance is
                            // closed and cannot cross threads.
                            Realm realm = Realm.getDefaultInstance();
                            try
                            {
                                // A detached copy is passed, along with the open Realm, to
                                // updateView.
                                EENCamera camera = realm.copyFromRealm(EENCamera.get(realm, cameraId));
                                camPreview.updateView(camera, _layoutSettings, realm);
                            }
                            finally
                            {
                                if (realm != null)
                                    realm.close();
                            }
                        }
                    });
                }
            }
        });

    }
}
