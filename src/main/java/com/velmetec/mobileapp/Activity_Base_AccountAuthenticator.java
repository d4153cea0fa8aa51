package com.velmetec.mobileapp;

import android.accounts.AccountAuthenticatorActivity;

/**
 * Base for the screens the system account authenticator opens. The result set with
 * setAccountAuthenticatorResult goes back to AccountManager when the screen finishes; finishing
 * without one reports a cancel.
 */
public abstract class Activity_Base_AccountAuthenticator extends AccountAuthenticatorActivity {
}
