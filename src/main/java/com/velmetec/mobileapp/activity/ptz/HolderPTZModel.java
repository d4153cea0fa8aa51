/*
 * Keeps a local estimate of a PTZ camera's pan, tilt and zoom (x, y, z) and turns touch gestures
 * into absolute move commands. The constructor starts two asynchronous requests. One reads the
 * device settings (mount orientation, field values, position limits) and saves the device record
 * to Realm. The other reads the camera's current position into x, y and z. Every gesture handler
 * does nothing until both replies have succeeded; after that each one changes x, y or z in place
 * and sends all three, Base64-encoded, through the shared responseHandler, whose empty callbacks
 * mean the local values are never corrected from a reply.
 */
package com.velmetec.mobileapp.activity.ptz;

import android.content.Context;
import android.util.Base64;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.ActivityPTZ;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.pojo.PojoCameraCommandStatus;
import com.velmetec.mobileapp.pojo.Pojo_Base_JsonObject;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpCameraCommand;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.ViewCameraPTZ;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolderPTZModel {
    protected final String TAG = this.getClass().getSimpleName();


    /**
     * isInitializedDevice is set only by the device reply and isInitializedStatus only by the
     * status reply; neither is ever set back to false.
     */
    boolean isInitializedDevice;
    boolean isInitializedStatus;
    /**
     * This is true only after both the device and status replies have succeeded. Failed replies
     * leave the flags false, so the tap, zoom and swipe handlers do nothing.
     */
    public boolean isInitialized() {
        return isInitializedDevice && isInitializedStatus;
    }


    ActivityPTZ.ActivityPTZHandler handler;
    Context context;



    /**
     * Both come from the device reply. A ceiling mount reverses tap and swipe directions, and free
     * spinning flips tap tilt while y is negative.
     */
    boolean isCeilingMounted;
    boolean isFreeSpinning;

    // Device
    float zoom0_x;
    /**
     * Rows 0 and 1 of the config's field array. onTap divides each by 180 and blends them by z, so
     * the zoom0 values apply at z = 0 and the zoom1 values at z = 1.
     */
    float zoom0_y;
    float zoom1_x;
    float zoom1_y;
    /**
     * Copied from the first two values of limits rows 0, 1 and 2 in turn.
     */
    float xmin;
    float xmax;
    float ymin;
    float ymax;
    float zmin;
    float zmax;


    // Status
    float x;
    float y;
    float z;


    /**
     * Parses the d object of ptz_config. Each field row is read as two numbers, while a limits row
     * keeps up to three, so a short limits row gives a shorter list. Elements that fail to parse
     * become 0 for numbers or an empty string for modes.
     */
    public class MoPtzConfigValue extends Pojo_Base_JsonObject {
        // fields
        public ArrayList<ArrayList<Float>> field = new ArrayList<>();
        public String ptz_profile;
        public ArrayList<String> modes = new ArrayList<>();
        public ArrayList<ArrayList<Float>> limits = new ArrayList<>();

        public MoPtzConfigValue(JSONObject json) {
            super(json);

            JSONArray fieldArr = getJsonArray("field");
            for(int i =0; i<fieldArr.length(); i++) {
                JSONArray arr = null;
                try {
                    arr = fieldArr.getJSONArray(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayList<Float> xy = new ArrayList<>();

                xy.add(loadFloat(arr, 0));
                xy.add(loadFloat(arr, 1));

                this.field.add(xy);



            }
            ptz_profile = getString("ptz_profile");

            JSONArray arr = getJsonArray("modes");
            for (int i=0; i<arr.length(); i++) {
                String val = "";
                try {
                    val = arr.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.modes.add(val);
            }

            JSONArray limitsArr = getJsonArray("limits");
            for (int i=0; i<limitsArr.length(); i++) {
                JSONArray limitsRow = null;
                try {
                    limitsRow = limitsArr.getJSONArray(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayList<Float> limitList = new ArrayList<>();
                if (limitsRow.length() > 0) limitList.add(loadFloat(limitsRow, 0));
                if (limitsRow.length() > 1) limitList.add(loadFloat(limitsRow, 1));
                if (limitsRow.length() > 2) limitList.add(loadFloat(limitsRow, 2));

                limits.add(limitList);
            }
        }
    }






    public HolderPTZModel(ActivityPTZ.ActivityPTZHandler handler) {
        this.handler = handler;
        context = handler.getContext();


        retrieveDevice(handler.getCameraId());
        retrieveStatus(handler.getCameraId());


    }

    /**
     * Returns 0 when element idx is missing or not numeric, because getDouble throws JSONException
     * in both cases.
     */
    public static float loadFloat(JSONArray json, int idx) {
        float val = 0;
        try {
            val = (float)json.getDouble(idx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return val;
    }


    private void retrieveDevice(String cameraId) {
        UtilHttpDevice.get(context, cameraId, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {

            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray response_arr, String response_str) {
                String deviceId = response.optString("id");

                JSONObject activeSettings;
                // The device record is created or refreshed inside one Realm transaction.
                // active_settings is read from it before try-with-resources closes the Realm.
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.beginTransaction();
                    EENDevice device = EENDevice.get(deviceId, realm);
                    if (device==null) device = realm.createObject(EENDevice.class, deviceId);
                    device.init(response, realm);
                    realm.commitTransaction();

                    activeSettings = device.cameraParameters_AsJson.optJSONObject("active_settings");
                }

                // Ceiling orientation
                JSONObject orientation = activeSettings.optJSONObject("orientation");
                if (orientation!=null && orientation.length()!=0 && orientation.has("v")) {
                    // A v value within 0.01 of 180 counts as ceiling mounted: 180.0 qualifies,
                    // 179.5 does not.
                    if (Math.abs((float)orientation.optDouble("v", 0)-180f) < 0.01 ) {
                        // Ceiling oriented
                        isCeilingMounted = true;
                    }
                }





                // PTZ position limits
                JSONObject ptzConfigObj = activeSettings.optJSONObject("ptz_config");
                // A missing ptz_config leaves the device uninitialized and shows no toast, while
                // an empty one shows the not-supported toast.
                if (ptzConfigObj!=null) {
                    if (ptzConfigObj.length()!=0) {
                        JSONObject dObj = ptzConfigObj.optJSONObject("d");
                        MoPtzConfigValue config = new MoPtzConfigValue(dObj);

                        // The field array must hold at least two rows; a shorter list makes get
                        // throw here.
                        zoom0_x = config.field.get(0).get(0);
                        zoom0_y = config.field.get(0).get(1);
                        zoom1_x = config.field.get(1).get(0);
                        zoom1_y = config.field.get(1).get(1);
                        // The device counts as initialized only when at least three limit entries
                        // (x, y, z) of two values each exist. Otherwise the gestures stay disabled,
                        // even though the zoom values were read.
                        if (config.limits.size() >= 3 && config.limits.get(0).size() >= 2
                                && config.limits.get(1).size() >= 2 && config.limits.get(2).size() >= 2) {
                            xmin = config.limits.get(0).get(0);
                            xmax = config.limits.get(0).get(1);
                            ymin = config.limits.get(1).get(0);
                            ymax = config.limits.get(1).get(1);
                            zmin = config.limits.get(2).get(0);
                            zmax = config.limits.get(2).get(1);

                            // Free scrolling camera
                            if (xmin==360 && xmax==360) {
                                isFreeSpinning = true;
                            }

                            isInitializedDevice = true;
                        }
                        toastIfIsInitialized();
                    } else {
                        UtilToast.showToast(context, "PTZ is not supported");
                    }
                }
            }

            @Override
            public void onFinish_EE() {

            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject joResponse, JSONArray jaResponse, String stringResponse, Throwable throwable) {

            }
        });
    }


    /**
     * Both reply handlers call this, so the toast appears once, from whichever successful reply
     * completes initialization second.
     */
    private void toastIfIsInitialized() {
        if (isInitialized()) UtilToast.showToast(context, "PTZ Initialized");
    }

    private void retrieveStatus(String cameraId) {
        try {
            // The status query is the JSON array ["status"] in Base64, the same form
            // encodeCommandToBase64 gives move commands. If encoding throws, no request is sent
            // and the status flag stays false.
            String command = Base64.encodeToString("[\"status\"]".getBytes("UTF-8"), Base64.DEFAULT);
            UtilHttpCameraCommand.PTZ(context, cameraId, command, new EagleEyeHttpResponseHandler() {
                @Override
                public void onStart_EE() {

                }

                @Override
                public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray response_arr, String response_str) {
                    // The reply's pos list must hold at least three values, read as x, y and z.
                    PojoCameraCommandStatus p = new PojoCameraCommandStatus(response);
                    x = p.pos.get(0);
                    y = p.pos.get(1);
                    z = p.pos.get(2);
                    isInitializedStatus = true;
                    toastIfIsInitialized();
                }

                @Override
                public void onFinish_EE() {

                }

                @Override
                public void onFailure_EE(int statusCode, Header[] headers, JSONObject joResponse, JSONArray jaResponse, String stringResponse, Throwable throwable) {

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by every move command. Its callbacks are empty, so replies and failures are ignored
     * and x, y and z are never checked against the camera.
     */
    EagleEyeHttpResponseHandler responseHandler = new EagleEyeHttpResponseHandler() {
        @Override
        public void onStart_EE() {

        }

        @Override
        public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray response_arr, String response_str) {

        }

        @Override
        public void onFinish_EE() {

        }

        @Override
        public void onFailure_EE(int statusCode, Header[] headers, JSONObject joResponse, JSONArray jaResponse, String stringResponse, Throwable throwable) {

        }

    };






    /**
     * relTapX and relTapY arrive as pixel coordinates in the PTZ view and are reused to hold the
     * offset from its centre.
     */
    public void onTap(String cameraId, float relTapX, float relTapY) {
        if (!isInitialized()) return;

        ViewCameraPTZ ptzView = (ViewCameraPTZ)handler.findViewById(R.id.activity_ptz_viewcamera);

        // Maps pixels to -0.5..0.5 around the centre with y positive upwards: in a 1000 x 800
        // view, a tap at (750, 200) gives (0.25, 0.25).
        relTapX =   (relTapX / (float)ptzView.getWidth()) - 0.5f;
        relTapY = -((relTapY / (float)ptzView.getHeight()) - 0.5f);

        if (isCeilingMounted) {
            relTapX = -relTapX;
            relTapY = -relTapY;
        }


        // For a free-spinning camera at negative tilt, the vertical direction is flipped again
        // after any ceiling flip.
        if (isFreeSpinning && y < 0) {
            relTapY = -relTapY;
        }



        float x_ratio0 = zoom0_x/180;
        float x_ratio1 = zoom1_x/180;
        float y_ratio0 = zoom0_y/180;
        float y_ratio1 = zoom1_y/180;

        // Linear blend from the zoom0 ratio at z = 0 to the zoom1 ratio at z = 1. With zoom0_x =
        // 60 and zoom1_x = 6, z = 0.5 gives 0.3333 - 0.5 * 0.3 = 0.1833, so a 0.25 horizontal
        // offset moves x by about 0.046.
        float x_ratio = x_ratio0 - z*(x_ratio0-x_ratio1);
        float y_ratio = y_ratio0 - z*(y_ratio0-y_ratio1);

        float factor = 1f;
        x += relTapX * x_ratio * factor;
        y += relTapY * y_ratio * factor;



        // Pan wraps around by 2 (x = 1.1 becomes -0.9), while tilt is clamped to -1..1.
        x = x>1  ? x-2 :
            x<-1 ? x+2 : x;
        y = y>1  ?  1 :
            y<-1 ? -1 : y;


        // The %s conversion prints each float via toString, giving for example ["abs", {"x":0.25,
        // "y":0.0, "z":0.5}].
        String camera_command = String.format("[\"abs\", {\"x\":%s, \"y\":%s, \"z\":%s}]", x, y, z);
        camera_command = encodeCommandToBase64(camera_command);
        UtilHttpCameraCommand.PTZ(context, cameraId, camera_command, responseHandler);
    }

    public void onDoubleTap(String cameraId) {
        if (!isInitialized())
            return;

        // Double tap zooms in by 0.1 and caps at 1: z = 0.95 becomes 1.05, then 1. At 1 or above
        // it returns without sending a command.
        final float tailThreshold = 1f;
            if (z >= tailThreshold)
                return;
        float zoomFactor = 0.1f;

        z += zoomFactor;

        z = z >= tailThreshold ? 1 : z;


        String camera_command = String.format("[\"abs\", {\"x\":%s, \"y\":%s, \"z\":%s}]", x, y, z);
        camera_command = encodeCommandToBase64(camera_command);
        UtilHttpCameraCommand.PTZ(context, cameraId, camera_command, responseHandler);
    }

    public void onTwoFingerTap(String cameraId) {
        if (!isInitialized())
            return;

        // Two-finger tap zooms out by 0.1 and floors at 0: z = 0.05 becomes -0.05, then 0. At 0 or
        // below it returns without sending a command.
        final float tailThreshold = 0f;
            if (z <= tailThreshold)
                return;

        float zoomFactor = 0.1f;

        z -= zoomFactor;

        z = z <= tailThreshold ? 0 : z;


        String camera_command = String.format("[\"abs\", {\"x\":%s, \"y\":%s, \"z\":%s}]", x, y, z);
        camera_command = encodeCommandToBase64(camera_command);
        UtilHttpCameraCommand.PTZ(context, cameraId, camera_command, responseHandler);
    }















    public void onSwipeUp(String cameraId) {
        if (!isInitialized()) return;

        // Swipes move by a fixed 0.02 and clamp to -1..1 rather than wrapping; a ceiling mount
        // reverses the direction.
        if (isCeilingMounted) {
            // Ceiling orientation
            y -= 0.02f;
            y = y<-1 ? -1 : y;
        } else {
            // Normal orientation
            y += 0.02f;
            y = y>1 ? 1 : y;
        }

        String camera_command = String.format("[\"abs\", {\"x\":%s, \"y\":%s, \"z\":%s}]", x, y, z);
        camera_command = encodeCommandToBase64(camera_command);
        UtilHttpCameraCommand.PTZ(context, cameraId, camera_command, responseHandler);
    }

    public void onSwipeDown(String cameraId) {
        if (!isInitialized()) return;

        if (isCeilingMounted) {
            // Ceiling orientation
            y += 0.02f;
            y = y>1 ? 1 : y;
        } else {
            // Normal orientation
            y -= 0.02f;
            y = y<-1 ? -1 : y;
        }

        String camera_command = String.format("[\"abs\", {\"x\":%s, \"y\":%s, \"z\":%s}]", x, y, z);
        camera_command = encodeCommandToBase64(camera_command);
        UtilHttpCameraCommand.PTZ(context, cameraId, camera_command, responseHandler);
    }

    public void onSwipeLeft(String cameraId) {
        if (!isInitialized()) return;

        // Horizontal swipes clamp x as well, so unlike onTap's wrap they cannot carry the pan past
        // -1 or 1.
        if (isCeilingMounted) {
            // Ceiling orientation
            x += 0.02f;
            x = x>1 ? 1 : x;
        } else {
            // Normal orientation
            x -= 0.02f;
            x = x<-1 ? -1 : x;
        }

        String camera_command = String.format("[\"abs\", {\"x\":%s, \"y\":%s, \"z\":%s}]", x, y, z);
        camera_command = encodeCommandToBase64(camera_command);
        UtilHttpCameraCommand.PTZ(context, cameraId, camera_command, responseHandler);
    }


    public void onSwipeRight(String cameraId) {
        if (!isInitialized()) return;

        if (isCeilingMounted) {
            // Ceiling orientation
            x -= 0.02f;
            x = x<-1 ? -1 : x;

        } else {
            // Normal orientation
            x += 0.02f;
            x = x>1 ? 1 : x;
        }

        String camera_command = String.format("[\"abs\", {\"x\":%s, \"y\":%s, \"z\":%s}]", x, y, z);
        camera_command = encodeCommandToBase64(camera_command);
        UtilHttpCameraCommand.PTZ(context, cameraId, camera_command, responseHandler);
    }




    /**
     * If UTF-8 encoding throws, the command is returned unchanged as plain text.
     */
    private String encodeCommandToBase64(String command) {
        try {
            command = Base64.encodeToString(command.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return command;
    }
}
