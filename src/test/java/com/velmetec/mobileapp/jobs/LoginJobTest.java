/*
 * Drives the login screen end to end and checks where each outcome lands. The warehouse user
 * reaches the dashboard, with an active account stored on the Realm user record and its camera
 * shown. The admin user reaches the master-account screen listing its account. A wrong password
 * starts no activity and toasts the 401 error string.
 */
package com.velmetec.mobileapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityLogin;
import com.velmetec.mobileapp.ActivityMasterAccount;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J1: signing in with the form reaches the dashboard (or the master-account list for a master
 * user); a wrong password stays on the login screen with the code's error.
 */
public class LoginJobTest extends JobTestSupport {
    @Test
    public void userReachesDashboardWithTheAccountsCameras() {
        ActivityLogin login = signIn("warehouse@mail.example", "warehouse-pass-4");
        ActivityDashboard dashboard = next(login, ActivityDashboard.class);
        try (Realm realm = Realm.getDefaultInstance()) {
            EENUser user = realm.where(EENUser.class).findFirst();
            // The active account is read right after the dashboard is reached, so the sign-in has
            // already written it to the stored user.
            assertEquals("a0002", user.realmGet$active_account_id());
        }
        // The camera name can appear after the dashboard itself, so the text is polled first; the
        // assertion then passes the screen text as its failure message.
        waitUntil(() -> textOf(dashboard).contains("Aisle 3"));
        assertTrue(textOf(dashboard), textOf(dashboard).contains("Aisle 3"));
    }

    @Test
    public void masterUserReachesTheAccountList() {
        ActivityMasterAccount master = next(signIn("admin@mail.example", "harbor-admin-1"), ActivityMasterAccount.class);
        waitUntil(() -> textOf(master).contains("Harbor Warehouse"));
        assertTrue(textOf(master), textOf(master).contains("Harbor Warehouse"));
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        ActivityLogin login = signIn("warehouse@mail.example", "wrong");
        // Waits for whichever comes first, a toast or a started activity; peek leaves the started
        // intent in place for the get below, which must find none.
        waitUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.login_programmatic_error_401), ShadowToast.getTextOfLatestToast());
    }
}
