package com.velmetec.mobileapp.pocu;

import android.graphics.Bitmap;

/**
 * One cell of the history timeline. A filler pads the ends, a dynamic cell has the interval's own
 * width and a normal cell the standard one. Each span is a strip image of where the camera was in
 * that state during the cell (null for none).
 */
public class PoCuTimelineCell {
    public enum Type {
        FILLER, DYNAMIC, NORMAL
    }

    private final Type type;
    public Bitmap spanOffline;
    public Bitmap spanOff;
    public Bitmap spanVideo;
    public Bitmap spanPurge;
    public Bitmap spanInternetOffline;
    public Bitmap spanAnnotation;

    public PoCuTimelineCell(Type type) {
        this.type = type;
    }

    public boolean isType_Filler() {
        return type == Type.FILLER;
    }

    public boolean isType_Dynamic() {
        return type == Type.DYNAMIC;
    }

    public boolean isType_Normal() {
        return type == Type.NORMAL;
    }

    public Bitmap getSpanOffline() {
        return spanOffline;
    }

    public Bitmap getSpanOff() {
        return spanOff;
    }

    public Bitmap getSpanVideo() {
        return spanVideo;
    }

    public Bitmap getSpanPurge() {
        return spanPurge;
    }

    public Bitmap getSpanInternetOffline() {
        return spanInternetOffline;
    }

    public Bitmap getSpanAnnotation() {
        return spanAnnotation;
    }
}
