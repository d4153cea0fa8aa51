/*
 * Turns Firebase Cloud Messaging data messages into Android system notifications.
 * onMessageReceived gets the NotificationManager when it is not yet set, creates "channel_01" on
 * Android 8.0 and later, reads a stored token, and passes the payload to sendNotification.
 * sendNotification builds a title and a body from the payload through getBody. With an empty token
 * it posts a text-only notification at once. Otherwise it fetches a preview image for the
 * payload's esn and timestamp and posts a big-picture notification on the main thread, falling
 * back to publishNotification whenever the fetch or the decode fails. Each notification opens
 * ActivityLogin with a deep-link URI built from esn and timestamp.
 */
package com.velmetec.mobileapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velmetec.mobileapp.enum_ee.http.E_Asset_AssetClass;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";


    Realm realm = null;
    /**
     * Kept after the first message, so the channel is created only once for each service instance.
     */
    NotificationChannel channel = null;
    /**
     * Also used by the image path's main-thread runnable, which relies on onMessageReceived having
     * set it.
     */
    NotificationManager notificationManager = null;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "MessageReceived: "+remoteMessage.toString());

        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The check lets channel setup run at most once, and only on API levels that have
        // NotificationChannel.
        if(channel==null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {


            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            channel = new NotificationChannel("channel_01", "Camera Alerts", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }


        // A missing "token" entry yields an empty string, which sends every message down the
        // text-only path in sendNotification.
        SharedPreferences pref = EagleEyeApplication.getGlobalContext().getSharedPreferences("token", MODE_PRIVATE);
        String token = pref.getString("token", "");
        sendNotification(remoteMessage.getData(), token);
    }

    /**
     * Maps the payload's "message" type to a localized format string and fills it with payload
     * fields; region_name is included only for the alert types. For example,
     * "offline_notification_push" with camera_name "Lobby" fills "Lobby" and the timestamp into
     * offline_notification_push. "cloud+disconnected_notification_push" uses the internet_offline
     * string, "generic_notification_push" returns the payload's title, and any other type returns
     * null.
     */
    String getBody(String pushMessage, Map<String, String> message) {
        switch (pushMessage) {
            case "alert_notification_push":
                return String.format(getString(R.string.alert_notification_push), message.get("camera_name"), message.get("region_name"), message.get("timestamp"));
            case "offline_notification_push":
                return String.format(getString(R.string.offline_notification_push), message.get("camera_name"), message.get("timestamp"));
            case "online_notification_push":
                return String.format(getString(R.string.online_notification_push), message.get("camera_name"), message.get("timestamp"));
            case "camera_purge_notification_push":
                return String.format(getString(R.string.camera_purge_notification_push), message.get("camera_name"), message.get("timestamp"));
            case "on_notification_push":
                return String.format(getString(R.string.on_notification_push), message.get("camera_name"), message.get("timestamp"));
            case "off_notification_push":
                return String.format(getString(R.string.off_notification_push), message.get("camera_name"), message.get("timestamp"));
            case "cloud+disconnected_notification_push":
                return String.format(getString(R.string.internet_offline_notification_push), message.get("camera_name"), message.get("timestamp"));
            case "alert_intrusion_notification_push":
                return String.format(getString(R.string.intrusion_notification_push), message.get("camera_name"), message.get("region_name"), message.get("timestamp"));
            case "alert_line_crossing_notification_push":
                return String.format(getString(R.string.line_crossing_notification_push), message.get("camera_name"), message.get("region_name"), message.get("timestamp"));
            case "alert_loitering_notification_push":
                return String.format(getString(R.string.loitering_notification_push), message.get("camera_name"), message.get("region_name"), message.get("timestamp"));
            case "alert_tampering_notification_push":
                return String.format(getString(R.string.tampering_notification_push), message.get("camera_name"), message.get("timestamp"));
            case "generic_notification_push":
                return message.get("title");
        }

        return null;
    }

    /**
     * Posts the text-only form of the notification, used directly and as the fallback whenever no
     * preview image is available.
     */
    private void publishNotification(String body, String esn, String timestamp, String title){
        Intent intent = new Intent(this, ActivityLogin.class);
        Uri data = getDeepLinkURL(esn, timestamp);

        intent.setData(data);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once; CLEAR_TOP brings the login
        // activity to the top of its task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id must match the one registered in onMessageReceived, or the
            // notification is not shown on API 26+.
            notificationBuilder = new NotificationCompat.Builder(this, "channel_01");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Looks the manager up here instead of reading the field, so this path does not need
        // onMessageReceived to have set it.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Gives an id from 0 to 999; for example, a random value of 0.12345678 gives 1234567, and
        // 1234567 % 1000 = 567. A notification posted with an id already on screen replaces the
        // earlier one.
        int id = (int)(Math.random() * 10000000) % 1000;

        notificationManager.notify(id, notificationBuilder.build());
    }

    private Uri getDeepLinkURL(String esn, String timestamp) {
        // esn and timestamp become the last two path segments of the deep link after the "#"
        // fragment marker.
        return Uri.parse(String.format("een://vendor.example/#/camera_history/%s/%s", esn, timestamp));
    }

    /**
     * Create and show a notification for the received push message.
     *
     * @param message push message data received.
     */
    private void sendNotification(final Map<String, String> message, String token) {
        final String esn = message.get("esn");
        final String timestamp = message.get("timestamp");

        Intent intent = new Intent(this, ActivityLogin.class);
        Uri data = getDeepLinkURL(esn, timestamp);

        intent.setData(data);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent2 = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The company name is the default title; only generic pushes take their title from the
        // payload's "subject".
        String title = getString(R.string.company_name);
        String pushMessage = message.get("message");
        String pushTitle = message.get("title");
        if("generic_notification_push".equalsIgnoreCase(pushMessage)) {
            title = message.get("subject");
        }
        final String body = getBody(pushMessage, message);
        // With no token, a notification is posted even when body is null. With a token, a null
        // body (an unknown type) ends the method and posts nothing.
        if(token.isEmpty()){
            publishNotification(body, esn, timestamp, title);
            return;
        }else if(body == null){
            return;
        }

        Log.e("PUSH_NOTIF", pushMessage.toString());
        // Copied into a final local so the anonymous callback can capture it.
        final String finalTitle = title;
        // Fetches the preview asset for this camera and timestamp using the stored token; okhttp3
        // runs these callbacks on a background thread.
        UtilHttpAsset.prevGetWithToken(this.getApplicationContext(), true, esn, timestamp, E_Asset_AssetClass.PRE, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("PUSH_NOTIF", "asset get failure on push notification");
                // A network failure still produces the text-only notification.
                publishNotification(body, esn, timestamp, finalTitle);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    publishNotification(body, esn, timestamp, finalTitle);
                    return;
                }
                // Only a 200 response is decoded; any other code closes the response and falls
                // back to text.
                if (response.code() == 200) {
                    // bytes() reads the whole body into memory and closes it.
                    byte[] buffer = response.body().bytes();
                    Bitmap bitmap = null;
                    if (buffer.length != 0) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // decodeByteArray returns null for data it cannot decode, which leads to
                        // the text-only fallback below.
                        bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
                    }
                    if (bitmap == null) {
                        publishNotification(body, esn, timestamp, finalTitle);
                        return;
                    }
                    final Bitmap finalBitmap = bitmap;
                    // The notification is built and posted from the main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(MyGcmListenerService.this, ActivityLogin.class);
                            Uri data = getDeepLinkURL(esn, timestamp);

                            intent.setData(data);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0, intent,
                                    PendingIntent.FLAG_ONE_SHOT);

                            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            NotificationCompat.Builder notificationBuilder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationBuilder = new NotificationCompat.Builder(MyGcmListenerService.this, "channel_01");
                            } else {
                                notificationBuilder = new NotificationCompat.Builder(MyGcmListenerService.this);
                            }
                            // The expanded notification shows the decoded preview image under the
                            // title.
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                                    .setBigContentTitle(finalTitle)
                                    .bigPicture(finalBitmap);
                            notificationBuilder.setStyle(bigPictureStyle)
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setContentTitle(finalTitle)
                                    .setContentText(body)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setContentIntent(pendingIntent);

                            // Gives an id from 0 to 29; for example, 1234567 % 30 = 7. Image
                            // notifications therefore reuse a small set of ids and replace earlier
                            // ones with the same id.
                            int id = (int) (Math.random() * 10000000) % 30;
                            // Any exception from building or posting is caught and printed, so it
                            // does not propagate on the main thread.
                            try {
                                notificationManager.notify(id, notificationBuilder.build());
                                Log.e("PUSH", "SENT NOTIFICATION");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mainHandler.post(myRunnable);


                } else {
                    // The body was not read on this path, so the response is closed explicitly
                    // before falling back.
                    response.close();
                    publishNotification(body, esn, timestamp, finalTitle);
                }
            }
        });

    }


}
