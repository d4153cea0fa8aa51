package com.velmetec.mobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Watches the session: once registered, the poll asks the service every minute whether the
 * session is still valid, and when it answers 401 the screen in front is replaced by the login
 * screen. Each screen reports itself through setActivity when it resumes.
 */
public class IsAuthManager {
    //region Declaration
    private static final long POLL_INTERVAL_MS = 60 * 1000L;
    private static final String POLL_ID = "is_auth_task";
    private static IsAuthManager manager;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    /** Held here because the poll keeps its jobs only weakly. */
    private final Runnable _pollTask = this::checkSession;
    private WeakReference<Activity> _activity = new WeakReference<>(null);
    //endregion

    //region Public Methods
    public static synchronized IsAuthManager get() {
        if (manager == null) {
            manager = new IsAuthManager();
        }
        return manager;
    }

    /**
     * The screen in front, held weakly.
     */
    public void setActivity(Activity activity) {
        _activity = new WeakReference<>(activity);
    }

    public void register() {
        PollService.get().registerLongPoll(POLL_INTERVAL_MS, POLL_ID, _pollTask);
    }
    //endregion

    //region Helper Methods
    private void checkSession() {
        Activity activity = _activity.get();
        Context context = activity != null ? activity.getApplicationContext() : EagleEyeApplication.getGlobalContext();
        UtilHttpAaa.isAuth(context, new Callback() {
            // isAuth reports only a 401, through onFailure.
            @Override
            public void onFailure(Call call, IOException e) {
                _handler.post(IsAuthManager.this::goToLogin);
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
    }

    /**
     * Opens the login screen in a new task, so Back cannot return into the expired session. Not
     * done when the login screen is already in front.
     */
    private void goToLogin() {
        Activity activity = _activity.get();
        if (activity != null && activity.getClass().equals(ActivityLogin.class)) {
            return;
        }
        Context context = activity != null ? activity : EagleEyeApplication.getGlobalContext();
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (activity != null) {
            activity.finish();
        }
    }
    //endregion
}
