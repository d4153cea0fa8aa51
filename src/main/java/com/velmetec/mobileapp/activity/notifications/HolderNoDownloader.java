/*
 * Queues a video clip download through the platform DownloadManager, which the constructor fetches
 * from the handler's context. downloadClip first checks write access to external storage. Without
 * it, the call at most starts a permission request and returns, so the caller must call it again
 * once access is granted. With access, it builds a request that carries the session cookie, forces
 * an .mp4 suffix and saves into the public Downloads folder.
 */
package com.velmetec.mobileapp.activity.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityNotifications;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

public class HolderNoDownloader {

    private ActivityNotifications.ActivityNotificationsHandler _handler;
    private DownloadManager _downloadManager;

    public HolderNoDownloader (ActivityNotifications.ActivityNotificationsHandler handler) {
        _handler = handler;
        _downloadManager = (DownloadManager) _handler.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void downloadClip (String filekey, String filename) {
        if (ContextCompat.checkSelfPermission(_handler.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            final Activity activity = _handler.getActivity();
            if (activity == null) return;

            // When the system says a rationale should be shown, no request is made and nothing is
            // shown, so this call ends with no download and no prompt. Request code 200 is what
            // the activity's permission result callback receives.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200);
            }
            return;
        }


        String authToken = UtilAsyncHttpClient.getCookieStore().getAuthToken();
        Uri uri = Uri.parse(filekey);

        // The check is case-sensitive: "clip" becomes "clip.mp4", "clip.mp4" stays as is, and
        // "clip.MP4" becomes "clip.MP4.mp4".
        if (!filename.endsWith(".mp4")) {
            filename += ".mp4";
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // One auth token fills both cookie values. The file name is both the notification title
        // and the saved name, and roaming networks are excluded.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE)
                .setTitle(filename)
                .setDescription(_handler.getResourceString(R.string.notifications_programmatic_fileDownloading))
                .addRequestHeader("Cookie", "videobank_sessionid=" + authToken + ";auth_key=" + authToken)
                .setAllowedOverRoaming(false)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        _downloadManager.enqueue(request);

    }

}
