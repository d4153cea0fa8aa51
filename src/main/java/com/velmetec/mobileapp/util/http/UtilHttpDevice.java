/*
 * Thin wrappers for device and managed-switch endpoints. Each one resolves its URL from the
 * Context through ConstantsHttp2 and passes a query map or JSON body, with the caller's Callback,
 * to UtilAsyncHttpClient. get, put, post and delete all hit the same device URL and differ only in
 * HTTP verb and payload. urlDevice and urlDeviceList return URLs without sending any request.
 */
package com.velmetec.mobileapp.util.http;

import android.content.Context;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.models.EENManagedSwitchPort;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilHttpDevice implements ConstantsHttp {
    //region Constructor
    private UtilHttpDevice() {
    }
    //endregion

    //region Public Methods
    public static void get(Context context, String deviceId, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        UtilAsyncHttpClient.get(context, ConstantsHttp2.url_device(context), params, responseHandler);
    }

    public static void put(Context context, JSONObject params, Callback responseHandler) {
        // The caller supplies the complete body; it is sent unchanged as application/json.
        UtilAsyncHttpClient.put(context, ConstantsHttp2.url_device(context), params, "application/json", responseHandler);
    }

    public static void post(Context context, JSONObject params, Callback responseHandler) {
        UtilAsyncHttpClient.post(ConstantsHttp2.url_device(context), params, responseHandler);
    }

    public static void delete(Context context, String deviceId, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        // Every delete sends erase=1 along with the id; callers cannot leave it out.
        params.put("erase", "1");
        UtilAsyncHttpClient.delete(context, ConstantsHttp2.url_device(context), params, responseHandler);
    }

    public static void listSwitches(Context context, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        // The flag is sent as the string "true", not as a boolean.
        params.put("is_detailed", "true");
        UtilAsyncHttpClient.get(ConstantsHttp2.url_managed_switch_list(context), params, responseHandler);
    }

    public static void controlSwitch(Context context, EENManagedSwitch managedSwitch, List<EENManagedSwitchPort> ports, String command, Callback responseHandler) {
        JSONObject params = new JSONObject();
        try {
            JSONArray portsJSON = new JSONArray();
            for (EENManagedSwitchPort port : ports) {
                // Each port becomes a "port_N" string in list order, with duplicates kept: ports 1
                // and 12 give ["port_1","port_12"].
                portsJSON.put(String.format("port_%d", port.realmGet$portNumber()));
            }

            params.put("switch_guid", managedSwitch.realmGet$guid());
            params.put("ports", portsJSON);
            params.put("command", command);

            // If building the body throws, this post is skipped and the callback is never called.
            UtilAsyncHttpClient.post(context, ConstantsHttp2.url_managed_switch_control(context), null, params, "application/json", responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void listGet(Context context, String hash, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        // The caller's hash string is sent as the single query parameter "e".
        params.put("e", hash);

        UtilAsyncHttpClient.get(ConstantsHttp2.url_device_list(context), params, responseHandler);
    }

    public static String urlDevice(Context context) {
        return ConstantsHttp2.url_device(context);
    }

    public static String urlDeviceList(Context context) {
        return ConstantsHttp2.url_device_list(context);
    }
    //endregion
}
