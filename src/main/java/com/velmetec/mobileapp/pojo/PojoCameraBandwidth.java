package com.velmetec.mobileapp.pojo;

import org.json.JSONObject;

/**
 * A camera's bandwidth metrics (UtilHttpMetric.cameraBandwidthGet), read by the metric pages
 * through the base helpers.
 */
public class PojoCameraBandwidth extends Pojo_Base_JsonObject {
    public PojoCameraBandwidth(JSONObject json) {
        super(json);
    }
}
