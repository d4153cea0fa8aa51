// Stand-in for ExoMedia's VideoControlsCore (library not served): the controls as the VideoView and the SDK see them.
package com.devbrackets.android.exomedia.ui.widget;

public interface VideoControlsCore {
    void show();

    /**
     * With delayed true the controls go away after a short wait, otherwise at once.
     */
    void hide(boolean delayed);

    boolean isVisible();
}
