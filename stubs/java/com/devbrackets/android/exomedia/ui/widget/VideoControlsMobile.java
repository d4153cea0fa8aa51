// Stand-in for ExoMedia's VideoControlsMobile (library not served): the phone layout of the stand-in VideoControls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;

public class VideoControlsMobile extends VideoControls {
    public VideoControlsMobile(Context context) {
        super(context);
    }
}
