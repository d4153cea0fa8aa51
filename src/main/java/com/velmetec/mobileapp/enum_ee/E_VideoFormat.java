package com.velmetec.mobileapp.enum_ee;

/**
 * A video stream format. The string forms are the values stored as the format override and used
 * by UtilEEVideo ("default", "flv", "webm"), so an enum value and its string are one setting.
 */
public enum E_VideoFormat {
    DEFAULT("default"),
    FLV("flv"),
    M3U8("m3u8"),
    WEBM("webm");

    private final String _value;

    E_VideoFormat(String value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _value;
    }
}
