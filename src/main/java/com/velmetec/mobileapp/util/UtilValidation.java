package com.velmetec.mobileapp.util;

import android.util.Patterns;

/**
 * Checks on what the user types.
 */
public class UtilValidation {
    //region Constructor
    private UtilValidation() {
    }
    //endregion

    //region Public Methods
    /**
     * True for a whole address of the form name@domain.tld ("a.b@mail.example"); false for null,
     * a missing '@' or a domain without a dot.
     */
    public static boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    //endregion
}
