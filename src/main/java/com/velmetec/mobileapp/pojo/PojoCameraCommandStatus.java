package com.velmetec.mobileapp.pojo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a PTZ "status" command: "pos", the camera's position as [x, y, z].
 */
public class PojoCameraCommandStatus extends Pojo_Base_JsonObject {
    public List<Float> pos = new ArrayList<>();

    public PojoCameraCommandStatus(JSONObject json) {
        super(json);
        JSONArray position = getJsonArray("pos");
        for (int i = 0; i < position.length(); i++) {
            pos.add((float) position.optDouble(i, 0));
        }
    }
}
