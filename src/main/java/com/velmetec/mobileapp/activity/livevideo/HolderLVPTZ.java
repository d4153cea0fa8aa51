/*
 * Connects the live-video screen's gestures to a PTZ camera. The constructor starts two requests.
 * One fetches the device record, saves it to Realm and reads its PTZ configuration: ranges, limits
 * and orientation. The other sends a "status" command and reads the current x, y, z position. Each
 * success callback sets its own flag and calls checkIfInitialized, so the handler hears
 * ptzInitialized once both have arrived, in either order. ptzModeOn shows the overlays and
 * installs a gesture listener; each gesture plays a feedback animation, and swipes and taps by one
 * or two fingers send base64-encoded relative move commands; ptzModeOff hides the overlays again.
 */
package com.velmetec.mobileapp.activity.livevideo;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityLiveVideo;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.pojo.PojoCameraCommandStatus;
import com.velmetec.mobileapp.pojo.Pojo_Base_JsonObject;
import com.velmetec.mobileapp.util.UtilAnimation;
import com.velmetec.mobileapp.util.UtilString;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.UtilView;
import com.velmetec.mobileapp.util.http.UtilHttpCameraCommand;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.ViewLVGestures;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolderLVPTZ extends HolderLV_Base {

    /**
     * Supplies the views, context and camera id, and receives ptzInitialized once both flags are
     * set.
     */
    ActivityLiveVideo.ActivityLiveVideoHandler handler;

    boolean isPTZModeOn;
    /**
     * Set only by retrieveDevice's callback, and only when the limits hold three rows of at least
     * two entries each.
     */
    boolean isInitializedDevice;
    /**
     * Set only by retrieveStatus's callback; updateStatus refreshes the position without touching
     * it.
     */
    boolean isInitializedStatus;

    /* PTZ mode - Pan and Zoom control */

    float xmin, xmax, ymin, ymax, zmin, zmax;
    /**
     * Last camera position from a status response, overwritten by each one; ptzRelativeCommand and
     * onTap have parameters of the same names and don't change these.
     */
    float x, y, z;
    /**
     * Feedback overlays: the zoomer is scaled by the taps that zoom, the panner is centred on
     * single taps, and the swipper is slid by swipes.
     */
    View viewZoomer, viewPanner, viewSwipper;

    /**
     * Read from the config "field" rows: row 0 gives the ZoomMin values, row 1 ZoomMax and row 2
     * Full, with column 0 for x and column 1 for y.
     */
    float zoomXRangeFull, zoomYRangeFull;
    float zoomXRangeZoomMin, zoomXRangeZoomMax;
    float zoomYRangeZoomMin, zoomYRangeZoomMax;

    boolean isCeilingMounted; // means, that camera is mounted to the ceiling
    /**
     * Becomes true only when xmin and xmax both equal exactly 360, and is never set back to false.
     */
    boolean isFreeSpinning; // means, that both x limits of the PTZ config are 360

    /**
     * The views are looked up before the requests start; the results arrive through the response
     * callbacks, not as return values.
     */
    public HolderLVPTZ(ActivityLiveVideo.ActivityLiveVideoHandler handler) {
        super(handler);
        this.handler = handler;

        viewZoomer = handler.findViewById(R.id.activity_livevideo_view_zoomer);
        viewPanner = handler.findViewById(R.id.activity_livevideo_view_panner);
        viewSwipper = handler.findViewById(R.id.activity_livevideo_view_swipper);

        String cameraId = handler.getCameraId();
        retrieveDevice(cameraId);
        retrieveStatus(cameraId);
    }

    /**
     * A device config lacking full limits keeps this false for good, because no later call to
     * retrieveDevice is made here.
     */
    public boolean isInitialized() {
        return isInitializedDevice && isInitializedStatus;
    }

    /**
     * Both success callbacks call this, so whichever arrives second triggers the notice; for
     * example, status first leaves the device flag false and does nothing, then the device
     * response makes both true and calls ptzInitialized.
     */
    private void checkIfInitialized() {
        if (isInitialized()) {
            handler.ptzInitialized();
        }
    }

    /**
     * A failed request is ignored, so isInitializedDevice stays false and the handler is never
     * told PTZ is ready.
     */
    private void retrieveDevice(String cameraId) {
        UtilHttpDevice.get(handler.getContext(), cameraId, new EagleEyeHttpResponseHandler() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response_asObject, JSONArray response_asArray, String response_asString) {
                // store the device in Realm and read its PTZ configuration

                JSONObject cameraParameters;
                // cameraParameters is copied out inside the try because managed Realm objects
                // can't be read once the instance is closed.
                try(Realm realm = Realm.getDefaultInstance()) {
                    realm.beginTransaction();
                    String id = response_asObject.optString("id");

                    // The existing record with this id is updated if there is one; otherwise a new
                    // one is created with the id as its key.
                    EENDevice device = EENDevice.get(id, realm);
                    if (device == null) {
                        device = realm.createObject(EENDevice.class, id);
                    }
                    device.init(response_asObject, realm);
                    realm.commitTransaction();

                    cameraParameters = device.cameraParameters_AsJson;
                }

                // This and the other early returns skip checkIfInitialized, so a response without
                // PTZ settings never notifies the handler.
                if (cameraParameters == null) {
                    return;
                }

                JSONObject active_settings = cameraParameters.optJSONObject("active_settings");
                if (active_settings == null) {
                    return;
                }

                JSONObject orientationJSON = active_settings.optJSONObject("orientation");
                if (orientationJSON != null && orientationJSON.length() != 0) {
                    if (orientationJSON.has("v")) {
                        // an orientation of 180 marks a ceiling mounted camera
                        float standardOrientationIndicator = 180;
                        // A missing or non-numeric "v" reads as 0, which leaves isCeilingMounted
                        // false.
                        float vValue = (float)orientationJSON.optDouble("v", 0);

                        // Tolerance of 0.01: a v of 179.995 counts as ceiling mounted, but 179.9
                        // does not.
                        if (Math.abs(vValue - standardOrientationIndicator) < 0.01) {
                            isCeilingMounted = true;
                        }
                    }
                }

                JSONObject ptz_config = active_settings.optJSONObject("ptz_config");
                if (ptz_config == null || ptz_config.length() == 0) {
                    return;
                }

                // "d" carries the field, ptz_profile, modes and limits arrays parsed by
                // MoPtzConfigValue.
                JSONObject d = ptz_config.optJSONObject("d");
                if (d == null) {
                    return;
                }

                MoPtzConfigValue moPtzConfigValue = new MoPtzConfigValue(d);

                // Each field row always holds two entries, but three rows are read. For example,
                // field [[10,8],[60,45],[90,70]] gives zoomXRangeZoomMin 10, zoomXRangeZoomMax 60
                // and zoomXRangeFull 90, and 8, 45 and 70 for y.
                zoomXRangeZoomMin = moPtzConfigValue.field.get(0).get(0).floatValue();
                zoomXRangeZoomMax = moPtzConfigValue.field.get(1).get(0).floatValue();
                zoomXRangeFull    = moPtzConfigValue.field.get(2).get(0).floatValue();

                zoomYRangeZoomMin = moPtzConfigValue.field.get(0).get(1).floatValue();
                zoomYRangeZoomMax = moPtzConfigValue.field.get(1).get(1).floatValue();
                zoomYRangeFull    = moPtzConfigValue.field.get(2).get(1).floatValue();

                // Limits rows are x, y, z, each read as [min, max]. With fewer than three rows, or a
                // row of fewer than two entries, the limits keep their defaults of 0 and the
                // device part stays uninitialized.
                if (moPtzConfigValue.limits.size() >= 3 && moPtzConfigValue.limits.get(0).size() >= 2
                        && moPtzConfigValue.limits.get(1).size() >= 2 && moPtzConfigValue.limits.get(2).size() >= 2) {
                    xmin = moPtzConfigValue.limits.get(0).get(0).floatValue();
                    xmax = moPtzConfigValue.limits.get(0).get(1).floatValue();

                    ymin = moPtzConfigValue.limits.get(1).get(0).floatValue();
                    ymax = moPtzConfigValue.limits.get(1).get(1).floatValue();

                    zmin = moPtzConfigValue.limits.get(2).get(0).floatValue();
                    zmax = moPtzConfigValue.limits.get(2).get(1).floatValue();

                    // For example, limits [[360,360],[-90,0],[1,20]] mark the camera as free
                    // spinning; [[0,360],...] does not.
                    if (xmin == 360d && xmax == 360d) {
                        isFreeSpinning = true;
                    }

                    isInitializedDevice = true;
                }

                // Runs even when the limits check failed; isInitialized then stays false, so this
                // does nothing.
                checkIfInitialized();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response_asObject, JSONArray response_asArray, String response_asString, Throwable throwable) {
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
     * Sends the same "status" command as retrieveStatus but only refreshes x, y and z. It is sent
     * right after each zoom command, with no ordering between the two responses enforced here.
     */
    private void updateStatus() {
        String cameraId = handler.getCameraId();

        class StatusHandler extends EagleEyeHttpResponseHandler {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response_asObject, JSONArray response_asArray, String response_asString) {
                PojoCameraCommandStatus camStatus = new PojoCameraCommandStatus(response_asObject);
                // pos entries 0, 1 and 2 map to x, y and z.
                x = camStatus.pos.get(0).floatValue();
                y = camStatus.pos.get(1).floatValue();
                z = camStatus.pos.get(2).floatValue();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response_asObject, JSONArray response_asArray, String response_asString, Throwable throwable) {
            }

            @Override
            public void onStart_EE() {

            }

            @Override
            public void onFinish_EE() {

            }
        }

        String cmdStringBase64Encoded = "";
        try {
            // The command body is the JSON array ["status"]; format with no arguments returns the
            // text unchanged.
            String cmdStringPureJson = String.format("[\"status\"]");
            cmdStringBase64Encoded = Base64.encodeToString(cmdStringPureJson.getBytes("UTF-8"), Base64.DEFAULT);

            UtilHttpCameraCommand.PTZ(handler.getContext(), cameraId, cmdStringBase64Encoded, new StatusHandler());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateStatus, a successful response here marks the status part as initialized and may
     * fire ptzInitialized.
     */
    private void retrieveStatus(String cameraId) {

        class StatusHandler extends EagleEyeHttpResponseHandler {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response_asObject, JSONArray response_asArray, String response_asString) {
                PojoCameraCommandStatus camStatus = new PojoCameraCommandStatus(response_asObject);
                x = camStatus.pos.get(0).floatValue();
                y = camStatus.pos.get(1).floatValue();
                z = camStatus.pos.get(2).floatValue();

                isInitializedStatus = true;
                checkIfInitialized();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response_asObject, JSONArray response_asArray, String response_asString, Throwable throwable) {
            }

            @Override
            public void onStart_EE() {

            }

            @Override
            public void onFinish_EE() {

            }
        }

        String cmdStringBase64Encoded = "";
        try {
            String cmdStringPureJson = String.format("[\"status\"]");
            cmdStringBase64Encoded = Base64.encodeToString(cmdStringPureJson.getBytes("UTF-8"), Base64.DEFAULT);

            UtilHttpCameraCommand.PTZ(handler.getContext(), cameraId, cmdStringBase64Encoded, new StatusHandler());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public boolean isPTZModeOn() { return isPTZModeOn; }

    /* PTZ mode - Pan and Zoom control */

    public void ptzModeOn() {

        // Shows a toast, reveals the screen blocker, the mode label and the gesture view, then
        // installs the gesture listener before setting the flag.
        UtilToast.showToast(handler.getContext(), handler.getActivity().getString(R.string.ptz_mode_enabled));

        View screenBlocker = handler.findViewById(R.id.activity_livevideo_screenBlocker);
        screenBlocker.setVisibility(View.VISIBLE);

        TextView ptzModeEnabled = (TextView) handler.findViewById(R.id.activity_livevideo_tv_ptzModeEnabled);
        ptzModeEnabled.setVisibility(View.VISIBLE);

        View ptzControl = handler.findViewById(R.id.activity_livevideo_view_gestures);
        ptzControl.setVisibility(View.VISIBLE);

        // A new listener object is created on every call, so its busy flag starts again at false.
        setLVGesturesListener();

        isPTZModeOn = true;
    }

    /**
     * Single taps only place and animate the panner; the other gestures also send a relative move.
     */
    private void setLVGesturesListener() {

        ViewLVGestures viewLVGestures = (ViewLVGestures) handler.findViewById(R.id.activity_livevideo_view_gestures);

        viewLVGestures.setLVGesturesListener(new ViewLVGestures.ViewLVGesturesListener() {

            // REPEAT_COUNT is passed to every feedback animation; SWIPE_DISTANCE is how far the
            // swipper slides.
            final static private int REPEAT_COUNT = 2;
            final static private int SWIPE_DISTANCE = 200;

            // True from the start of a feedback animation until its completion callback; gestures
            // that arrive meanwhile return at once, so each animation carries at most one command.
            boolean isPTZEventHappening = false;

            @Override
            public void onDoubleTap() {

                if (isPTZEventHappening) {
                    return;
                }
                viewZoomer.setVisibility(View.VISIBLE);
                isPTZEventHappening = true;
                UtilAnimation.scale(viewZoomer, 0f, 1f, REPEAT_COUNT, () -> {
                    viewZoomer.setVisibility(View.INVISIBLE);
                    isPTZEventHappening = false;
                });
                // z of +0.1 zooms in; the status request that follows refreshes the stored
                // position.
                ptzRelativeCommand(0,0,0.1f);
                updateStatus();
            }

            @Override
            public void onTwoFingerTap() {
                if (isPTZEventHappening) {
                    return;
                }
                viewZoomer.setVisibility(View.VISIBLE);
                isPTZEventHappening = true;
                // The zoomer scales from 1 down to 0 here, the reverse of the double tap, to mark
                // zooming out.
                UtilAnimation.scale(viewZoomer, 1f, 0f, REPEAT_COUNT, () -> {
                    viewZoomer.setVisibility(View.INVISIBLE);
                    isPTZEventHappening = false;
                });
                // z of -0.1 zooms out, again followed by a status refresh.
                ptzRelativeCommand(0,0,-0.1f);
                updateStatus();
            }

            @Override
            public void onTap(float x, float y) {
                if (isPTZEventHappening) {
                    return;
                }

                handler.getGestureDimensions();

                // Tap coordinates are relative to the gesture view, so its offset is added; a tap
                // at (50,40) in a view placed at (0,120) centres the panner at (50,160).
                float newX = x + viewLVGestures.getX();
                float newY = y + viewLVGestures.getY();

                UtilView.setXCenter(viewPanner, newX);
                UtilView.setYCenter(viewPanner, newY);
                viewPanner.setVisibility(View.VISIBLE);

                isPTZEventHappening = true;
                UtilAnimation.scale(viewPanner, 0f, 1f, REPEAT_COUNT, () -> {
                    viewPanner.setVisibility(View.INVISIBLE);
                    isPTZEventHappening = false;
                });

            }
            @Override
            public void onSwipeUp() {
                if (isPTZEventHappening) {
                    return;
                }

                viewSwipper.setVisibility(View.VISIBLE);
                isPTZEventHappening = true;
                // The overlay slides up by SWIPE_DISTANCE while the command moves y by +0.04;
                // swipes send no status refresh, so x, y, z stay as last read.
                UtilAnimation.translateY(viewSwipper, 0, -SWIPE_DISTANCE, REPEAT_COUNT, () -> {
                    viewSwipper.setVisibility(View.INVISIBLE);
                    isPTZEventHappening = false;
                });
                ptzRelativeCommand(0,0.04f, 0);
            }

            @Override
            public void onSwipeDown() {
                if (isPTZEventHappening) {
                    return;
                }

                viewSwipper.setVisibility(View.VISIBLE);
                isPTZEventHappening = true;
                UtilAnimation.translateY(viewSwipper, 0, SWIPE_DISTANCE, REPEAT_COUNT, () -> {
                    viewSwipper.setVisibility(View.INVISIBLE);
                    isPTZEventHappening = false;
                });
                // Swipe down moves y by -0.04; left and right below move x by -0.04 and +0.04.
                ptzRelativeCommand(0,-0.04f, 0);
            }

            @Override
            public void onSwipeLeft() {
                if (isPTZEventHappening) {
                    return;
                }

                viewSwipper.setVisibility(View.VISIBLE);
                isPTZEventHappening = true;
                UtilAnimation.translateX(viewSwipper, 0, -SWIPE_DISTANCE, REPEAT_COUNT, () -> {
                    viewSwipper.setVisibility(View.INVISIBLE);
                    isPTZEventHappening = false;
                });
                ptzRelativeCommand(-0.04f,0, 0);
            }

            @Override
            public void onSwipeRight() {
                if (isPTZEventHappening) {
                    return;
                }

                viewSwipper.setVisibility(View.VISIBLE);
                isPTZEventHappening = true;
                UtilAnimation.translateX(viewSwipper, 0, SWIPE_DISTANCE, REPEAT_COUNT, () -> {
                    viewSwipper.setVisibility(View.INVISIBLE);
                    isPTZEventHappening = false;
                });
                ptzRelativeCommand(0.04f,0, 0);
            }
        });

    }

    private void ptzRelativeCommand(float x, float y, float z) {
        // Floats are printed with Float.toString, so (0, 0.04f, 0) yields ["rel", {"x":0.0,
        // "y":0.04, "z":0.0}] before encoding.
        String cmdString = String.format("[\"rel\", {\"x\":%s, \"y\":%s, \"z\":%s}]", x, y, z);
        String base64EncodedString = UtilString.encodeCommandToBase64(cmdString);
        // Every relative move shares responseHandler, whose callbacks ignore both success and
        // failure.
        UtilHttpCameraCommand.PTZ(handler.getContext(), handler.getCameraId(), base64EncodedString, responseHandler);
    }

    /**
     * A single shared no-op handler, so a failed move shows nothing to the user.
     */
    EagleEyeHttpResponseHandler responseHandler = new EagleEyeHttpResponseHandler() {
        @Override
        public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response_asObject, JSONArray response_asArray, String response_asString) {

        }

        @Override
        public void onFailure_EE(int statusCode, Header[] headers, JSONObject response_asObject, JSONArray response_asArray, String response_asString, Throwable throwable) {

        }

        @Override
        public void onStart_EE() {

        }

        @Override
        public void onFinish_EE() {

        }
    };

    /**
     * Undoes ptzModeOn with GONE rather than INVISIBLE, so the hidden views take no layout space;
     * the listener stays attached to the now hidden gesture view.
     */
    public void ptzModeOff() {

        UtilToast.showToast(handler.getContext(), handler.getActivity().getString(R.string.ptz_mode_disabled));

        View screenBlocker = handler.findViewById(R.id.activity_livevideo_screenBlocker);
        screenBlocker.setVisibility(View.GONE);

        TextView ptzModeEnabled = (TextView) handler.findViewById(R.id.activity_livevideo_tv_ptzModeEnabled);
        ptzModeEnabled.setVisibility(View.GONE);

        View ptzControl = handler.findViewById(R.id.activity_livevideo_view_gestures);
        ptzControl.setVisibility(View.GONE);

        isPTZModeOn = false;
    }

    /**
     * Parses the PTZ "d" object. Numbers are read with optInt, so fractional values are cut to
     * whole numbers and non-numeric entries become 0.
     */
    public class MoPtzConfigValue extends Pojo_Base_JsonObject {

        public ArrayList<ArrayList<Float>> field = new ArrayList<>();
        public String ptz_profile;
        public ArrayList<String> modes = new ArrayList<>();
        public ArrayList<ArrayList<Float>> limits = new ArrayList<>();

        public MoPtzConfigValue(JSONObject jsonObject) {
            super(jsonObject);

            JSONArray fieldArray = getJsonArray("field");
            int i = 0;
            for (; i < fieldArray.length(); i++) {
                JSONArray elementParent;
                try {
                    elementParent = fieldArray.getJSONArray(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    elementParent = null;
                }

                ArrayList<Float> elementAsArray = new ArrayList<>();
                // Each field row always gets exactly two entries; a source row [45] becomes [45.0,
                // 0.0].
                elementAsArray.add((float)elementParent.optInt(0, 0));
                elementAsArray.add((float)elementParent.optInt(1, 0));
                field.add(elementAsArray);
            }

            ptz_profile = getString("ptz_profile");

            JSONArray modesArray = getJsonArray("modes");
            for (i = 0; i < modesArray.length(); i++) {
                String element;
                try {
                    element = modesArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed read is stored as an empty string, so modes keeps one entry per
                    // source element.
                    element = "";
                }
                modes.add(element);
            }

            JSONArray limitsArray = getJsonArray("limits");
            for (i = 0; i < limitsArray.length(); i++) {
                JSONArray elementParent = null;
                try {
                    elementParent = limitsArray.getJSONArray(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Limits rows keep only the first one to three source entries, as many as exist;
                // for example, [0,350] becomes [0.0, 350.0], and retrieveDevice needs at least
                // two.
                ArrayList<Float> elementAsArray = new ArrayList<>();
                if (elementParent.length() >= 1) {
                    elementAsArray.add((float)elementParent.optInt(0, 0));
                }
                if (elementParent.length() >= 2) {
                    elementAsArray.add((float)elementParent.optInt(1, 0));
                }
                if (elementParent.length() >= 3) {
                    elementAsArray.add((float)elementParent.optInt(2, 0));
                }
                limits.add(elementAsArray);
            }
        }
    }

}
