// Stand-in for ExoMedia's ExoMedia (library not served): keeps the load control the SDK sets; the stand-in VideoView decodes nothing, so nothing reads it.
package com.devbrackets.android.exomedia;

import com.google.android.exoplayer2.LoadControl;

public class ExoMedia {
    private static LoadControl loadControl;

    public static void setLoadControl(LoadControl loadControl) {
        ExoMedia.loadControl = loadControl;
    }
}
