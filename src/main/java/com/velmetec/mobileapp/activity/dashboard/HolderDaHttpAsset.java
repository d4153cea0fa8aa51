/*
 * Fetches camera preview images over HTTP, decodes them into bitmaps, saves each one on the
 * camera's Realm record and redraws the matching dashboard pane. Both prev and asset pass through
 * checkPendingRequests, which admits one request per camera at a time. Every response or failure
 * callback clears that mark through removePendingRequest, and a mark left in place is overridden
 * once the 8-second window has passed. The callbacks open their own default Realm instance before
 * handing the bytes to decodeBitmap, which writes bitmap and timestamp in one transaction and then
 * posts a pane refresh. asset also drops frames older than the one already stored, both before
 * sending and again when the response arrives.
 */
package com.velmetec.mobileapp.activity.dashboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.adapter.AdapterFFPane;
import com.velmetec.mobileapp.enum_ee.http.E_Asset_AssetClass;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.models.EENSettings;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilHeader;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.velmetec.mobileapp.view.ViewPane;

import io.realm.Realm;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.Header;
import org.joda.time.DateTime;

public class HolderDaHttpAsset extends HolderDa_Base {

	private static final String TAG = "HolderDaHttpAsset";

	// permit duplicate requests after 8 seconds have passed
	private static final long PERMITED_REQUEST_WINDOW_MS = 8000L;

	private ActivityDashboard.ActivityDashboardHandler _handler;

	/**
	 * Camera ids with a request in flight; this set is also the lock that guards _lastRequestMap.
	 */
	private final Set<String> _activeRequests = new HashSet<>();

	/**
	 * Admission time in milliseconds of each camera's last permitted request; entries are
	 * overwritten on each admission and never removed.
	 */
	private final Map<String, Long> _lastRequestMap = new HashMap<>();

	private final Realm _realm;

	public HolderDaHttpAsset(ActivityDashboard.ActivityDashboardHandler handler, Realm realm){
		super(handler);
		_handler = handler;
		_realm = realm;
	}

