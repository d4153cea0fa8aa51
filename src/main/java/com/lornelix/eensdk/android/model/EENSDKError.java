package com.lornelix.eensdk.android.model;

/**
 * A failure of the player: a code from ErrorUtils and a readable message.
 */
public final class EENSDKError {
    private final int _code;
    private final String _message;

    public EENSDKError(int code, String message) {
        _code = code;
        _message = message;
    }

    public int getCode() {
        return _code;
    }

    /**
     * Example: "EENSDKError 2: You are not authorized to make this request: ...".
     */
    @Override
    public String toString() {
        return "EENSDKError " + _code + ": " + _message;
    }
}
