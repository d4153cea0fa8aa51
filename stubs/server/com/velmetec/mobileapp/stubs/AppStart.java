// The start, standing in for Android as the app's host: starts the API stand-in with a data file,
// launches the app as Android would (EagleEyeApplication, then the launcher ActivityLogin) under
// Robolectric, writes a PNG of the screen and prints its visible text. With -Dlogin.email and
// -Dlogin.password it also signs in through the login form and shows the screen that follows.
// Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.velmetec.mobileapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityLogin;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.constant.ConstantsHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(new File(System.getProperty("data", "stubs/data/sample.json")));
        System.setProperty(ConstantsHttp.PROPERTY_SERVER_URL, server.url());
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class).setup();
        Activity activity = login.get();
        String email = System.getProperty("login.email");
        if (email != null) {
            ((EditText) activity.findViewById(R.id.login_actv_email)).setText(email);
            ((EditText) activity.findViewById(R.id.login_et_password)).setText(System.getProperty("login.password", ""));
            activity.findViewById(R.id.login_button_login).performClick();
            waitForNetwork();
            // Robolectric only records startActivity instead of launching the target as Android
            // does, so the recorded intent is fetched and built here; null means nothing was
            // started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // As Android does, the login screen pauses before the next one resumes.
                login.pause().stop();
                activity = Robolectric.buildActivity(classOf(next), next).setup().get();
                waitForNetwork();
            }
        }
        show(activity, new File("target/start.png"));
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Unlike Android, whose main looper runs continuously, the main looper is drained only here:
     * 100 rounds of idle and a 100 ms sleep, a fixed wait of about ten seconds whether replies
     * arrive or not.
     */
    private static void waitForNetwork() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + png + ")");
        printText(root);
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
