/*
 * Sends list requests for devices, layouts, users and accounts, and defines a two-stage refresh
 * check for the device list. ListDeviceResponseHandlerRunnable.invoke returns a Runnable that
 * fetches the device list and, on success, passes the JSON array to ListDeviceResponseHandler.
 * That handler's Runnable runs on AsyncTask's executor: it writes the devices into Realm in one
 * transaction, then compares each stored device's hash with the hashes map given at construction.
 * If any device is missing from the map or differs from it, doRefresh is posted to the main
 * thread.
 */
package com.velmetec.mobileapp.util.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.pojo.EENDeviceList;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UtilHttpList implements ConstantsHttp {
    //region Constructor
    private UtilHttpList() {
    }
    //endregion

    //region Public Methods
    public static void devicesGet(Context context, Callback responseHandler) {
        UtilAsyncHttpClient.get(ConstantsHttp2.url_list_devices(context), responseHandler);
    }

    public static void devicesGet(Context context, String hash, Callback responseHandler) {
        // makeParams yields a map holding the single pair e=hash.
        Map<String, String> params = UtilAsyncHttpClient.makeParams("e", hash);
        UtilAsyncHttpClient.get(ConstantsHttp2.url_list_devices(context), params, responseHandler);
    }

    public static void layoutsGet(Context context, Callback responseHandler) {
        UtilAsyncHttpClient.get(ConstantsHttp2.url_list_layouts(context), responseHandler);
    }

    public static void usersGet(Context context, Callback responseHandler) {
        UtilAsyncHttpClient.get(ConstantsHttp2.url_list_users(context), responseHandler);
    }

    public static void accountsGet(Context context, Callback responseHandler) {
        UtilAsyncHttpClient.get(ConstantsHttp2.url_list_accounts(context), responseHandler);
    }

    public static void refreshDevices(final Context context, final Runnable doRefresh) {
    }
    //endregion

    private static class ListDeviceResponseHandlerRunnable {
        //region Declaration
        private final Context context;
        /**
         * Runs on the main thread, at most once per check, and only when a difference is found.
         */
        private final Runnable doRefresh;
        /**
         * Keyed by device id; values are compared with each device's current hash. hashValues
         * serves only the mismatch log output.
         */
        private final HashMap<String, Integer> hashes;
        private final HashMap<String, String> hashValues;
        //endregion

        //region Constructor
        public ListDeviceResponseHandlerRunnable(Context context, Runnable doRefresh, HashMap<String, Integer> hashes, HashMap<String, String> hashValues) {
            this.context = context;
            this.doRefresh = doRefresh;
            this.hashes = hashes;
            this.hashValues = hashValues;
        }
        //endregion

        //region Public Methods
        public Runnable invoke() {
            return new Runnable() {
                @Override
                public void run() {
                    // Only the success path does anything; start, finish and failure are empty, so
                    // a failed fetch changes nothing and triggers no refresh.
                    devicesGet(context, new EagleEyeHttpResponseHandler() {
                        @Override
                        public void onStart_EE() {

                        }

                        @Override
                        public void onFinish_EE() {

                        }

                        @Override
                        public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArrays, String data) {
                            // The Realm write is moved off the HTTP callback thread onto
                            // AsyncTask's shared executor.
                            AsyncTask.execute(new ListDeviceResponseHandler(responseArrays).invoke());
                        }

                        @Override
                        public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArrays, String data, Throwable throwable) {

                        }
                    });
                }
            };
        }
        //endregion

        //region Helper Classes
        private class ListDeviceResponseHandler {
            //region Declaration
            private final JSONArray jsonArray;
            //endregion

            //region Constructor
            public ListDeviceResponseHandler(JSONArray jsonArray) {
                this.jsonArray = jsonArray;
            }
            //endregion

            //region Public Methods
            public Runnable invoke() {
                return new Runnable() {
                    @Override
                    public void run() {
                        // Each run opens its own Realm instance on the worker thread and closes it
                        // in finally, since a Realm instance belongs to the thread that opened it.
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            realm.beginTransaction();
                            new EENDeviceList(jsonArray, realm).updateDevices(realm);
                            // Committing before getAll makes the read include the devices just
                            // written.
                            realm.commitTransaction();
                            List<EENListDevice> devices = EENListDevice.getAll(realm);
                            boolean shouldRefresh = false;
                            for (EENListDevice device : devices) {
                                // A device with no recorded hash marks a refresh but the loop goes
                                // on; a hash mismatch ends it, since one difference is enough.
                                // With hashes {a:5} and devices a(5) and b, b's missing entry
                                // triggers the refresh.
                                Integer hash = hashes.get(device.realmGet$id());
                                if (hash == null) {
                                    shouldRefresh = true;
                                } else {
                                    if (device.getHash().compareTo(hash) != 0) {
                                        Log.v("HASH_MISMATCH", device.getHash().toString() + " vs " + hash.toString());
                                        Log.v("HASH_MISMATCH", "Orig:\n" + hashValues.get(device.realmGet$id()));
                                        Log.v("HASH_MISMATCH", "NewO:\n" + device.realmGet$hashedValue());
                                        shouldRefresh = true;
                                        break;
                                    }
                                }
                            }

                            if (shouldRefresh == true) {
                                // The Handler on the main looper moves doRefresh from the worker
                                // thread to the UI thread.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doRefresh.run();
                                    }
                                });
                            }
                        } finally {
                            if (realm != null) {
                                realm.close();
                            }
                        }
                    }
                };
            }
            //endregion
        }
        //endregion
    }
}
