// Plain stand-in for the service's API server (which commands cameras and bridges), not served: a
// MockWebServer on 127.0.0.1 whose dispatcher answers every address the app builds from the data
// file it is given (sample: stubs/data/sample.json). Started by tests and by the start command; the
// app reaches it through the system property server.url.
package com.velmetec.mobileapp.stubs;

import com.velmetec.mobileapp.stubs.ApiData.Session;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.LongToDoubleFunction;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers, from its data, the login paths (/g/aaa/...), every ConstantsHttp2 path, the clip export
 * (/g//video_download), the preview images and recordings (/asset/...) and the events websocket
 * (/api/v2/Device/&lt;account&gt;/Events). Everything but the login paths needs the auth_key cookie
 * that authorize sets (images also take it as the query parameter A); without it the answer is 401.
 * Forms the app's models do not fix, chosen here:
 * <ul>
 * <li>layouts: {"id", "name", "index", "settings": {...}, "panes": [...]}; put creates, post updates;</li>
 * <li>metrics, one [timestamp, value] pair per hour: camera {"bandwidth" (bytes), "packet_loss" (%),
 * "motion" (%)} over the last five days; bridge {"bandwidth", "bandwidth_measured" (bytes/s),
 * "storage" (bytes kept), "disk_space" (bytes free)} between start_timestamp and end_timestamp;</li>
 * <li>terms: GET {"urls": the notices not yet accepted}; PUT {"urls"} accepts them;</li>
 * <li>recordings: continuous, in ten-minute segments from camera_info.camera_oldest; previews
 * every second, the image's timestamp in the header X-Ee-Timestamp as "pre:&lt;timestamp&gt;".</li>
 * </ul>
 */
public class ApiServer {
    //region Declaration
    private static final long PREVIEW_STEP_MS = 1000;
    private static final long SEGMENT_MS = 10 * 60 * 1000;
    private static final long HOUR_MS = 60 * 60 * 1000;
    private static final long EVENT_INTERVAL_MS = 3000;
    /** The login paths, answered without a session. */
    private static final String AAA = "/g/aaa/";

    private final MockWebServer _server = new MockWebServer();
    private final ApiData _data;
    private final ScheduledExecutorService _events = Executors.newSingleThreadScheduledExecutor();
    /** Camera id → PTZ position x, y, z. */
    private final Map<String, double[]> _ptz = new HashMap<>();
    //endregion

    //region Constructor
    private ApiServer(ApiData data) {
        _data = data;
    }

    /** Starts on a free port of 127.0.0.1 with the data of this JSON file. */
    public static ApiServer start(File data) throws IOException {
        try (InputStream in = new FileInputStream(data)) {
            return start(in);
        }
    }

    public static ApiServer start(InputStream data) throws IOException {
        ApiServer server;
        try {
            server = new ApiServer(new ApiData(new JSONObject(new String(readAll(data), StandardCharsets.UTF_8))));
        } catch (JSONException e) {
            throw new IOException("data is not a JSON object", e);
        }
        final ApiServer running = server;
        server._server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return running.dispatch(request);
            }
        });
        server._server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }
    //endregion

    //region Public Methods
    /** The base address, e.g. "http://127.0.0.1:PORT", to give as server.url. */
    public String url() {
        return "http://127.0.0.1:" + _server.getPort();
    }

    /** The support messages received (POST /g/feedback), which nothing in the app reads back. */
    public JSONArray feedback() {
        synchronized (_data) {
            return _data.list("feedback");
        }
    }

    /** The clip exports requested (PUT /g//video_download); the app shows only their names. */
    public JSONArray exports() {
        synchronized (_data) {
            return _data.list("exports");
        }
    }

    public void shutdown() throws IOException {
        _events.shutdownNow();
        _server.shutdown();
    }
    //endregion

    //region Routes
    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        JSONObject body = body(request);
        synchronized (_data) {
            switch (path) {
                case AAA + "authenticate":
                    return authenticate(body);
                case AAA + "two_factor_authenticate":
                    JSONObject user = userOfToken(body);
                    JSONObject types = user == null ? null : user.optJSONObject("two_factor");
                    return types != null && types.has(body.optString("two_factor_authentication_type")) ? ok() : error(400, "no such method");
                case AAA + "authorize":
                    return authorize(body);
                case AAA + "create_account":
                    return createAccount(body);
                case AAA + "forgot_password":
                    return _data.find("users", "email", body.optString("email")) != null ? ok() : error(404, "unknown e-mail");
            }
            String key = sessionKey(request, url);
            Session session = key == null ? null : _data.sessions.get(key);
            if (session == null) {
                return error(401, "not signed in");
            }
            if (path.matches("/api/v2/Device/[^/]+/Events")) {
                return events(session);
            }
            if (path.startsWith("/asset/") && path.endsWith("/image.jpeg")) {
                return image(session, path.substring(7, path.length() - 11), url);
            }
            return route(request.getMethod() + " " + path, session, key, url, body);
        }
    }

    private MockResponse route(String call, Session session, String key, HttpUrl url, JSONObject body) {
        JSONObject user = _data.find("users", "id", session.userId);
        String id = url.queryParameter("id");
        if (user == null) {
            _data.sessions.remove(key);
            return error(401, "user deleted");
        }
        switch (call) {
            case "GET /g/aaa/isauth":
                return ok();
            case "POST /g/aaa/logout":
                _data.sessions.remove(key);
                return ok().addHeader("Set-Cookie", "auth_key=; Max-Age=0; Path=/")
                        .addHeader("Set-Cookie", "videobank_sessionid=; Max-Age=0; Path=/");
            case "POST /g/aaa/switch_account":
                return switchAccount(session, user, body.optString("account_id", null));
            case "POST /g/aaa/change_password":
                if (!user.optString("password").equals(body.optString("current_password"))) {
                    return error(403, "wrong password");
                }
                ApiData.put(user, "password", body.optString("password"));
                return ok();

            case "GET /g/user":
                JSONObject other = id == null ? user : userInAccount(session, id);
                return other == null ? error(404, "no such user")
                        : json(200, _data.userJson(other, other == user ? session.accountId : null));
            case "PUT /g/user":
                return createUser(session, body);
            case "POST /g/user":
                other = userInAccount(session, body.optString("id"));
                if (other == null) {
                    return error(404, "no such user");
                }
                body.remove("password");
                body.remove("account_id");
                ApiData.merge(other, body);
                return json(200, _data.userJson(other, null));
            case "DELETE /g/user":
                other = userInAccount(session, id);
                if (other == null) {
                    return error(404, "no such user");
                }
                _data.remove("users", other);
                return ok();
            case "GET /g/user/list":
                JSONArray users = new JSONArray();
                for (JSONObject each : _data.all("users", "account_id", session.accountId)) {
                    users.put(_data.userJson(each, null));
                }
                return json(200, users);
            case "GET /g/user/terms":
                other = id == null ? user : _data.find("users", "id", id);
                return other == null ? error(404, "no such user") : json(200, object("urls", _data.pendingNotices(other)));
            case "PUT /g/user/terms":
                JSONArray accepted = user.optJSONArray("accepted_notices") != null ? user.optJSONArray("accepted_notices") : new JSONArray();
                JSONArray urls = body.optJSONArray("urls");
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    accepted.put(urls.optString(i));
                }
                ApiData.put(user, "accepted_notices", accepted);
                return ok();
            case "PUT /g/user/push_token":
                JSONObject tokens = ApiData.child(user, "push_tokens");
                ApiData.put(tokens, body.optString("token"), body.optString("platform"));
                return ok();
            case "DELETE /g/user/push_token":
                ApiData.child(user, "push_tokens").remove(String.valueOf(url.queryParameter("token")));
                return ok();

            case "GET /g/account":
                JSONObject account = accountOf(user, id);
                return account == null ? error(404, "no such account") : json(200, account);
            case "POST /g/account":
                return updateAccount(accountOf(user, body.optString("id")), body);
            case "GET /g/account/list":
                return json(200, new JSONArray(_data.accountsOf(user)));

            case "GET /g/list/devices":
            case "GET /g/device/list":
                JSONArray list = new JSONArray();
                for (JSONObject device : _data.devicesOf(session)) {
                    String only = url.queryParameter("e");
                    if (only == null || only.equals(device.optString("id"))) {
                        list.put(_data.listEntry(device, session));
                    }
                }
                return json(200, list);
            case "GET /g/device":
                JSONObject device = _data.visibleDevice(session, id);
                return device == null ? error(404, "no such device") : json(200, device);
            case "POST /g/device":
                device = _data.find("devices", "id", body.optString("id"));
                if (device == null || !session.accountId.equals(device.optString("account_id"))) {
                    return error(404, "no such device");
                }
                updateDevice(device, body);
                return json(200, device);
            case "PUT /g/device":
                return addDevice(session, body);
            case "DELETE /g/device":
                device = _data.find("devices", "id", id);
                if (device == null || !session.accountId.equals(device.optString("account_id"))) {
                    return error(404, "no such device");
                }
                _data.remove("devices", device);
                for (JSONObject camera : _data.all("devices", "account_id", session.accountId)) {
                    JSONArray bridges = camera.optJSONArray("bridges");
                    for (int i = bridges == null ? -1 : bridges.length() - 1; i >= 0; i--) {
                        if (id.equals(bridges.optString(i))) {
                            bridges.remove(i);
                        }
                    }
                }
                return ok();
            case "POST /g/device/all_on":
            case "POST /g/device/all_off":
                // Optional {"camera_ids": [...]} limits it to those cameras.
                JSONArray cameraIds = body.optJSONArray("camera_ids");
                if (body.has("camera_ids") && cameraIds == null) {
                    return error(400, "camera_ids is not a list");
                }
                for (JSONObject camera : _data.all("devices", "account_id", session.accountId)) {
                    if ((cameraIds == null || ApiData.contains(cameraIds, camera.optString("id")))
                            && !"bridge".equals(camera.optString("type")) && "ATTD".equals(camera.optString("service_status", "ATTD"))) {
                        ApiData.setCameraOn(camera, call.endsWith("on"));
                    }
                }
                return ok();
            case "POST /g/device/command":
                return command(session, body);

            case "GET /g/managed_switch/list":
                JSONArray switches = new JSONArray();
                for (JSONObject each : _data.all("switches", "account_id", session.accountId)) {
                    switches.put(each);
                }
                return json(200, switches);
            case "POST /g/managed_switch/control":
                return controlSwitch(session, body);

            case "GET /g/layout/list":
                return json(200, new JSONArray(layouts(session)));
            case "GET /g/layout":
                JSONObject layout = layout(session, id);
                return layout == null ? error(404, "no such layout") : json(200, layout);
            case "PUT /g/layout":
                layout = object("id", ApiData.newId());
                ApiData.put(layout, "account_id", session.accountId);
                ApiData.put(layout, "panes", new JSONArray());
                body.remove("id");
                ApiData.merge(layout, body);
                _data.list("layouts").put(layout);
                layouts(session);
                return json(200, layout);
            case "POST /g/layout":
                layout = layout(session, body.optString("id"));
                if (layout == null) {
                    return error(404, "no such layout");
                }
                body.remove("account_id");
                ApiData.merge(layout, body);
                return json(200, layout);
            case "DELETE /g/layout":
                layout = layout(session, id);
                if (layout == null) {
                    return error(404, "no such layout");
                }
                _data.remove("layouts", layout);
                layouts(session);
                return ok();

            case "GET /g/metric/camerabandwidth":
                return cameraMetrics(session, id);
            case "GET /g/metric/bridgebandwidth":
                return bridgeMetrics(session, id, url);
            case "POST /g/feedback":
                ApiData.put(body, "user_id", session.userId);
                _data.list("feedback").put(body);
                return ok();

            case "PUT /g//video_download":
                if (_data.visibleDevice(session, body.optString("camera_id")) == null) {
                    return error(404, "no such camera");
                }
                String exportId = ApiData.newId();
                ApiData.put(body, "id", exportId);
                ApiData.put(body, "user_id", session.userId);
                ApiData.put(body, "url", url() + "/g/video_download/" + exportId + ".mp4");
                _data.list("exports").put(body);
                return json(200, object("id", exportId));
            case "GET /g//video_download":
                return json(200, new JSONArray(_data.all("exports", "user_id", session.userId)));
            case "GET /asset/list/video":
                return videoList(session, url);
        }
        if (call.startsWith("GET /g/video_download/")) {
            // An export's file: the header of an MP4 file, enough for a download to complete.
            return new MockResponse().setHeader("Content-Type", "video/mp4")
                    .setBody(new Buffer().write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0}));
        }
        return error(404, "no such address");
    }
    //endregion

    //region Session
    private MockResponse authenticate(JSONObject body) {
        JSONObject user = _data.find("users", "email", body.optString("username"));
        if (user == null || !user.optString("password").equals(body.optString("password"))) {
            return error(401, "wrong e-mail or password");
        }
        String outside = outsideAccessPeriod(user);
        if (outside != null) {
            return new MockResponse().setResponseCode(403).setBody(outside);
        }
        String token = UUID.randomUUID().toString();
        _data.tokens.put(token, user.optString("id"));
        JSONObject reply = object("token", token);
        if (user.optJSONObject("two_factor") != null) {
            ApiData.put(reply, "two_factor_authentication_code", user.optJSONObject("two_factor"));
        }
        return json(200, reply);
    }

    /**
     * A user with two-factor methods needs two_factor_authentication_code; without it the answer is
     * 401 listing the methods, as authenticate did.
     */
    private MockResponse authorize(JSONObject body) {
        JSONObject user = userOfToken(body);
        if (user == null) {
            return error(401, "unknown token");
        }
        JSONObject types = user.optJSONObject("two_factor");
        if (types != null && types.length() > 0) {
            String code = body.optString("two_factor_authentication_code", null);
            if (code == null) {
                return json(401, object("two_factor_authentication_code", types));
            }
            if (!code.equals(user.optString("two_factor_code"))) {
                return error(401, "wrong code");
            }
        }
        _data.tokens.remove(body.optString("token"));
        String key = UUID.randomUUID().toString().replace("-", "");
        _data.sessions.put(key, new Session(user.optString("id"), user.optString("account_id")));
        return json(200, _data.userJson(user, null))
                .addHeader("Set-Cookie", "auth_key=" + key + "; Path=/")
                .addHeader("Set-Cookie", "videobank_sessionid=" + key + "; Path=/");
    }

    private JSONObject userOfToken(JSONObject body) {
        return _data.find("users", "id", _data.tokens.get(body.optString("token")));
    }

    /** The auth_key cookie, else the query parameter A. */
    private static String sessionKey(RecordedRequest request, HttpUrl url) {
        String cookies = request.getHeader("Cookie");
        for (String pair : cookies == null ? new String[0] : cookies.split(";")) {
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals("auth_key")) {
                return nameValue[1];
            }
        }
        return url.queryParameter("A");
    }

    /**
     * Null inside the user's access period ("d-HHmm-HHmm", d 0 = Monday, in the user's utc_offset)
     * or without one; else the refusal the login shows: "...access_period=...; timezone=...".
     */
    private static String outsideAccessPeriod(JSONObject user) {
        JSONArray periods = user.optJSONArray("access_period");
        if (periods == null || periods.length() == 0) {
            return null;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.add(Calendar.SECOND, user.optInt("utc_offset"));
        String day = String.valueOf((now.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < periods.length(); i++) {
            String[] parts = periods.optString(i).split("-");
            if (parts.length == 3 && parts[0].equals(day)
                    && Integer.parseInt(parts[1]) <= time && time < Integer.parseInt(parts[2])) {
                return null;
            }
            all.add(periods.optString(i));
        }
        return "Outside the user's access_period=" + String.join(",", all) + "; timezone=" + user.optString("timezone", "UTC");
    }

    private MockResponse createAccount(JSONObject body) {
        String email = body.optString("email");
        if (email.isEmpty() || body.optString("password").isEmpty()) {
            return error(400, "e-mail and password needed");
        }
        if (_data.find("users", "email", email) != null) {
            return error(409, "e-mail taken");
        }
        JSONObject account = object("id", ApiData.newId());
        ApiData.put(account, "name", email);
        _data.list("accounts").put(account);
        JSONObject user = object("id", ApiData.newId());
        ApiData.put(user, "email", email);
        ApiData.put(user, "password", body.optString("password"));
        ApiData.put(user, "account_id", account.optString("id"));
        JSONObject permissions = new JSONObject();
        for (String permission : new String[]{"can_accessHistory", "can_accessLayouts", "can_addRemoveDevice", "can_controlPTZ",
                "can_download", "can_editBilling", "can_editShared", "can_enableCameras", "can_showLiveVideo", "can_viewPreviews"}) {
            ApiData.put(permissions, permission, true);
        }
        ApiData.put(user, "permissions", permissions);
        _data.list("users").put(user);
        return json(200, object("id", user.optString("id")));
    }

    /** No account id: back to the user's own account; else one of its sub-accounts. */
    private MockResponse switchAccount(Session session, JSONObject user, String accountId) {
        JSONObject account = accountOf(user, accountId == null || accountId.equals("null") ? user.optString("account_id") : accountId);
        if (account == null) {
            return error(403, "not your account");
        }
        session.accountId = account.optString("id");
        return json(200, _data.userJson(user, session.accountId));
    }
    //endregion

    //region Users and accounts
    private JSONObject userInAccount(Session session, String id) {
        JSONObject user = _data.find("users", "id", id);
        return user != null && session.accountId.equals(user.optString("account_id")) ? user : null;
    }

    private MockResponse createUser(Session session, JSONObject body) {
        if (_data.find("users", "email", body.optString("email")) != null) {
            return error(409, "e-mail taken");
        }
        JSONObject user = object("id", ApiData.newId());
        body.remove("id");
        ApiData.merge(user, body);
        ApiData.put(user, "account_id", session.accountId);
        _data.list("users").put(user);
        return json(200, object("id", user.optString("id")));
    }

    /** One of the accounts the user may open (own or sub-account), or null. */
    private JSONObject accountOf(JSONObject user, String id) {
        for (JSONObject account : _data.accountsOf(user)) {
            if (account.optString("id").equals(id)) {
                return account;
            }
        }
        return null;
    }

    /** camera_shares entries ["M" | "D", camera id, e-mails...] set or drop a camera's shares. */
    private MockResponse updateAccount(JSONObject account, JSONObject body) {
        if (account == null) {
            return error(404, "no such account");
        }
        JSONArray changes = body.optJSONArray("camera_shares");
        body.remove("camera_shares");
        body.remove("id");
        ApiData.merge(account, body);
        JSONArray shares = account.optJSONArray("camera_shares") != null ? account.optJSONArray("camera_shares") : new JSONArray();
        for (int i = 0; changes != null && i < changes.length(); i++) {
            JSONArray change = changes.optJSONArray(i);
            String cameraId = change.optString(1);
            for (int j = shares.length() - 1; j >= 0; j--) {
                if (cameraId.equals(shares.optJSONArray(j).optString(0))) {
                    shares.remove(j);
                }
            }
            if ("M".equals(change.optString(0))) {
                JSONArray share = new JSONArray().put(cameraId);
                for (int j = 2; j < change.length(); j++) {
                    share.put(change.optString(j));
                }
                shares.put(share);
            }
        }
        ApiData.put(account, "camera_shares", shares);
        return json(200, account);
    }
    //endregion

    //region Devices
    /**
     * Top-level keys are set; "settings" (object or JSON text) is merged into the device settings;
     * camera_settings_add.settings sets active settings (camera_on turns the camera on or off), its
     * other keys (schedules) merge into camera_parameters.user_settings; camera_settings_delete drops
     * keys there. A camera given its user name and password stops needing them.
     */
    private static void updateDevice(JSONObject device, JSONObject body) {
        JSONObject settings = ApiData.objectOrText(body, "settings");
        JSONObject add = ApiData.objectOrText(body, "camera_settings_add");
        JSONObject delete = ApiData.objectOrText(body, "camera_settings_delete");
        for (String key : new String[]{"id", "account_id", "settings", "camera_settings_add", "camera_settings_delete"}) {
            body.remove(key);
        }
        ApiData.merge(device, body);
        if (settings != null) {
            ApiData.merge(ApiData.child(device, "settings"), settings);
            if (settings.has("username") && settings.has("password")) {
                ApiData.put(device, "status", ApiData.STATUS_REGISTERED);
                ApiData.setCameraOn(device, true);
            }
        }
        JSONObject userSettings = ApiData.child(ApiData.child(device, "camera_parameters"), "user_settings");
        if (add != null) {
            JSONObject active = add.optJSONObject("settings");
            add.remove("settings");
            for (Iterator<String> keys = active == null ? null : active.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                Object value = active.opt(key);
                if (key.equals("camera_on")) {
                    ApiData.setCameraOn(device, Boolean.TRUE.equals(value) || value instanceof Number && ((Number) value).intValue() != 0);
                } else {
                    ApiData.setActiveSetting(device, key, value);
                }
            }
            ApiData.merge(userSettings, add);
        }
        if (delete != null) {
            ApiData.unmerge(userSettings, delete);
        }
    }

    /**
     * An "id" naming a camera available to the account attaches it; otherwise a new device (a
     * bridge given by "type" and "connectID") joins the account.
     */
    private MockResponse addDevice(Session session, JSONObject body) {
        JSONObject device = _data.find("devices", "id", body.optString("id", null));
        if (device != null && !session.accountId.equals(device.optString("account_id"))) {
            return error(409, "device attached elsewhere");
        }
        if (device == null) {
            device = object("id", ApiData.newId());
            ApiData.put(device, "account_id", session.accountId);
            ApiData.put(device, "type", body.optString("type", "camera"));
            ApiData.put(device, "status", ApiData.STATUS_REGISTERED | ApiData.STATUS_ONLINE);
            _data.list("devices").put(device);
        }
        ApiData.put(device, "service_status", "ATTD");
        updateDevice(device, body);
        return json(200, object("id", device.optString("id")));
    }

    /** A Base64 JSON command: ["status"], ["rel", {x, y, z}] or ["abs", {x, y, z}]; answers {"pos"}. */
    private MockResponse command(Session session, JSONObject body) {
        String id = body.optString("id");
        if (_data.visibleDevice(session, id) == null) {
            return error(404, "no such camera");
        }
        double[] pos = _ptz.computeIfAbsent(id, k -> new double[3]);
        try {
            JSONArray command = new JSONArray(new String(Base64.getMimeDecoder().decode(body.optString("command")), StandardCharsets.UTF_8));
            JSONObject move = command.optJSONObject(1);
            String[] axes = {"x", "y", "z"};
            for (int i = 0; move != null && i < 3; i++) {
                double value = move.optDouble(axes[i], 0);
                pos[i] = "rel".equals(command.optString(0)) ? pos[i] + value : move.has(axes[i]) ? value : pos[i];
            }
            return json(200, object("pos", new JSONArray().put(pos[0]).put(pos[1]).put(pos[2])));
        } catch (JSONException | IllegalArgumentException e) {
            return error(400, "bad command");
        }
    }

    /** Commands "enable" and "disable" set the named ports; "reboot" changes nothing. */
    private MockResponse controlSwitch(Session session, JSONObject body) {
        JSONObject managedSwitch = _data.find("switches", "guid", body.optString("switch_guid"));
        if (managedSwitch == null || !session.accountId.equals(managedSwitch.optString("account_id"))) {
            return error(404, "no such switch");
        }
        String command = body.optString("command");
        if (!command.equals("enable") && !command.equals("disable") && !command.equals("reboot")) {
            return error(400, "unknown command");
        }
        JSONArray ports = body.optJSONArray("ports");
        for (int i = 0; ports != null && !command.equals("reboot") && i < ports.length(); i++) {
            JSONObject port = ApiData.child(managedSwitch, "ports").optJSONObject(ports.optString(i));
            if (port != null) {
                ApiData.put(port, "enabled", command.equals("enable"));
            }
        }
        return ok();
    }
    //endregion

    //region Layouts and metrics
    /** The account's layouts, their "index" renumbered in list order. */
    private List<JSONObject> layouts(Session session) {
        List<JSONObject> layouts = _data.all("layouts", "account_id", session.accountId);
        for (int i = 0; i < layouts.size(); i++) {
            ApiData.put(layouts.get(i), "index", i);
        }
        return layouts;
    }

    private JSONObject layout(Session session, String id) {
        for (JSONObject layout : layouts(session)) {
            if (layout.optString("id").equals(id)) {
                return layout;
            }
        }
        return null;
    }

    private MockResponse cameraMetrics(Session session, String id) {
        final JSONObject camera = _data.visibleDevice(session, id);
        if (camera == null) {
            return error(404, "no such camera");
        }
        long now = System.currentTimeMillis();
        JSONObject metrics = object("id", id);
        ApiData.put(metrics, "bandwidth", series(now - 120 * HOUR_MS, now, t -> bytesPerHour(camera, t)));
        ApiData.put(metrics, "packet_loss", series(now - 120 * HOUR_MS, now, t -> isOn(camera) ? 0.5 * daylight(t) : 0));
        ApiData.put(metrics, "motion", series(now - 120 * HOUR_MS, now, t -> isOn(camera) ? 40 * daylight(t) : 0));
        return json(200, metrics);
    }

    /** The bridge's figures sum those of its attached cameras; its disk is "disk_size" bytes (1 TB). */
    private MockResponse bridgeMetrics(Session session, String id, HttpUrl url) {
        final JSONObject bridge = _data.visibleDevice(session, id);
        long start = ApiData.millis(String.valueOf(url.queryParameter("start_timestamp")));
        long end = ApiData.millis(String.valueOf(url.queryParameter("end_timestamp")));
        if (bridge == null || start < 0 || end < start) {
            return error(bridge == null ? 404 : 400, "no such bridge or range");
        }
        final List<JSONObject> cameras = new ArrayList<>();
        for (JSONObject device : _data.devicesOf(session)) {
            if (ApiData.contains(device.optJSONArray("bridges"), id) && "ATTD".equals(device.optString("service_status", "ATTD"))) {
                cameras.add(device);
            }
        }
        LongToDoubleFunction bandwidth = t -> {
            double sum = 0;
            for (JSONObject camera : cameras) {
                sum += bytesPerHour(camera, t);
            }
            return sum;
        };
        double diskSize = bridge.optDouble("disk_size", 1e12);
        JSONObject metrics = object("id", id);
        ApiData.put(metrics, "bandwidth", series(start, end, bandwidth));
        ApiData.put(metrics, "bandwidth_measured", series(start, end, t -> bandwidth.applyAsDouble(t) / 3600));
        ApiData.put(metrics, "storage", series(start, end, t -> Math.min(diskSize, bandwidth.applyAsDouble(t) * 24 * 30)));
        ApiData.put(metrics, "disk_space", series(start, end, t -> Math.max(0, diskSize - bandwidth.applyAsDouble(t) * 24 * 30)));
        return json(200, metrics);
    }

    private static JSONArray series(long start, long end, LongToDoubleFunction value) {
        JSONArray series = new JSONArray();
        for (long t = start - start % HOUR_MS; t <= end; t += HOUR_MS) {
            try {
                series.put(new JSONArray().put(ApiData.timestamp(t)).put(Math.round(value.applyAsDouble(t) * 100) / 100.0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return series;
    }

    /** A camera that is on sends 500 kbit/s by day, a third of it by night. */
    private static double bytesPerHour(JSONObject camera, long t) {
        return isOn(camera) ? 500 * 1000 / 8 * 3600 * (1 + 2 * daylight(t)) / 3 : 0;
    }

    /** 0 at midnight UTC, 1 at noon. */
    private static double daylight(long t) {
        return (1 - Math.cos(2 * Math.PI * (t % (24 * HOUR_MS)) / (24 * HOUR_MS))) / 2;
    }

    private static boolean isOn(JSONObject device) {
        return (device.optInt("status") & ApiData.STATUS_ONLINE) != 0;
    }
    //endregion

    //region Assets and events
    /**
     * prev: the preview before the timestamp, after: the one after it (none past now), asset: the one
     * at it. None before the camera's oldest recording.
     */
    private MockResponse image(Session session, String kind, HttpUrl url) {
        JSONObject camera = _data.visibleDevice(session, url.queryParameter("id"));
        long requested = ApiData.millis(String.valueOf(url.queryParameter("timestamp")));
        if (camera == null || requested < 0) {
            return error(camera == null ? 404 : 400, "no such camera or timestamp");
        }
        long t = kind.equals("prev") ? floor(requested - 1, PREVIEW_STEP_MS)
                : kind.equals("after") ? floor(requested, PREVIEW_STEP_MS) + PREVIEW_STEP_MS
                : floor(requested, PREVIEW_STEP_MS);
        if (!kind.equals("prev") && !kind.equals("after") && !kind.equals("asset") || t > System.currentTimeMillis() || t < oldest(camera)) {
            return error(404, "no image");
        }
        return new MockResponse().setHeader("Content-Type", "image/jpeg")
                .setHeader("X-Ee-Timestamp", "pre:" + ApiData.timestamp(t))
                .setBody(new Buffer().write(picture(camera.optString("id"), t)));
    }

    /** count recordings [{"s", "e"}] from the one holding t (c: the camera). */
    private MockResponse videoList(Session session, HttpUrl url) {
        JSONObject camera = _data.visibleDevice(session, url.queryParameter("c"));
        long t = ApiData.millis(String.valueOf(url.queryParameter("t")));
        if (camera == null || t < 0) {
            return error(camera == null ? 404 : 400, "no such camera or timestamp");
        }
        long now = System.currentTimeMillis();
        int count = url.queryParameter("count") == null ? 1 : Integer.parseInt(url.queryParameter("count"));
        JSONArray segments = new JSONArray();
        for (long s = Math.max(floor(t, SEGMENT_MS), oldest(camera)); s < now && segments.length() < count; s = floor(s, SEGMENT_MS) + SEGMENT_MS) {
            JSONObject segment = object("s", ApiData.timestamp(s));
            ApiData.put(segment, "e", ApiData.timestamp(Math.min(floor(s, SEGMENT_MS) + SEGMENT_MS, now)));
            segments.put(segment);
        }
        return json(200, segments);
    }

    /**
     * After the app's subscription {"cameras": {id: ...}}, sends every few seconds
     * {"data": {id: {"status": bitmask, "pre": timestamp of the newest preview (online cameras)}}}
     * for the subscribed devices the session sees, until the socket closes or the session ends.
     */
    private MockResponse events(final Session session) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            private ScheduledFuture<?> _push;

            @Override
            public synchronized void onMessage(final WebSocket webSocket, String text) {
                final List<String> ids = new ArrayList<>();
                try {
                    JSONObject cameras = new JSONObject(text).optJSONObject("cameras");
                    for (Iterator<String> keys = cameras == null ? null : cameras.keys(); keys != null && keys.hasNext(); ) {
                        ids.add(keys.next());
                    }
                } catch (JSONException e) {
                    return;
                }
                stop();
                _push = _events.scheduleAtFixedRate(() -> push(webSocket, ids), 0, EVENT_INTERVAL_MS, TimeUnit.MILLISECONDS);
            }

            private void push(WebSocket webSocket, List<String> ids) {
                JSONObject data = new JSONObject();
                synchronized (_data) {
                    if (!_data.sessions.containsValue(session)) {
                        webSocket.close(1008, "signed out");
                        stop();
                        return;
                    }
                    for (String id : ids) {
                        JSONObject device = _data.visibleDevice(session, id);
                        if (device != null) {
                            JSONObject event = object("status", device.optInt("status"));
                            if (isOn(device) && !"bridge".equals(device.optString("type"))) {
                                ApiData.put(event, "pre", ApiData.timestamp(floor(System.currentTimeMillis(), PREVIEW_STEP_MS)));
                            }
                            ApiData.put(data, id, event);
                        }
                    }
                }
                webSocket.send(object("data", data).toString());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                stop();
                // Echoes the app's code: PollService tells its own closes (4999) by it.
                webSocket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                stop();
            }

            private synchronized void stop() {
                if (_push != null) {
                    _push.cancel(false);
                }
            }
        });
    }

    /** A small picture: the camera's own colour, a bar that moves each second and one each minute. */
    private static byte[] picture(String cameraId, long t) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((cameraId.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        graphics.fillRect(0, 0, 320, 180);
        graphics.setColor(Color.DARK_GRAY);
        graphics.fillRect((int) (t / 1000 % 60) * 320 / 60, 0, 6, 180);
        graphics.fillRect(0, (int) (t / 60000 % 60) * 180 / 60, 320, 4);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static long oldest(JSONObject camera) {
        JSONObject info = camera.optJSONObject("camera_info");
        return Math.max(0, ApiData.millis(info == null ? "" : info.optString("camera_oldest")));
    }

    private static long floor(long t, long step) {
        return t - Math.floorMod(t, step);
    }
    //endregion

    //region Helpers
    /** The JSON body, or a form body as an object of strings; an empty object otherwise. */
    private static JSONObject body(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        String type = String.valueOf(request.getHeader("Content-Type"));
        try {
            if (!type.startsWith("application/x-www-form-urlencoded")) {
                return text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            }
            JSONObject form = new JSONObject();
            for (String pair : text.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
                }
            }
            return form;
        } catch (JSONException | IOException e) {
            return new JSONObject();
        }
    }

    private static JSONObject object(String key, Object value) {
        JSONObject json = new JSONObject();
        ApiData.put(json, key, value);
        return json;
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse ok() {
        return json(200, new JSONObject());
    }

    private static MockResponse error(int code, String message) {
        return json(code, object("error", message));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
    //endregion
}
