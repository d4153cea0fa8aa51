package com.velmetec.mobileapp.pojo;

import org.json.JSONObject;

/**
 * A bridge's bandwidth metrics (UtilHttpMetric.bridgeBandwidthGet), read by the metric
 * pages through the base helpers.
 */
public class PojoBridgeBandwidth extends Pojo_Base_JsonObject {
    public PojoBridgeBandwidth(JSONObject json) {
        super(json);
    }
}
