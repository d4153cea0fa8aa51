package com.velmetec.mobileapp.util;

import org.json.JSONObject;

/**
 * Empty stand-in values returned where nothing was found, so callers need no null checks.
 */
public class UtilMock {
    /** An empty object; callers only read it. */
    public static final JSONObject jsonObject = new JSONObject();

    //region Constructor
    private UtilMock() {
    }
    //endregion
}
