package com.velmetec.mobileapp.activity.camerahistory;

import android.text.TextUtils;
import android.util.Log;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.enum_ee.http.E_Asset_AssetClass;
import com.velmetec.mobileapp.models.EENSettings;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilHeader;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;

/**
 * Fetches the preview images of the camera history: the one before a time (prev) or after it
 * (forw). Step 1 takes the neighbouring image, step 2 the image one minute away and step 3 ten
 * minutes away. A long press passes a runnable, run after each shown image to fetch the next.
 */
public class HolderCHHttp implements IListenerOf_CHTimeline, IListenerOf_CHTimelineQuanta {
    private static final String TAG = "HolderCHHttp";
    private static final int STEP2_SECONDS = 60;
    private static final int STEP3_SECONDS = 600;

    private final ActivityCameraHistory.CameraHistoryHandler _handler;
    private final CompositeDisposable _compositeDisposable;

    /**
     * Raised on every pause; an answer to a request made before it is dropped.
     */
    private int _generation;

    public HolderCHHttp(ActivityCameraHistory.CameraHistoryHandler handler, CompositeDisposable compositeDisposable) {
        _handler = handler;
        _compositeDisposable = compositeDisposable;
    }

    public void onPause() {
        _generation++;
    }

    //region Steps
    /**
     * Shows the image before the timestamp and moves the timelines and controls to it.
     */
    public void prev1(String timestamp, Runnable runnable) {
        prev1(timestamp, true, runnable);
    }

    /**
     * With shouldScroll false only the image and its annotation change, for callers that have
     * already moved the timelines.
     */
    public void prev1(String timestamp, boolean shouldScroll, Runnable runnable) {
        request(true, timestamp, shouldScroll, runnable);
    }

    public void prev2(String timestamp, Runnable runnable) {
        request(true, UtilDateTime.getTimestampMinusXSeconds(timestamp, STEP2_SECONDS), true, runnable);
    }

    public void prev3(String timestamp, Runnable runnable) {
        request(true, UtilDateTime.getTimestampMinusXSeconds(timestamp, STEP3_SECONDS), true, runnable);
    }

    public void forw1(String timestamp, Runnable runnable) {
        request(false, timestamp, true, runnable);
    }

    public void forw2(String timestamp, Runnable runnable) {
        request(false, UtilDateTime.getTimestampPlusXSeconds(timestamp, STEP2_SECONDS), true, runnable);
    }

    public void forw3(String timestamp, Runnable runnable) {
        request(false, UtilDateTime.getTimestampPlusXSeconds(timestamp, STEP3_SECONDS), true, runnable);
    }
    //endregion

    //region Timeline events
    @Override
    public void onScrollBegin() {
    }

    @Override
    public void onScroll(String timestamp) {
    }

    /**
     * The timelines are already where the user left them, so only the image is fetched. The
     * secondary timeline ends with an empty timestamp when it was not scrolled by hand.
     */
    @Override
    public void onScrollEnd(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) return;
        prev1(timestamp, false, null);
    }
    //endregion

    //region Private Methods
    /**
     * The motion-box setting is read on an io thread, then the image is requested with mbx when
     * it is on. The image is shown on the UI thread, where the runnable then runs. Failures and
     * statuses other than 2xx (no image there) end the chain without a change.
     */
    private void request(boolean isPrev, String timestamp, boolean shouldScroll, Runnable runnable) {
        final int generation = _generation;
        final String cameraId = _handler.getCameraId();

        _compositeDisposable.add(Single.fromCallable(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                return EENSettings.get(realm).isLayoutMotionBoxesEnabled();
            }
        }).subscribeOn(Schedulers.io()).subscribe(isMbx -> {
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "request()::onFailure()::" + timestamp, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try (ResponseBody body = response.body()) {
                        if (body == null || response.code() < 200 || response.code() >= 300) return;
                        final byte[] responseBytes = body.bytes();
                        final Header[] headers = UtilAsyncHttpClient.getHeaders(response);
                        final String timestampImage = UtilHeader.getValueFor_X_EE_Timestamp_asPreview(headers);

                        _handler.getActivity().runOnUiThread(() -> {
                            if (generation != _generation) return;

                            if (shouldScroll)
                                _handler.http_onHttpAssetOnSuccess_WithScroll(timestampImage, responseBytes, headers);
                            else
                                _handler.http_onHttpAssetOnSuccess_WithNoScroll(timestampImage, responseBytes, headers);

                            UtilRunnable.runRunnableIfNotNull(runnable);
                        });
                    }
                }
            };

            if (isPrev)
                UtilHttpAsset.prevGet(_handler.getContext(), isMbx, cameraId, timestamp, E_Asset_AssetClass.PRE, callback);
            else
                UtilHttpAsset.afterGet(_handler.getContext(), isMbx, cameraId, timestamp, E_Asset_AssetClass.PRE, callback);
        }, e -> Log.e(TAG, "request()::Failed", e)));
    }
    //endregion
}
