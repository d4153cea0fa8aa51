package com.lornelix.eensdk.android.util;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.lornelix.eensdk.android.model.EENSDKError;

import java.io.EOFException;
import java.io.IOException;

/**
 * Builds the player's errors and sorts the exceptions reported by the video view.
 */
public final class ErrorUtils {
    /** Any failure not named below. */
    public static final int CODE_PLAYBACK = 1;
    /** A missing API key, or a stream refused with HTTP 401 or 403. */
    public static final int CODE_NOT_AUTHORIZED = 2;
    /** The stream could not be loaded: another HTTP error or a network failure. */
    public static final int CODE_SOURCE = 3;

    private ErrorUtils() {
    }

    public static EENSDKError newSdkError(int code, String message) {
        return new EENSDKError(code, message);
    }

    /**
     * True when the exception or one of its causes is an EOFException: the server closed the
     * stream, which the player treats like the end of the clip.
     */
    public static boolean isEndOfStreamException(Exception e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof EOFException)
                return true;
        }
        return false;
    }

    /**
     * Takes the first cause that tells what went wrong. For example, a playback error caused by
     * HTTP 403 gives CODE_NOT_AUTHORIZED, HTTP 404 or a lost connection gives CODE_SOURCE, and
     * anything else CODE_PLAYBACK with the exception's message.
     */
    public static EENSDKError parseExoException(Exception e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof HttpDataSource.InvalidResponseCodeException) {
                int responseCode = ((HttpDataSource.InvalidResponseCodeException) t).responseCode;
                if (responseCode == 401 || responseCode == 403)
                    return newSdkError(CODE_NOT_AUTHORIZED, "You are not authorized to view this stream (HTTP " + responseCode + ").");
                return newSdkError(CODE_SOURCE, "The stream could not be loaded (HTTP " + responseCode + ").");
            }
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof IOException)
                return newSdkError(CODE_SOURCE, "The stream could not be loaded: " + t.getMessage());
        }
        return newSdkError(CODE_PLAYBACK, "Playback failed: " + e.getMessage());
    }
}
