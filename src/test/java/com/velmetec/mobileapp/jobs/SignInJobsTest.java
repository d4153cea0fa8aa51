/*
 * Covers the sign-in paths around the login form, each driven through real activities under
 * Robolectric. These are a stored session reopening the dashboard, single sign-on cookies read
 * while the login shows, and the forgot-password dialog. They also include account creation
 * returning to the form, the two-factor code with notice acceptance, and a system account added
 * through the authenticator. Tests wait on toasts, dialogs, finishing screens or started
 * activities through the base class's waitUntil and next. Results are read back from the Realm
 * user record, the app's cookie store or AccountManager.
 */
package com.velmetec.mobileapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityAuthenticatorAddAccount;
import com.velmetec.mobileapp.ActivityCreateAccount;
import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.ActivityLogin;
import com.velmetec.mobileapp.ActivityMasterAccount;
import com.velmetec.mobileapp.ActivityTermsOfService;
import com.velmetec.mobileapp.ActivityTermsOfServiceSandbox;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.authenticator.AuthenticatorEagleEye;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.dialog.DialogForgotPassword;
import com.velmetec.mobileapp.view.dialog.Dialog_SelectTwoFactor;

import androidx.test.platform.app.InstrumentationRegistry;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J1 (stored account, single sign-on) and J2-J6: the sign-in jobs around the login form, the
 * system account and the notices to accept.
 */
public class SignInJobsTest extends JobTestSupport {
    /**
     * Cookie origin used for every CookieManager.setCookie call in the single sign-on test.
     */
    private static final String PORTAL = "https://portal.vendor.example";

    @Test
    public void storedAccountSignsInByItself() {
        next(signIn("warehouse@mail.example", "warehouse-pass-4"), ActivityDashboard.class);
        // A second, freshly built login goes on to the dashboard without the form being touched,
        // relying on what the first sign-in left behind.
        next(Robolectric.buildActivity(ActivityLogin.class).setup().get(), ActivityDashboard.class);
    }

    /** The sign-on page's cookies are taken, whole, while the login shows. */
    @Test
    public void singleSignOnCookiesAreTakenWhileTheLoginShows() throws InterruptedException {
        ActivityLogin login = signIn("warehouse@mail.example", "warehouse-pass-4");
        next(login, ActivityDashboard.class);
        // The auth token left in the app's cookie store by the form sign-in is reused below as the
        // auth_key cookie value.
        String key = UtilAsyncHttpClient.getCookieStore().getAuthToken();
        CookieManager cookies = CookieManager.getInstance();
        View page = login.findViewById(R.id.login_web_view);

        // Paused, the login does not take the page's session.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        cookies.setCookie(PORTAL, "auth_key=" + key);
        // The sleep leaves time in which a poll could see the cookie; the web view still being
        // visible shows the paused login did not take it.
        Thread.sleep(600);
        waitUntil(() -> true);
        assertEquals(View.VISIBLE, page.getVisibility());

        // An emptied auth pair (a logout) is no session: polling goes on to the next one.
        cookies.setCookie(PORTAL, "auth_key=");
        // Resumed only after auth_key was emptied, so the first polls find that emptied pair and
        // must not treat it as a session.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        Thread.sleep(600);
        // session_id is set before auth_key, so both are present when the auth pair appears; the
        // last check shows the session_id value reached the app's cookie store along with the key.
        cookies.setCookie(PORTAL, "session_id=c2Vzc2lvbg==");
        cookies.setCookie(PORTAL, "auth_key=" + key);
        next(login, ActivityDashboard.class);
        // Taking the session hides the sign-on web view.
        assertEquals(View.GONE, page.getVisibility());
        assertEquals("c2Vzc2lvbg==", UtilAsyncHttpClient.getCookieStore().cookieStore.get("session_id").value());
    }