	/**
	 * Requests a preview for the given time without the newer-frame check that asset makes. The
	 * runnable runs after a 2xx body has been read and handed to decodeBitmap, even if decoding
	 * stores nothing. It does not run on failure, on a non-2xx response or on a read error.
	 */
	public void prev(final String cameraId, final String time, final Runnable runnable) {
		if (checkPendingRequests(cameraId)){
			return;
		}

		EENSettings settings = EENSettings.get(_realm);

		UtilHttpAsset.prevGet(_handler.getContext(),
			settings.isLayoutMotionBoxesEnabled(),
			cameraId,
			time,
			E_Asset_AssetClass.PRE,
			new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					removePendingRequest(cameraId);
					Log.e(TAG, "prev()::onFailure()::", e);
				}

				@Override
				public void onResponse(Call call, final Response response){
					removePendingRequest(cameraId);
					// Any 2xx status is accepted here, unlike asset, which accepts only 200; the
					// body is closed on each path that has one.
					if (response.body() != null && response.code() >= 200 && response.code() < 300) {
						try {
							final byte[] responseBytes = response.body().bytes();
							if (responseBytes == null) {
								return;
							}

							final Header[] headers = UtilAsyncHttpClient.getHeaders(response);
							// The stored timestamp comes from the response header, not from the
							// requested time.
							final String timestamp = UtilHeader.getValueFor_X_EE_Timestamp_asPreview(headers);

							try (Realm realm = Realm.getDefaultInstance()) {
								EENCamera camera = EENCamera.get(realm, cameraId);

								decodeBitmap(realm, camera, timestamp, responseBytes, headers, null);
							}

							UtilRunnable.runRunnableIfNotNull(runnable);
						} catch (IOException e) {
							Log.w(TAG, "prev()::onResponse()::Failed", e);
						} finally {
							response.body().close();
						}
					} else if (response.body() != null) {
						response.body().close();
					}
				}
			});
	}

	/**
	 * Fetches the frame at timestamp for a camera unless the camera is held, already shows a later
	 * frame, or has a request in flight.
	 */
	public void asset(Realm realm, final EENCamera camera, final String timestamp, View paneView) {
		// hold the pane view weakly so a pending request does not keep it alive
		final WeakReference<View> weakPaneView = new WeakReference<>(paneView);

		if (camera == null || camera.realmGet$isHold()) {
			return;
		}

		// if the last requested frame has a newer epoch than the permitted epoch, do not fetch the image from the network
		DateTime permittedDateTime = UtilDateTime.getDateTimeForTimestampEEN(timestamp);
		// An empty stored timestamp means no frame yet, so any requested time passes. If the
		// camera already holds a frame later than the requested one, the request is skipped.
		if (camera.realmGet$timestamp().length() > 0) {
			DateTime currentDateTime = UtilDateTime.getDateTimeForTimestampEEN(camera.realmGet$timestamp());
			if (currentDateTime.isAfter(permittedDateTime)) {
				return;
			}
		}

		// This check comes last because admission records the camera as active. If it ran before
		// the early returns above, a skipped call would leave the camera blocked until the
		// 8-second window ran out.
		if (checkPendingRequests(camera.realmGet$id())){
			return;
		}

		final String cameraId = camera.realmGet$id();

		EENSettings settings = EENSettings.get(realm);

		UtilHttpAsset.assetGet(_handler.getContext(),
			settings.isLayoutMotionBoxesEnabled(),
			cameraId,
			timestamp,
			E_Asset_AssetClass.PRE,
			new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					removePendingRequest(cameraId);
					Log.e(TAG, "asset()::onFailure()::", e);
				}

				@Override
				public void onResponse(Call call, final Response response){
					removePendingRequest(cameraId);
					// Only status 200 is decoded; any other status just closes the body.
					if (response.body() == null || response.code() != 200) {
						if (response.body() != null) {
							response.body().close();
						}
						return;
					}

					final byte[] responseBytes;

					try {
						responseBytes = response.body().bytes();
					} catch (IOException e) {
						Log.w(TAG, "asset()::onResponse()::Failed", e);
						return;
					}

					if (responseBytes == null) {
						return;
					}

					try (Realm realm = Realm.getDefaultInstance()) {
						// The camera is looked up again in this callback's own Realm rather than
						// reusing the caller's object.
						final EENCamera camera = EENCamera.get(realm, cameraId);

						// the camera may no longer be stored
						if (camera == null) {
							return;
						}

						// ensure the requested content does not have an older epoch than the current content
						if (camera.realmGet$timestamp().length() > 0) {
							DateTime currentDateTime = UtilDateTime.getDateTimeForTimestampEEN(camera.realmGet$timestamp());
							if (currentDateTime.isAfter(permittedDateTime)) {
								return;
							}
						}

						Header[] headers = UtilAsyncHttpClient.getHeaders(response);

						decodeBitmap(realm, camera, timestamp, responseBytes, headers, weakPaneView);
					} finally {
						response.body().close();
					}
				}
			});
	}

	/**
	 * Returns true when the caller must drop the request; otherwise it marks the camera active and
	 * stamps the time. Example: a request admitted at t=0 that is still active at t=5000 gives
	 * 0+8000 < 5000, which is false, so it is blocked. At t=9000, 8000 < 9000, so the stale mark
	 * is replaced and the request is admitted with a new stamp. Once removePendingRequest has run,
	 * the camera is admitted at once, whatever its stamp.
	 */
	private boolean checkPendingRequests(String cameraId){
		synchronized (_activeRequests) {
			if (_activeRequests.contains(cameraId)) {
				Long lastPermittedRequest = _lastRequestMap.get(cameraId);

				// if there is a last permitted request, and not ($PERMITED_REQUEST_WINDOW_MS has passed), return
				if (!(lastPermittedRequest == null || (lastPermittedRequest + PERMITED_REQUEST_WINDOW_MS) < System.currentTimeMillis())) {
					// do not permit the request
					return true;
				} else {
					_activeRequests.remove(cameraId);
				}
			}
			_activeRequests.add(cameraId);
			_lastRequestMap.put(cameraId, System.currentTimeMillis());
		}

		return false;
	}

	/**
	 * Leaves the _lastRequestMap entry in place; that entry is only read while the id is back in
	 * the active set.
	 */
	private void removePendingRequest(String cameraId){
		synchronized (_activeRequests) {
			_activeRequests.remove(cameraId);
		}
	}

	/**
	 * Stores a decoded frame on the camera and refreshes its pane. It returns with no change for
	 * held cameras, cameras without preview permission, and empty or undecodable bytes.
	 */
	private void decodeBitmap(Realm realm, final EENCamera camera, final String timestamp, final byte[] responseBytes, final Header[] headers, final WeakReference<View> weakPaneView){
		if (camera == null || camera.realmGet$isHold()) {
			return;
		}

		// the camera must permit viewing previews
		if (camera.realmGet$device_permissions().can_viewPreviews() == false) {
			return;
		}

		// decode the preview image
		Bitmap originalBitmap = null;
		if (responseBytes.length != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A mutable bitmap is requested only when layout motion boxes are enabled.
			options.inMutable = EENSettings.get(realm).isLayoutMotionBoxesEnabled();
			originalBitmap = BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length, options);
		}

		if (originalBitmap == null) {
			return;
		}

		try {
			final Bitmap bitmap = originalBitmap;
			// Bitmap and timestamp are written in one transaction, so the newer-frame check in
			// asset always compares against the timestamp of the stored image.
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					camera.setFileData(bitmap);
					camera.realmSet$timestamp(timestamp);
				}
			});

			ActivityDashboard dashboardActivity = (ActivityDashboard) _handler.getActivity();

			// This is read after the transaction. If the camera still yields no bitmap, every pane
			// is rebuilt rather than only this camera's.
			if (camera.getFileDataAsBitmap() == null) {
				dashboardActivity.updatePanes();
			}

			AdapterFFPane adapter = dashboardActivity.holderGrid.getMainContainer().getAdapter();

			ViewPane pane = adapter.getViewForCameraId(camera.realmGet$id());

			if (pane != null) {
				// The update runs on the pane's UI thread. The page of panes is checked there
				// because it may be gone by the time the post runs.
				pane.post(() -> {
					if (adapter.getPageOfPanes() != null) {
						pane.updateView((EENLayoutPane) pane.getTag(), adapter.getPageOfPanes().getSettings(), _realm);
						pane.requestLayout();
					}
				});
			}
		} catch (IllegalStateException e) {
			// An IllegalStateException from the transaction or from the pane lookup only gets
			// logged, and the frame is dropped.
			Log.e(TAG, "decodeBitmap()::Failed", e);
		}
	}
}
