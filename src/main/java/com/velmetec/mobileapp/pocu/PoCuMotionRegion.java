package com.velmetec.mobileapp.pocu;

/**
 * A motion region drawn on the camera image; a region without a name has no label.
 */
public class PoCuMotionRegion {
    public final String id;
    public String name;

    public PoCuMotionRegion(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