    @Test
    public void forgotPasswordIsRequestedForAKnownAddressOnly() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.login_button_forgotpassword).performClick();
        // The click shows the dialog at once, so it is the latest dialog right after.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.dialog_forgotpassword_et_email);

        // An empty address is refused in the form; nothing is sent.
        email.setText("   ");
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
        assertNotNull(email.getError());
        // No toast shows that no request went out for the blank address.
        assertNull(ShadowToast.getLatestToast());

        email.setText("nobody@mail.example");
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // An address the server does not know toasts the failure string, and the dialog stays open
        // for another try.
        assertEquals(login.getString(R.string.views_forgotpassword_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The address is sent trimmed.
        email.setText(" viewer@mail.example ");
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
        // Success is seen by the dialog closing itself; the toast then holds the success string.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(login.getString(R.string.views_forgotpassword_success), ShadowToast.getTextOfLatestToast());
        // Closing it frees the slot: the button opens a new dialog.
        login.findViewById(R.id.login_button_forgotpassword).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A different instance shows the closed dialog is not reused.
        assertTrue(again instanceof DialogForgotPassword && again != dialog);
    }

    @Test
    public void createdAccountComesBackToTheFormAndSignsIn() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.login_button_createaccount).performClick();
        ActivityCreateAccount create = next(login, ActivityCreateAccount.class);

        // The checks come in this order: a value that is not an address fails first, then
        // mismatched passwords, then a short password. An address that already exists gets the 409
        // string, and only a new valid entry succeeds.
        assertEquals(create.getString(R.string.createaccount_programmatic_error_enterValidEmail), submit(create, "new-user", "long-password-9", "long-password-9"));
        assertEquals(create.getString(R.string.createaccount_programmatic_error_passwordsDoNotMatch), submit(create, "new@mail.example", "long-password-9", "long-password-8"));
        assertEquals(create.getString(R.string.createaccount_programmatic_error_passwordLength), submit(create, "new@mail.example", "short", "short"));
        assertEquals(create.getString(R.string.createaccount_programmatic_creatingAccountFailure409), submit(create, "viewer@mail.example", "long-password-9", "long-password-9"));
        assertEquals(create.getString(R.string.createaccount_programmatic_creatingAccountSuccess), submit(create, "new@mail.example", "long-password-9", "long-password-9"));
        // Success finishes the create screen, and its result is handed back to the login below.
        assertTrue(create.isFinishing());

        // Robolectric does not deliver a finished activity's result by itself, so receiveResult
        // passes the create screen's result code and intent to the login.
        shadowOf(login).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // The login form takes the new address from that result into its email field.
        assertEquals("new@mail.example", ((TextView) login.findViewById(R.id.login_actv_email)).getText().toString());
        // The new user has no notice accepted yet.
        next(signIn("new@mail.example", "long-password-9"), ActivityTermsOfService.class);
    }

    /** Left (turned) while the account is made, the form takes its dialog along. */
    @Test
    public void createAccountLeftWhileSendingClosesItsDialog() {
        ActivityController<ActivityCreateAccount> controller = Robolectric.buildActivity(ActivityCreateAccount.class).setup();
        // fill presses the button without waiting, so the creating dialog is still showing when it
        // is captured.
        fill(controller.get(), "new@mail.example", "long-password-9", "long-password-9");
        Dialog creating = ShadowDialog.getLatestDialog();
        // Destroying the activity stands for leaving or turning it. Its dialog must close with it,
        // while the request already sent still completes and toasts success.
        controller.destroy();
        assertFalse(creating.isShowing());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(controller.get().getString(R.string.createaccount_programmatic_creatingAccountSuccess), ShadowToast.getTextOfLatestToast());
    }

    /** J4 (the two-factor code by the chosen method) and J6. */
    @Test
    public void acceptedNoticesAreNotAskedAgain() {
        ActivityTermsOfService terms = operatorThroughTwoFactor();
        ListView notices = terms.findViewById(R.id.activity_termsofservice_lv_notices);
        // Notices load after the screen opens, so the adapter is polled until it has at least one
        // entry.
        waitUntil(() -> notices.getAdapter().getCount() > 0);
        assertEquals("https://portal.vendor.example/legal/terms-2026.html", notices.getAdapter().getItem(0));
        terms.findViewById(R.id.activity_termsofservice_button_accept).performClick();
        // Accepting moves on to the master-account screen.
        ActivityMasterAccount master = next(terms, ActivityMasterAccount.class);

        shadowOf(master).clickMenuItem(R.id.menu_masteraccount_termOfService);
        ActivityTermsOfServiceSandbox sandbox = next(master, ActivityTermsOfServiceSandbox.class);
        // The sandbox's loading dialog is captured right after launch. Once it closes, the list is
        // empty because everything was accepted above, and accept just finishes the screen.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        assertEquals(0, ((ListView) sandbox.findViewById(R.id.activity_termsofservice_lv_notices)).getAdapter().getCount());
        sandbox.findViewById(R.id.activity_termsofservice_button_accept).performClick();
        waitUntil(sandbox::isFinishing);
        assertTrue(sandbox.isFinishing());
    }

    @Test
    public void systemAccountIsAddedOnceAndSignsInAgainForAToken() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        AuthenticatorEagleEye authenticator = new AuthenticatorEagleEye(app);
        // addAccount answers with an intent for the add screen, which addAccount(Intent) then
        // completes with the warehouse credentials.
        Intent addIntent = authenticator.addAccount(null, Constants.ACCOUNT_TYPE, null, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(Activity.RESULT_OK, shadowOf(addAccount(addIntent)).getResultCode());
        Account[] accounts = AccountManager.get(app).getAccountsByType(Constants.ACCOUNT_TYPE);
        assertEquals("warehouse@mail.example", accounts[0].name);
        // With one account of the type already present, a second addAccount returns error code 1
        // in place of an intent.
        assertEquals(1, authenticator.addAccount(null, Constants.ACCOUNT_TYPE, null, null, null).getInt(AccountManager.KEY_ERROR_CODE));

        // No session yet: getAuthToken (off the main thread, as AccountManager calls it) signs in again.
        Bundle[] token = new Bundle[1];
        // A one-element array lets the thread hand its result back; waitUntil polls until the
        // thread has ended.
        Thread caller = new Thread(() -> token[0] = authenticator.getAuthToken(null, accounts[0], null, null));
        caller.start();
        waitUntil(() -> !caller.isAlive());
        assertNotNull(token[0]);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The token call leaves the same active account as the form sign-in does.
            assertEquals("a0002", EENUser.get(realm).realmGet$active_account_id());
        }
    }

    /** Started with no extras, the add screen adds the account under the app's own type. */
    @Test
    public void systemAccountAddedWithoutExtrasTakesTheAppsType() {
        addAccount(new Intent());
        assertEquals("warehouse@mail.example", AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(Constants.ACCOUNT_TYPE)[0].name);
    }

    /** Adds the warehouse user's system account on the add screen the intent starts. */
    private ActivityAuthenticatorAddAccount addAccount(Intent intent) {
        // start launches the add screen with the given intent. The click runs the sign-in, and the
        // screen finishes once the account is added, which waitUntil waits for.
        ActivityAuthenticatorAddAccount add = start(ActivityAuthenticatorAddAccount.class, intent);
        ((EditText) add.findViewById(R.id.accountadd_et_email)).setText("warehouse@mail.example");
        ((EditText) add.findViewById(R.id.accountadd_et_password)).setText("warehouse-pass-4");
        add.findViewById(R.id.accountadd_button_addaccount).performClick();
        waitUntil(add::isFinishing);
        return add;
    }

    /** Signs the operator in with the code sent by e-mail; returns the terms screen it reaches. */
    private ActivityTermsOfService operatorThroughTwoFactor() {
        ActivityLogin login = signIn("operator@mail.example", "harbor-operator-2");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Dialog_SelectTwoFactor);
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The row order is not assumed: the e-mail row is found by its text, and 1 - email is the
        // other, SMS, row, which must be enabled.
        int email = methods.getAdapter().getItem(0).equals("operator@mail.example") ? 0 : 1;
        assertTrue("SMS with a full number is offered", methods.getAdapter().isEnabled(1 - email));
        // Choosing e-mail brings up the code dialog, where the code is typed and confirmed.
        shadowOf(methods).performItemClick(email);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogEditText);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.dialog_edittext_et)).setText("246810");
        code.findViewById(R.id.dialog_footer_button_ok).performClick();
        return next(login, ActivityTermsOfService.class);
    }

    /** Fills the create-account form, presses the button and returns the message the user sees. */
    private static String submit(ActivityCreateAccount create, String email, String password, String confirm) {
        // Clearing toasts first makes the wait below see only this submission's message, not one
        // left by the previous call.
        ShadowToast.reset();
        fill(create, email, password, confirm);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the create-account form and presses the button. */
    private static void fill(ActivityCreateAccount create, String email, String password, String confirm) {
        ((EditText) create.findViewById(R.id.createaccount_et_email)).setText(email);
        ((EditText) create.findViewById(R.id.createaccount_et_password)).setText(password);
        ((EditText) create.findViewById(R.id.createaccount_et_passwordconfirm)).setText(confirm);
        // No waiting here: submit and the callers decide what to wait for.
        create.findViewById(R.id.createaccount_button_createAccount).performClick();
    }
}
