package com.velmetec.mobileapp.pocu;

/**
 * One account a camera is shared with, by e-mail.
 */
public class PoCuCSShared {
    public final String cameraId;
    public final String email;

    public PoCuCSShared(String cameraId, String email) {
        this.cameraId = cameraId;
        this.email = email;
    }
}
