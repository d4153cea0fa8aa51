package com.velmetec.mobileapp.util;

import android.content.Intent;

/**
 * Intents for other apps.
 */
public class UtilIntent {
    //region Constructor
    private UtilIntent() {
    }
    //endregion

    //region Public Methods
    /**
     * A chooser of e-mail apps with a new message holding the subject and body; the user picks the
     * recipient.
     */
    public static Intent getSendEmailIntent(String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return Intent.createChooser(intent, subject);
    }
    //endregion
}
