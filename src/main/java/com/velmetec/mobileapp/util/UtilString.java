package com.velmetec.mobileapp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String helpers: zero-padded numbers and the Base64 form of camera commands.
 */
public class UtilString {
    //region Constructor
    private UtilString() {
    }
    //endregion

    //region Public Methods
    /**
     * The number left-padded with zeros to the width: (5, 2) gives "05", (2024, 4) "2024". A
     * number longer than the width is kept whole.
     */
    public static String convertIntToString(int number, int width) {
        return convertLongToString(number, width);
    }

    public static String convertLongToString(long number, int width) {
        return String.format(Locale.US, "%0" + width + "d", number);
    }

    /**
     * Base64 of the command's UTF-8 bytes, as the camera command endpoint takes it; e.g.
     * ["status"] gives "WyJzdGF0dXMiXQ==" plus a line break.
     */
    public static String encodeCommandToBase64(String command) {
        return Base64.encodeToString(command.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
    //endregion
}
