package com.velmetec.mobileapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityBridgeMetric;
import com.velmetec.mobileapp.ActivityCameraMetric;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterListText;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.pojo.Pojo_Base_JsonObject;
import com.velmetec.mobileapp.util.UtilDateTime;

import io.realm.Realm;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A metric tab: one row per sample, "time  value", newest first. A page reads the array under its
 * key in the metric response; each element is [EEN timestamp, value]. The scale limits the rows to
 * a window before now: 0 all, 1 five days, 2 three days, 3 one day, 4 twelve hours. Times are in
 * the bridge's or camera's local time.
 */
public abstract class Fragment_BasePageTitleMetric extends Fragment_BasePageTitle {

    private static final String TAG = "Fragment_BasePageTitleM";

    protected static final String KEY_BRIDGE_ID = "KEY_BRIDGE_ID";

    /** The window of each scale in seconds; 0 is no limit. */
    private static final int[] SCALE_WINDOW_SECONDS = {
            0,
            5 * Constants.NUM_SECONDS_PER_DAY,
            3 * Constants.NUM_SECONDS_PER_DAY,
            Constants.NUM_SECONDS_PER_DAY,
            Constants.NUM_SECONDS_PER_DAY / 2};

    private int _scale = 0;
    private final List<String> _rows = new ArrayList<>();
    private AdapterListText _adapter;

    /** The metric response, or null before it arrived. */
    protected abstract Pojo_Base_JsonObject getMetrics();

    /** The key of this page's samples in the response. */
    protected abstract String getMetricKey();

    /** The heading of the value column. */
    protected abstract int getValueLabelResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metric, container, false);

        ((TextView) view.findViewById(R.id.fragment_metric_tv_header)).setText(
                getString(R.string.metric_header, getString(getValueLabelResId())));

        ListView listView = (ListView) view.findViewById(R.id.fragment_metric_lv);
        listView.setEmptyView(view.findViewById(R.id.fragment_metric_tv_empty));
        _adapter = new AdapterListText(getActivity(), _rows);
        listView.setAdapter(_adapter);

        update();
        return view;
    }

    public void scaleChanged(int scale) {
        _scale = scale;
        update();
    }

    private void update() {
        if (_adapter == null) {
            return;
        }
        _rows.clear();

        Pojo_Base_JsonObject metrics = getMetrics();
        if (metrics != null) {
            int windowSeconds = _scale >= 0 && _scale < SCALE_WINDOW_SECONDS.length ? SCALE_WINDOW_SECONDS[_scale] : 0;
            String timestampFrom = windowSeconds == 0 ? null
                    : UtilDateTime.getTimestampMinusXSeconds(UtilDateTime.getTimestampNowAsEEN(), windowSeconds);
            int utcOffset = getUtcOffsetSeconds();

            JSONArray samples = metrics.getJsonArray(getMetricKey());
            for (int i = samples.length() - 1; i >= 0; i--) {
                JSONArray sample = samples.optJSONArray(i);
                if (sample == null || sample.length() < 2) {
                    continue;
                }
                String timestamp = sample.optString(0);
                // EEN timestamps compare as text in time order
                if (timestampFrom != null && timestamp.compareTo(timestampFrom) < 0) {
                    continue;
                }
                _rows.add(getString(R.string.metric_row,
                        UtilDateTime.getTimestampHumanReadable(timestamp, utcOffset),
                        new DecimalFormat("0.##").format(sample.optDouble(1))));
            }
        }

        _adapter.notifyDataSetChanged();
    }

    /** The bridge's offset for a bridge page, else the camera's of the camera metric screen. */
    private int getUtcOffsetSeconds() {
        try (Realm realm = Realm.getDefaultInstance()) {
            String bridgeId = getArguments() == null ? null : getArguments().getString(KEY_BRIDGE_ID);
            if (bridgeId != null) {
                EENBridge bridge = EENBridge.get(bridgeId, realm);
                return bridge == null ? 0 : bridge.realmGet$utc_offset();
            }
            String cameraId = getActivity().getIntent().getStringExtra(ActivityCameraMetric.KEY_CAMERAID);
            EENCamera camera = cameraId == null ? null : EENCamera.get(realm, cameraId);
            return camera == null ? 0 : camera.realmGet$timezone_utc_offset();
        }
    }

    //region Helpers for the pages
    protected static Bundle bridgeArguments(String bridgeId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BRIDGE_ID, bridgeId);
        return bundle;
    }

    protected Pojo_Base_JsonObject getBridgeMetrics() {
        return ((ActivityBridgeMetric) getActivity()).getPojoBridgeBandwidth();
    }

    protected Pojo_Base_JsonObject getCameraMetrics() {
        return ((ActivityCameraMetric) getActivity()).getPojoCameraBandwidth();
    }
    //endregion
}
