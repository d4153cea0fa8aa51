package com.velmetec.mobileapp.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service AccountManager binds to for this app's account type (res/xml/authenticator.xml);
 * it hands out the authenticator's binder.
 */
public class AuthenticatorService extends Service {
    private AuthenticatorEagleEye _authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        _authenticator = new AuthenticatorEagleEye(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _authenticator.getIBinder();
    }
}
