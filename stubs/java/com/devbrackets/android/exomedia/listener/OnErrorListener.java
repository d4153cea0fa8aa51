// Stand-in for ExoMedia's OnErrorListener (library not served).
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /**
     * Returns true when the error was handled.
     */
    boolean onError(Exception e);
}
