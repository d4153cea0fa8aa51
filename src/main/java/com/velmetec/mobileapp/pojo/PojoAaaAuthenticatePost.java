package com.velmetec.mobileapp.pojo;

import org.json.JSONObject;

/**
 * The answer to /g/aaa/authenticate: the "token" that /g/aaa/authorize takes.
 */
public class PojoAaaAuthenticatePost extends Pojo_Base_JsonObject {
    public String token;

    public PojoAaaAuthenticatePost(JSONObject json) {
        super(json);
        token = getString("token");
    }
}
