/*
 * Lists the clip exports the service holds and hands a tapped one to HolderNoDownloader. onCreate
 * builds the list over _descriptions and sends one GET. Its success handler refills _urls and
 * _descriptions side by side, so row i of the list always pairs with URL i. A tap records its row
 * in _pendingPosition before the download starts, so that onRequestPermissionsResult can start the
 * same row again once the storage permission is granted. The inner handler is the holder's only
 * way back into the activity.
 */
package com.velmetec.mobileapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.velmetec.mobileapp.Activity_Base;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.notifications.HolderNoDownloader;
import com.velmetec.mobileapp.adapter.AdapterListText;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The downloads: the clips exported from camera history. The export address answers a GET with
 * the exports, an array of {"video_description", "url"}; a tap saves that file to Downloads.
 */
public class ActivityNotifications extends Activity_Base {
    private static final String TAG = "ActivityNotifications";

    /** Where UtilHttpAsset.downloadClip requests the exports. */
    private static final String URL_VIDEO_DOWNLOAD = "https://login.camvendor.example/g//video_download";
    /** HolderNoDownloader asks for the storage permission with this request code. */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 200;

    private final ActivityNotificationsHandler _handler = new ActivityNotificationsHandler();
    private HolderNoDownloader _holderDownloader;
    /**
     * _urls and _descriptions are parallel lists: index i of one belongs to index i of the other,
     * and both change only together in onSuccess_EE.
     */
    private final List<String> _urls = new ArrayList<>();
    private final List<String> _descriptions = new ArrayList<>();
    private AdapterListText _adapter;
    /** The row waiting for the storage permission, or -1. */
    private int _pendingPosition = -1;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_notifications;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _holderDownloader = new HolderNoDownloader(_handler);

        ListView lvDownloads = findViewById(R.id.activity_notifications_lv);
        // The adapter shows _descriptions. The lists are final and are refilled in place, followed
        // by notifyDataSetChanged, so the adapter never needs to be rebuilt.
        _adapter = new AdapterListText(this, _descriptions);
        lvDownloads.setAdapter(_adapter);
        lvDownloads.setOnItemClickListener((parent, view, position, id) -> {
            // The row stays recorded after the download starts, so the permission callback retries
            // the last tapped row.
            _pendingPosition = position;
            download(position);
        });

        httpDownloadsGet();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The download that asked for the permission is started again once it is granted.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && _pendingPosition >= 0
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result counts. The empty array Android gives for an interrupted
            // request starts nothing.
            download(_pendingPosition);
        }
    }

    private void download(int position) {
        // position comes from a list row, so it is in range for both lists, which always have the
        // same size.
        _holderDownloader.downloadClip(_urls.get(position), _descriptions.get(position));
    }

    private void httpDownloadsGet() {
        final ProgressDialog_EE pd = new ProgressDialog_EE(this, getString(R.string.notifications_programmatic_retrievingDownloads));
        pd.show();
        // A failure leaves the earlier rows as they were; only a success clears them.
        UtilAsyncHttpClient.get(URL_VIDEO_DOWNLOAD, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                _urls.clear();
                _descriptions.clear();
                // A null array leaves both lists empty, because they were cleared just before.
                for (int i = 0; responseArray != null && i < responseArray.length(); i++) {
                    JSONObject export = responseArray.optJSONObject(i);
                    // An entry that is not an object is skipped in both lists, which keeps them
                    // aligned. A missing field becomes an empty string through optString.
                    if (export == null) continue;
                    _urls.add(export.optString("url"));
                    _descriptions.add(export.optString("video_description"));
                }
                _adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                UtilToast.showToast(ActivityNotifications.this, getString(R.string.notifications_programmatic_retrievingDownloadsFailure));
            }

            @Override
            public void onFinish_EE() {
                // Closes the progress dialog shown before the request.
                pd.dismiss();
            }
        });
    }

    /**
     * What HolderNoDownloader may reach of this activity.
     */
    public class ActivityNotificationsHandler {
        /**
         * Gives the application context rather than the activity; a caller that needs the activity
         * itself uses getActivity.
         */
        public Context getContext() {
            return getApplicationContext();
        }

        public Activity getActivity() {
            return ActivityNotifications.this;
        }

        public String getResourceString(int resId) {
            return getString(resId);
        }
    }
}
