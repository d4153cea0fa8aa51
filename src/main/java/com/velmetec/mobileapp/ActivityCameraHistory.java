/*
 * Shows a camera's recorded history: a preview pane, a scrollable timeline with a secondary quanta
 * strip, playback controls, clip selection, downloads and video playback. onCreate resolves the
 * camera id from a deep link or intent extras. init then builds every holder around one shared
 * CameraHistoryHandler and one interval list, and connect registers the holders as listeners of
 * the ticker, the timelines and the video. init must therefore run before connect and before
 * anything reaches a holder. While the activity is resumed, the poll service stores each new
 * camera timestamp and ticks the ticker; onPause unsubscribes, cancels requests and disposes
 * subscriptions.
 */
package com.velmetec.mobileapp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmetec.mobileapp.activity.camerahistory.HolderCHAnnotations;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHClipSelector;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHControls;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHDownloader;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHHttp;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHPane;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHTicker;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHTimeline;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHTimelineQuanta;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHVideo;
import com.velmetec.mobileapp.activity.camerahistory.IListenerOf_CHTicker;
import com.velmetec.mobileapp.activity.camerahistory.IListenerOf_CHTimeline;
import com.velmetec.mobileapp.activity.camerahistory.IListenerOf_CHTimelineQuanta;
import com.velmetec.mobileapp.activity.camerahistory.IListenerOf_CHVideo;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHIntervalHour02;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHIntervalHour12;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHIntervalMinute01;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHIntervalMinute10;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHInterval__Interface;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.enum_ee.http.E_Asset_AssetClass;
import com.velmetec.mobileapp.java.RunnableP1;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.models.EENSettings;
import com.velmetec.mobileapp.pojo.EENDeviceList;
import com.velmetec.mobileapp.util.UtilAndroid;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilHeader;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.eagleeye.UtilEECamera;
import com.velmetec.mobileapp.util.eagleeye.UtilEELiveVideo;
import com.velmetec.mobileapp.util.http.PollService;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.view.android.PanAndZoomListener;
import com.velmetec.mobileapp.view.dialog.DialogDownload;
import com.velmetec.mobileapp.view.dialog.DialogPngSpanLegend;
import com.velmetec.mobileapp.view.dialog.DialogTextMinimal;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.lornelix.eensdk.android.player.EENMediaPlayer;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the holder listener interfaces so that tick, scroll and video events also reach the
 * activity itself; connect registers it with each source.
 */
public class ActivityCameraHistory extends Activity_FragmentBase implements
		IListenerOf_CHTicker, IListenerOf_CHVideo, IListenerOf_CHTimeline,
		IListenerOf_CHTimelineQuanta, DeepLinkInterface {

	/**
	 * Every holder is created in init; if init finishes early because the camera is not stored,
	 * they all stay null.
	 */
	private HolderCHTicker _holderTicker;
	private HolderCHVideo _holderVideo;

	protected HolderCHControls _holderControls;
	protected HolderCHTimeline _holderTimeline;
	protected HolderCHTimelineQuanta _holderTimelineQuanta;
	private HolderCHDownloader _holderDownloader;
	private HolderCHClipSelector _holderClipSelector;
	private HolderCHAnnotations _holderAnnotations;
	private HolderCHHttp _holderHttp;
	private HolderCHPane _holderPane;

	/**
	 * Created in the constructor so it already exists when init passes it to each holder.
	 */
	protected CameraHistoryHandler _handler;

	/**
	 * Set in onCreate from the deep link's camera_id or from the KEY_CAMERAID extra; stays ""
	 * until then.
	 */
	private String _cameraId;
	private String _cameraName;
	/**
	 * Cached from the stored camera in init. The problem-clip report adds the camera's offset with
	 * plusSeconds, so it is a count of seconds.
	 */
	private int _cameraTimezoneUtcOffset;
	/**
	 * Lets onResume skip the ticker's onResumePre on the first resume and call it on every later
	 * one.
	 */
	private boolean _isFirstTimeOnResume;
	/**
	 * Flipped by the toggle-timeline menu item; true means the controls are visible and the item
	 * is unchecked.
	 */
	private boolean _isControlsVisible;
	/**
	 * Both values are captured once on the first global layout of the controls. The slider uses
	 * the full height as the base it shrinks from.
	 */
	private float _viewControlsY;
	private int _viewControlsHeightFull;
	private TextView _liveVideoBtn;

	/**
	 * Key of the intent extra that carries the camera id, both into this activity and on to the
	 * camera settings screen.
	 */
	public static final String KEY_CAMERAID = "KEY_CAMERAID";

	/**
	 * Registered in onResume for download-complete broadcasts and unregistered in onPause;
	 * onReceive only logs the intent.
	 */
	private BroadcastReceiver _receiver;
	private RunnableP1<String> _runnableUpdateHoldersWithPojoDevice;

	/**
	 * Defaults that stand until onCreate and init replace them; a fresh activity starts in the
	 * first-resume state with the controls shown.
	 */
	public ActivityCameraHistory() {
		_handler = new CameraHistoryHandler();
		_cameraId = "";
		_cameraName = "Camera Name";
		_cameraTimezoneUtcOffset = 0;
		_isFirstTimeOnResume = true;
		_isControlsVisible = true;
	}

	/**
	 * Called by the poll service; stores the camera's latest timestamp and
	 * ticks the ticker with it.
	 */
	private PollService.HttpPollCallback _callback = response -> {
		// The annotations holder sees every poll response while it is on, including responses that
		// carry nothing for this camera.
		if (_holderAnnotations.isOn()) _holderAnnotations.processPoll(response);

		// The response is keyed by camera id. With no entry for this camera, only the last-update
		// time is recorded and the ticker is left alone.
		JSONObject obj = response.optJSONObject(_cameraId);
		if (obj == null) {
			// record the time of the last poll update
			PollService.get().lastUpdate = System.currentTimeMillis();
			return;
		}
		// An empty timestamp returns before lastUpdate is written, so that poll is not counted as
		// an update.
		String timestamp = UtilEECamera.getTimestamp(response, _cameraId);
		if (timestamp.length() == 0) return;

		// A Realm instance opened in this callback is closed in finally on every path. The
		// timestamp write happens inside a transaction.
		Realm realm = Realm.getDefaultInstance();
		try {
			EENCamera camera = EENCamera.get(realm, _cameraId);
			// A camera that is not stored ends the callback before the tick and before lastUpdate
			// is recorded.
			if (camera == null) return;
			realm.beginTransaction();
			camera.realmSet$timestamp(timestamp);
			realm.commitTransaction();
		} finally {
			if (realm != null) realm.close();
		}
		// The ticker is updated through runOnUiThread, because its views may only be touched on
		// the UI thread.
		runOnUiThread(() -> _holderTicker.tick(timestamp));
		// record the time of the last poll update
		PollService.get().lastUpdate = System.currentTimeMillis();
	};

	/** subscriptions of this activity, cleared on pause */
	protected final CompositeDisposable _compositeDisposable = new CompositeDisposable();

	/**
	 * Order matters here. The window feature comes first, then the camera id, then init and
	 * connect, then layout hooks, a camera fetch when permissions are missing, now mode, and
	 * finally an optional jump to a deep-linked timestamp.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added to the window, so this
		// line comes ahead of super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		/* grab camera id from android intent */
		final Intent intent = getIntent();
		final Uri data = intent.getData();
		// Starts empty, so the jump at the end of onCreate runs only when a deep link supplies a
		// timestamp.
		String timestamp = "";
		if (data != null) {
			Map<String, String> params = UtilAndroid.getDeepLinkParams(data);
			// Either key can be missing from the parameters, giving null; the TextUtils.isEmpty
			// check below treats null and "" alike.
			if (params.size() > 0) {
				_cameraId = params.get("camera_id");
				timestamp = params.get("timestamp");
			}
		}
		// Falls back to the intent extras. When there are none at all, the activity finishes at
		// once.
		if (TextUtils.isEmpty(_cameraId)) {
			final Bundle extras = intent.getExtras();
			if (extras == null) {
				finish();
				return;
			}
			_cameraId = extras.getString(KEY_CAMERAID);
		}

		/* live video button */
		_liveVideoBtn = (TextView) findViewById(R.id.btn_live_video);
		_liveVideoBtn.setOnClickListener(v -> UtilEELiveVideo.startActivityLiveVideo(this, _cameraId));

		// init calls finish when the camera is not stored. In that case the holders are null, so
		// the isFinishing check must stop onCreate before connect touches them.
		init();
		if (isFinishing()) return;
		connect();

		// Applies the orientation-specific layout once at startup; later changes arrive through
		// the public onConfigurationChanged.
		onConfigurationChanged();

		final SeekBar seek = (SeekBar) findViewById(R.id.activity_camerahistory_slider);
		final View viewControls = findViewById(R.id.activity_camerahistory_controls);

		// A view reports 0 for its position and height before layout. The listener therefore waits
		// for the first layout pass, records both values and then removes itself so they are read
		// only once.
		ViewTreeObserver vto = viewControls.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					_viewControlsY = viewControls.getY();
					_viewControlsHeightFull = viewControls.getHeight();

					ViewTreeObserver obs = viewControls.getViewTreeObserver();
					obs.removeOnGlobalLayoutListener(this);
				}

			});
		}

		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The controls shrink as the slider moves right. Example: progress 25 gives 0.25,
				// so a full height of 400 px becomes 400 - 100 = 300 px.
				float percent = ((float) progress) / 100f;
				int height = _viewControlsHeightFull;

				// In landscape the quanta strip is hidden, so its height is left out of the base.
				// Example: with 400 px full and 100 px quanta, progress 25 gives 300 - 75 = 225
				// px.
				if (UtilScreen.isOrientationLandscape(ActivityCameraHistory.this))
					// leave out the height of the timelinequanta
					height = _viewControlsHeightFull - _holderTimelineQuanta.getHeight();

				viewControls.getLayoutParams().height = height - (int) (height * percent);
				viewControls.requestLayout();
			}
		});

		/* fetch the camera if it is not stored with its permissions yet */
		{
			// Device permissions decide the menu items and the download check. A camera that is
			// missing, or stored without permissions, is therefore fetched from the device list
			// behind a progress dialog.
			Realm realm = Realm.getDefaultInstance();
			try {
				EENCamera camera = EENCamera.get(realm, _cameraId);

				// When the stored camera already has permissions, no request is made and only the
				// title is set from its name.
				if (camera == null || camera.realmGet$device_permissions() == null) {
					ProgressDialog_EE pd = new ProgressDialog_EE(ActivityCameraHistory.this,
							getString(R.string.retrieving_camera));
					pd.show();

					EagleEyeHttpResponseHandler handler = new EagleEyeHttpResponseHandler() {
						@Override
						public void onStart_EE() {
						}

						@Override
						public void onFinish_EE() {
							pd.dismiss();
						}

						@Override
						public void onSuccess_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray,
												 String responseString) {

							EENCamera camera = null;
							boolean isLayoutMotionEnabled = false;
							Realm realm = Realm.getDefaultInstance();
							try {
								realm.beginTransaction();
								// The first device of the response is taken as the requested
								// camera. It is created when absent and then filled from the
								// device, all inside one transaction.
								EENListDevice device = new EENDeviceList(responseArray, realm).devices.get(0);
								camera = EENCamera.get(realm, device.realmGet$id());
								if (camera == null) camera = realm.createObject(EENCamera.class, device.realmGet$id());
								camera.init(device);
								realm.commitTransaction();

								_holderPane.setCamera(camera.realmGet$id());

								// The motion-box setting is read while the Realm is still open,
								// because it is passed to the preview request below.
								isLayoutMotionEnabled = EENSettings.get(realm).isLayoutMotionBoxesEnabled();
							} finally {
								if (realm != null) realm.close();
							}

							// Uses the controls' current timestamp when the controls exist,
							// otherwise "", for the preview request.
							String timestamp = _holderControls != null ? _holderControls.getTimestamp() : "";
							UtilHttpAsset.prevGet(getApplicationContext(), isLayoutMotionEnabled, _cameraId, timestamp, E_Asset_AssetClass.PRE, new okhttp3.Callback() {
								@Override
								public void onFailure(Call call, IOException e) {
								}

								@Override
								public void onResponse(Call call, Response response) throws IOException {
									// Only status 200 goes on to read the body; any other status,
									// and any network failure, leaves the pane unchanged.
									switch (response.code()) {
										case 200:
											break;

										default:
											return;
									}
									if (response.body() != null) {
										final Header headers[] = UtilAsyncHttpClient.getHeaders(response);
										byte[] responseBytes = response.body().bytes();
										// skip responses without body bytes
										if (responseBytes == null) {
											return;
										}
										// The preview is shown at the timestamp the server reports
										// in its response header, not at the requested one.
										final String timestamp = UtilHeader.getValueFor_X_EE_Timestamp_asPreview(headers);
										_handler.http_onHttpAssetOnSuccess_WithNoScroll(timestamp, responseBytes, headers);
									}
								}
							});
						}

						@Override
						public void onFailure_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray,
												 String responseString, Throwable t) {
						}
					};
					UtilHttpDevice.listGet(this.getApplicationContext(), _cameraId, handler);
				} else
					setTitle(camera.realmGet$name());
			} finally {
				if (realm != null) realm.close();
			}
		}

		// The screen always starts in now mode; a deep-link timestamp below then leaves it again.
		_handler.controls_nowModeStart();

		if (!TextUtils.isEmpty(timestamp)) {
			// Steps back 150 ms from the linked time before requesting. Example: a link at
			// 12:00:00.150 is requested as 12:00:00.000.
			timestamp = UtilDateTime.getTimestampMinusXMilliseconds(timestamp, 150);

			// Leaves now mode and moves the controls, the timeline with its centre bucket, and the
			// quanta strip to the linked time before the preview arrives.
			_holderControls.nowModeStop();
			_holderControls.setTimestamp(timestamp);
			int pos = _holderTimeline.scrollTo(timestamp);
			_holderTimeline.fillBucketCenterIfNotFilled(pos);
			_holderTimelineQuanta.scrollTo(timestamp);

			// Requests the preview without motion boxes. On a 2xx response, every view is moved
			// again to the timestamp in the server's header and the image is shown, all on the UI
			// thread.
			UtilHttpAsset.prevGet(getApplicationContext(), false, _cameraId, timestamp, E_Asset_AssetClass.PRE, new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (response.body() != null && response.code() >= 200 && response.code() < 300) {
						final Header headers[] = UtilAsyncHttpClient.getHeaders(response);
						final byte[] responseBytes = response.body().bytes();
						// skip responses without body bytes
						if (responseBytes == null) {
							return;
						}
						// The header value can differ from the requested time, which is why the
						// views scroll a second time.
						final String valueFor_X_EE_Timestamp_asPreview = UtilHeader.getValueFor_X_EE_Timestamp_asPreview(headers);
						runOnUiThread(() -> {
							_holderControls.setTimestamp(valueFor_X_EE_Timestamp_asPreview);
							int pos = _holderTimeline.scrollTo(valueFor_X_EE_Timestamp_asPreview);
							_holderTimeline.fillBucketCenterIfNotFilled(pos);
							_holderTimelineQuanta.scrollTo(valueFor_X_EE_Timestamp_asPreview);
							_handler.http_onHttpAssetOnSuccess_WithNoScroll(valueFor_X_EE_Timestamp_asPreview, responseBytes, headers);
						});
					}
				}
			});
		}
	}

	/* ***************************************************************************
	 * Android Life Cycle
	 * ***************************************************************************
	 */

	@Override
	protected int getContentViewResourceId() {
		// Layout resource that the base activity inflates as this screen's content.
		return R.layout.activity_camerahistory;
	}

	@Override
	public void createNavigationHierarchy() {
	}

	@Override
	public void onResume() {
		// The ticker's onResumePre runs only from the second resume on. The poll subscription is
		// published for this one camera under the user's active account.
		super.onResume();

		registerReceiver(_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		if (!_isFirstTimeOnResume) _holderTicker.onResumePre();
		_holderTicker.onResume();
		_holderDownloader.onResume();
		_holderTimeline.onResume();
		PollService.get().subscribe(_callback);
		Realm realm = Realm.getDefaultInstance();
		try {
			EENUser user = EENUser.get(realm);
			PollService.get().publishSubscription(Collections.singletonList(_cameraId), user.realmGet$active_account_id());
		} finally {
			if (realm != null) realm.close();
		}
		_isFirstTimeOnResume = false;
	}

	@Override
	public void onPause() {
		// The video is hidden and the pane shown before the holders pause, so a resume starts from
		// the preview pane.
		super.onPause();

		_holderVideo.onPause();

		unregisterReceiver(_receiver);

		_handler.showPaneHideVideo();

		_holderTicker.onPause();
		_holderDownloader.onPause();
		_holderTimeline.onPause();
		_holderControls.onPause();
		_holderVideo.onPause();
		_holderHttp.onPause();

		PollService.get().unsubscribe(_callback);

		// cancel all network stuff
		UtilAsyncHttpClient.cancelAllRequests();
		// Disposes every subscription added here and by the holders, which init handed this same
		// CompositeDisposable.
		_compositeDisposable.clear();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		onConfigurationChanged();

		// re-scroll the timeline over the next layout passes
		View timelineContainer = findViewById(R.id.activity_camerahistory_controls_timelinescontainer_timelines_timelineContainer_timeline);
		// After a rotation, the timeline is re-scrolled to the current timestamp on each of the
		// next five layout passes, then the listener removes itself.
		timelineContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListenerCH(timelineContainer, 5));
	}

	/* ***************************************************************************
	 * Menu
	 * ***************************************************************************
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_camerahistory, menu);
		// Item visibility is filled in asynchronously by initMenu; until that result arrives, the
		// items keep their menu-resource state.
		initMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final View viewControls;

		switch (item.getItemId()) {
			// Live video falls through to the final return true, unlike the other cases, which
			// return directly.
			case R.id.menu_camerahistory_livevideo:
				UtilEELiveVideo.startActivityLiveVideo(this, _cameraId);
				break;
			case R.id.menu_camerahistory_settingsCamera:
				Intent i = new Intent(getApplicationContext(), ActivityCameraSettings.class);
				i.putExtra(KEY_CAMERAID, _cameraId);
				startActivity(i);
				return true;
			case R.id.menu_camerahistory_clipSelector:
				// Toggles a clip selection centred on the current timestamp and sized by the
				// active interval; the item is checked only while a clip is selected.
				final String selectorCenterTimestamp = _holderControls.getTimestamp();
				final CHInterval__Interface activeInterval = _holderTimeline.getActiveInterval();
				_holderClipSelector.toggleClipSelector(selectorCenterTimestamp, activeInterval);
				item.setChecked(_holderClipSelector.isClipSelected());
				return true;

			case R.id.menu_camerahistory_showMotionBoxes: {
				// The check mark flips at once, the setting is written on an io thread, and a
				// fresh preview is requested for the current timestamp.
				final boolean flag = !item.isChecked();
				item.setChecked(flag);

				_compositeDisposable.add(Completable.create(emitter -> {
					Realm realm = Realm.getDefaultInstance();
					try {
						realm.beginTransaction();
						EENSettings.get(realm).setLayoutMotionBoxesEnabled(flag);
						realm.commitTransaction();
					} finally {
						if (realm != null) realm.close();
					}
				}).subscribeOn(Schedulers.io()).subscribe());

				String timestamp = _holderControls.getTimestamp();
				_holderHttp.prev1(timestamp, false, null);
				return true;
			}

			case R.id.menu_camerahistory_pngspanLegend:
				new DialogPngSpanLegend(this).show();
				return true;

			case R.id.menu_camerahistory_sendProblematicClip:
				// Uses the range of the last clip played. An empty start means none has played
				// yet, and only a toast is shown.
				String start = _holderVideo.getTimestampStart();
				String end = _holderVideo.getTimestampEnd();
				if (start.isEmpty()) {
					UtilToast.showToast(this, getString(R.string.no_video_clips_played));
					return true;
				}
				final DateTime dtStart = UtilDateTime.getDateTimeForTimestampEEN(start);
				final DateTime dtEnd = UtilDateTime.getDateTimeForTimestampEEN(end);
				// Formats the UTC times as a 12-hour clock with milliseconds and AM/PM, followed
				// by the date.
				final String sStart = dtStart.toString("hh:mm:ss:SSS a MM/dd/yyyy");
				final String sEnd = dtEnd.toString("hh:mm:ss:SSS a MM/dd/yyyy");

				{

					_compositeDisposable.add(Single.<String>create(emitter -> {
						Realm realm = Realm.getDefaultInstance();
						try {
							/* the camera's timezone is needed for the local timestamps */
							EENCamera camera = EENCamera.get(realm, _cameraId);

							// Local time is UTC plus the camera's offset in seconds. Example: an
							// offset of -18000 moves 5:00 PM back to 12:00 PM.
							final String sStartLocal = dtStart.plusSeconds(camera.realmGet$timezone_utc_offset()).toString("hh:mm:ss:SSS a MM/dd/yyyy");
							final String sEndLocal = dtEnd.plusSeconds(camera.realmGet$timezone_utc_offset()).toString("hh:mm:ss:SSS a MM/dd/yyyy");

							// The report has three blocks: UTC times, camera-local times with the
							// timezone name, and the raw timestamps as stored.
							StringBuilder sb = new StringBuilder();
							sb.append(getString(R.string.camera_name) + ": ").append(camera.realmGet$name()).append("\n\n");
							sb.append(getString(R.string.timezone_UTC) + " \n");
							sb.append(getString(R.string.start_timestamp) + " ").append(sStart).append("\n");
							sb.append(getString(R.string.end_timestamp) + " ").append(sEnd).append("\n");
							sb.append("\n").append(getString(R.string.timezone) + " - ").append(camera.realmGet$timezone() + " \n");
							sb.append(getString(R.string.start_timestamp) + " ").append(sStartLocal).append("\n");
							sb.append(getString(R.string.end_timestamp) + " ").append(sEndLocal).append("\n");
							sb.append("\n").append(getString(R.string.een_timestamp) + "\n");
							sb.append(getString(R.string.start_timestamp) + " ").append(start).append("\n");
							sb.append(getString(R.string.end_timestamp) + " ").append(end).append("\n").append("\n");

							if (!emitter.isDisposed()) emitter.onSuccess(sb.toString());
						} finally {
							if (realm != null) realm.close();
						}

					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
						Intent smIntent = new Intent(android.content.Intent.ACTION_SEND);

						// open gmail only
						smIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

						// The composed report becomes the mail body. The send intent names one
						// mail app's compose screen and is wrapped in a chooser.
						smIntent.setType("plain/text");
						smIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"clip-reports@mail.example"});
						smIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.problematic_clip));
						smIntent.putExtra(android.content.Intent.EXTRA_TEXT, o);

						startActivity(Intent.createChooser(smIntent, getString(R.string.select_email_application)));
					}));
				}

				return true;

			case R.id.menu_camerahistory_toggleTimeline: {
				viewControls = findViewById(R.id.activity_camerahistory_controls);
				// Hiding uses GONE, so the video frame can take the freed space; a checked item
				// means the controls are hidden.
				if (_isControlsVisible) {
					viewControls.setVisibility(View.GONE);
					item.setChecked(true);
				} else {
					viewControls.setVisibility(View.VISIBLE);
					item.setChecked(false);
				}
				FrameLayout f = (FrameLayout) findViewById(R.id.activity_camerahistory_mediaWindow_framelayoutForVideo);
				// expandVideo is posted to the video frame's queue to run one second later rather
				// than right away.
				f.postDelayed(() -> expandVideo(), 1000);
				_isControlsVisible = !_isControlsVisible;
			}
			return true;


			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/* ***************************************************************************
	 * Code for Androids BACK button
	 * ***************************************************************************
	 */

	@Override
	public void onBackPressed() {
		// Back while a video is showing ends the video early and returns to the preview pane
		// instead of leaving the screen.
		if (_holderVideo.isInView() == true) {
			_holderVideo.onCompletionEarly();
			_handler.showPaneHideVideo();
		} else
			super.onBackPressed();
	}

	/* ***************************************************************************
	 * Code for init()
	 * ***************************************************************************
	 */

	protected void setRunnableUpdateHoldersWithPojoDevice(RunnableP1<String> runnableUpdateHoldersWithPojoDevice) {
		_runnableUpdateHoldersWithPojoDevice = runnableUpdateHoldersWithPojoDevice;
	}

	private void init() {
		// The receiver only logs the intents it gets; onResume and onPause register and unregister
		// it.
		_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("INTENT", intent.toString());
			}
		};

		Realm realm = Realm.getDefaultInstance();
		try {
			EENCamera camera = EENCamera.get(realm, _cameraId);
			if (camera == null) {
				finish();
				return;
			}
			// The name and offset are cached here so that the handler's getters can serve them
			// without opening Realm.
			_cameraName = camera.realmGet$name();
			/* exposed through the handler */
			_cameraTimezoneUtcOffset = camera.realmGet$timezone_utc_offset();
			// subtract 2 months from date
			// this a good way to make it far enough back that we can always
			// slowly
			// grow forward or backward.
			String timestampLatest = camera.realmGet$timestamp();
			// The timeline and quanta strip are seeded 60 days before the camera's latest stored
			// timestamp.
			timestampLatest = UtilDateTime.getTimestampPlusXDays(timestampLatest, -60);

			// create the tick system for the controller
			List<CHInterval__Interface> listIntervals = new ArrayList<CHInterval__Interface>();
			// Four intervals ordered from one minute to twelve hours. The ten-minute one is the
			// default, and the same list instance goes to the ticker, controls and timeline.
			CHIntervalMinute10 defaultInterval = new CHIntervalMinute10();
			listIntervals.add(new CHIntervalMinute01());
			listIntervals.add(defaultInterval);
			listIntervals.add(new CHIntervalHour02());
			listIntervals.add(new CHIntervalHour12());

			// Each holder gets the shared handler. Those that subscribe also get
			// _compositeDisposable, so onPause disposes their work too.
			_holderHttp = new HolderCHHttp(_handler, _compositeDisposable);
			_holderPane = new HolderCHPane(_handler, _compositeDisposable);
			_holderVideo = new HolderCHVideo(_handler);
			_holderTicker = new HolderCHTicker(_handler, listIntervals);
			_holderControls = new HolderCHControls(_handler, listIntervals, _cameraId, _compositeDisposable);
			_holderControls.initSpinner(listIntervals, defaultInterval);
			_holderTimeline = new HolderCHTimeline(_handler, listIntervals, defaultInterval, timestampLatest, _cameraId, _compositeDisposable);
			_holderDownloader = new HolderCHDownloader(_handler, this);
			_holderTimelineQuanta = new HolderCHTimelineQuanta(_handler, timestampLatest);
			_holderClipSelector = new HolderCHClipSelector(_handler);
			_holderAnnotations = new HolderCHAnnotations(_handler);
		} finally {
			if (realm != null) realm.close();
		}
	}

	private void connect() {
		// Ticks from the ticker reach the timeline, the clip selector and this activity.
		_holderTicker.registerListener(_holderTimeline);
		_holderTicker.registerListener(_holderClipSelector);
		_holderTicker.registerListener(this);

		// Scroll events from the main timeline reach the HTTP holder, controls, quanta strip, clip
		// selector and this activity.
		_holderTimeline.registerListener(_holderHttp);
		_holderTimeline.registerListener(_holderControls);
		_holderTimeline.registerListener(_holderTimelineQuanta);
		_holderTimeline.registerListener(_holderClipSelector);
		_holderTimeline.registerListener(this);

		// The quanta strip has the same listeners as the main timeline, plus the main timeline
		// itself, so scrolling it moves the main timeline too.
		_holderTimelineQuanta.registerListener(_holderHttp);
		_holderTimelineQuanta.registerListener(_holderControls);
		_holderTimelineQuanta.registerListener(_holderTimeline);
		_holderTimelineQuanta.registerListener(_holderClipSelector);
		_holderTimelineQuanta.registerListener(this);

		// Video lifecycle events reach this activity, the controls and the clip selector.
		_holderVideo.registerListener(this);
		_holderVideo.registerListener(_holderControls);
		_holderVideo.registerListener(_holderClipSelector);
	}

	private void onConfigurationChanged() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_camerahistory_actionbar);
		// Portrait shows the action-bar layout, the title and the quanta strip, and hides the
		// floating live button. Landscape does the reverse and clears the title.
		if (UtilScreen.isOrientationPortrait(this)) {
			layout.setVisibility(View.VISIBLE);
			if (getActionBar() != null) getActionBar().show();
			setTitle(_handler.getCameraName());
			_holderTimelineQuanta.show();
			/* live video button */
			_liveVideoBtn.setVisibility(View.GONE);

		} else if (UtilScreen.isOrientationLandscape(this)) {
			layout.setVisibility(View.GONE);
			if (getActionBar() != null) getActionBar().hide();
			setTitle("");
			_holderTimelineQuanta.hide();

			/* live video button */
			_liveVideoBtn.setVisibility(View.VISIBLE);
			_liveVideoBtn.bringToFront();

		}
		// Whatever the orientation, the holders re-layout, and the pane is shown unless a video is
		// currently in view.
		_holderPane.onConfigurationChanged();
		if (!_holderVideo.isInView()) _handler.showPaneHideVideo();
		_holderClipSelector.onConfigurationChanged();
		_holderAnnotations.onConfigurationChanged();
	}

	private void initMenu(final Menu menu) {
		// Works out on an io thread whether the live and settings items are allowed, then sets
		// their visibility on the main thread.
		_compositeDisposable.add(Single.<Pair<Boolean, Boolean>>create(emitter -> {
			Realm realm = Realm.getDefaultInstance();
			try {
				EENCamera camera = EENCamera.get(realm, _cameraId);
				boolean showLive = false, accessSettings = false;
				// Without a stored camera or its permissions, both the live-video and the settings
				// items stay hidden.
				if (camera != null && camera.realmGet$device_permissions() != null) {
					// Live video needs both the user's permission and the camera's; settings need
					// only the camera's.
					showLive = EENUser.get(realm).can_showLiveVideo() && camera.realmGet$device_permissions().can_viewLive();
					accessSettings = camera.realmGet$device_permissions().can_accessSettings();
				}

				EENSettings settings = EENSettings.get(realm);
				// Each time the menu is built, a stored motion-box setting that is on is turned
				// off.
				if (settings.isLayoutMotionBoxesEnabled()) {
					realm.beginTransaction();
					settings.setLayoutMotionBoxesEnabled(false);
					realm.commitTransaction();
				}
				if (!emitter.isDisposed())
					emitter.onSuccess(new Pair<>(showLive, accessSettings));
			} finally {
				if (realm != null) realm.close();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
			// first is the live-video flag and second is the settings flag of the pair built
			// above.
			menu.findItem(R.id.menu_camerahistory_livevideo).setVisible(o.first);
			menu.findItem(R.id.menu_camerahistory_settingsCamera).setVisible(o.second);
		}));
	}

	private void expandVideo() {
		FrameLayout f = (FrameLayout) findViewById(R.id.activity_camerahistory_mediaWindow_framelayoutForVideo);
		// The player that HolderCHVideo put in the frame.
		EENMediaPlayer m = (EENMediaPlayer) f.getChildAt(0);

		// The frame's first child is cast to EENMediaPlayer; a new pan-and-zoom listener on it
		// expands the video.
		PanAndZoomListener panAndZoomListener = new PanAndZoomListener(f, m, 0);
		panAndZoomListener.getPanZoomCalculator().expandVideo();
	}

	/* ***************************************************************************
	 * Events
	 * ***************************************************************************
	 */

	@Override
	public void onTick(String timestamp) {
		// in now mode, keep the timeline at now and request the latest preview
		if (_holderControls.isNowMode()) {
			// In now mode each tick keeps the timeline at now, shows the tick's time and requests
			// that preview; outside now mode, ticks change nothing here.
			_holderTimeline.scrollToNow();
			_holderControls.setTimestamp(timestamp);
			_holderHttp.prev1(timestamp, false, null);

			return;
		}
	}

	/**
	 * Cycles of intervals that are not the timeline's active one are ignored; in now mode, the
	 * timeline is re-pinned to now.
	 */
	@Override
	public void onTickCycleComplete(CHInterval__Interface interval) {
		// only react to the active interval
		if (!_holderTimeline.isIntervalActive(interval)) return;

		if (_holderControls.isNowMode()) {
			_holderTimeline.scrollToNow();
		}
	}

	/**
	 * Once the video is prepared, the preview pane is hidden so the player shows.
	 */
	@Override
	public void onVideoPrepared() {
		_holderPane.hide();
	}

	/**
	 * Starting a video only turns the timeline marker red, through the handler.
	 */
	@Override
	public void onVideoStart() {
		_handler.controls_nowModeStop();
	}

	/**
	 * The timeline follows playback, and its marker turns green while the video plays.
	 */
	@Override
	public void onVideoPlaying(String timestamp) {
		_holderTimeline.scrollTo(timestamp);
		_holderTimeline.setMarkerToGreen();
	}

	/**
	 * At the end of a video the marker turns red and the preview pane comes back.
	 */
	@Override
	public void onVideoEnd(String timestamp) {
		_holderTimeline.setMarkerToRed();
		_holderPane.show();
	}

	@Override
	public void onScrollBegin() {
	}

	/**
	 * Any scroll while a video is in view ends the video early and returns to the pane.
	 */
	@Override
	public void onScroll(String timestamp) {
		if (_holderVideo.isInView() == true) {
			_holderVideo.onCompletionEarly();
			_handler.showPaneHideVideo();
		}
	}

	/**
	 * If a video is still in view when the scroll ends, the pane is shown and the marker turns
	 * red.
	 */
	@Override
	public void onScrollEnd(String timestamp) {
		if (_holderVideo.isInView() == true) {
			_holderPane.show();
			_handler.showPaneHideVideo();
			_holderTimeline.setMarkerToRed();
		}
	}

	/* ***************************************************************************
	 * Inner Classes
	 * ***************************************************************************
	 */

	public class CameraHistoryHandler {
		/** holders talk to the activity and to each other through here */

		public FragmentActivity getActivity() {
			return ActivityCameraHistory.this;
		}

		public Context getContext() {
			return ActivityCameraHistory.this.getApplicationContext();
		}

		public View findViewById(int id) {
			return ActivityCameraHistory.this.findViewById(id);
		}

		public String getCameraId() {
			return _cameraId;
		}

		public HolderCHControls getControls() {
			return _holderControls;
		}

		public int getCameraUtcOffset() {
			return _cameraTimezoneUtcOffset;
		}

		public String getCameraName() {
			return _cameraName;
		}

		public String getResourceString(int id) {
			return ActivityCameraHistory.this.getString(id);
		}

		public float getHeight_Timeline() {
			return getContext().getResources().getDimension(R.dimen.timeline_height);
		}

		public float getWidth_Timeline_CellNormal() {
			return getContext().getResources().getDimension(R.dimen.timeline_cell_width);
		}

		public float getWidth_Timeline_CellFiller() {
			return getWidth_ScreenHalf();
		}

		public float getWidth_TimelineSecondary_CellNormal() {
			return getContext().getResources().getDimension(R.dimen.timelinesecondary_cell_width);
		}

		public float getWidth_TimelineSecondary_CellFiller() {
			return getWidth_ScreenHalf();
		}

		public float getWidth_ScreenHalf() {
			return UtilScreen.getWidthHalfInPx(getContext());
		}

		public int getPosXFromTimestamp(String timestamp) {
			if (TextUtils.isEmpty(timestamp)) return 0;
			// Maps a timestamp to an x pixel, with the controls' current timestamp at half the
			// screen width. Example: 540 px half width, 100 px cells, a 600000 ms interval and a
			// 300000 ms difference give 540 + 0.5 * 100 = 590. Empty input gives 0.
			long milliseconds = UtilDateTime.differenceInMillis(_holderControls.getTimestamp(), timestamp);

			return (int) (getWidth_ScreenHalf() + (((float) milliseconds / (float) _holderTimeline.getActiveInterval().getNumMilliseconds()) * getWidth_Timeline_CellNormal()));
		}

		public String getTimestampFromPosX(long x) {
			// Inverse of getPosXFromTimestamp: x = 590 with the same numbers gives (590 - 540) /
			// 100 * 600000 = 300000 ms added to the current timestamp.
			return UtilDateTime.getTimestampPlusXMilliseconds(_holderControls.getTimestamp(), (int)
					(((x - UtilScreen.getWidthHalfInPx(getContext())) / getWidth_Timeline_CellNormal()) * _holderTimeline.getActiveInterval().getNumMilliseconds()));
		}

		/**
		 * Shows the preview image and annotation for the timestamp without
		 * scrolling the timeline.
		 */
		public void http_onHttpAssetOnSuccess_WithNoScroll(String timestamp, byte[] responseBytes, Header[] headers) {
			// Only the image and the annotation change; the timelines and the controls keep their
			// position.
			_holderPane.convertByteArrayToBitmapAndAttachToImageView(timestamp, responseBytes, headers, _cameraId);
			_holderAnnotations.showAnnotation(timestamp);
		}

		public void http_onHttpAssetOnSuccess_WithScroll(String timestamp, byte[] responseBytes, Header[] headers) {
			// Same display as the no-scroll variant, but passes null instead of the camera id and
			// then moves the timelines and controls to the timestamp.
			_holderPane.convertByteArrayToBitmapAndAttachToImageView(timestamp, responseBytes, headers, null);

			int pos = _holderTimeline.scrollTo(timestamp);
			_holderTimeline.fillBucketCenterIfNotFilled(pos);
			_holderTimelineQuanta.scrollTo(timestamp);
			_holderControls.setTimestamp(timestamp);
			_holderAnnotations.showAnnotation(timestamp);
		}

		public void timeline_scrollTo(String timestamp) {
			_holderTimeline.scrollTo(timestamp);
			_holderTimelineQuanta.scrollTo(timestamp);
			_holderControls.setTimestamp(timestamp);
		}

		public void timeline_switchInterval(CHInterval__Interface interval) {
			_holderControls.switchInterval(interval);
		}

		public void clipselector_download(String timestampStart, String timestampEnd) {
			_holderDownloader.downloadClip(timestampStart, timestampEnd);
		}

		public void clipselector_play(String timestampStart, String timestampEnd) {
			_holderVideo.play(timestampStart, timestampEnd);
		}

		/* ***************************************************************************
		 * Below are the different buttons in the controller
		 * ***************************************************************************
		 */

		public void controls_play(String timestamp) {
			// A selected clip takes precedence: its start and end are played, and the given
			// timestamp is ignored.
			if (_holderClipSelector.isClipSelected()) {
				_holderVideo.play(_holderClipSelector.getTimestampStart(), _holderClipSelector.getTimestampEnd());
				return;
			}

			_holderVideo.play(timestamp);
		}

		public void controls_download(String timestamp) {
			// The demo account gets a dialog first. After that, the user and the camera must both
			// allow downloads; otherwise it returns silently.
			Realm realm = Realm.getDefaultInstance();
			try {
				EENUser user = EENUser.get(realm);
				EENCamera camera = EENCamera.get(realm, _cameraId);

				/* downloading is disabled for the demo account */
				if (user.getEmail().equals(Constants.DEMO_EMAIL)) {
					new DialogTextMinimal(getActivity(), getString(R.string.downloading_disabled_demo)).show();
					return;
				}

				if (!user.can_download() || !camera.realmGet$device_permissions().can_download())
					return;

				// The dialog is opened with the clip selector's range, not with the timestamp
				// passed in.
				showDownloadDialog(_holderClipSelector.getTimestampStart(), _holderClipSelector.getTimestampEnd());
			} finally {
				if (realm != null) realm.close();
			}
		}

		private void showDownloadDialog(String timestampStart, String timestampEnd) {
			// The dialog collects the range, name, notes and options; its listener forwards them
			// to UtilHttpAsset.downloadClip for this camera.
			final CameraHistoryHandler handler = _handler;
			final String cameraId = handler.getCameraId();

			DialogDownload dialog = new DialogDownload(handler.getActivity(), _handler, cameraId, timestampStart, timestampEnd);
			dialog.setDialogDownloadListener((timestampStart2, timestampEnd2, isAuthcodeChecked, isAudioChecked, isClipDaysChecked, filename, description, notes, resolution) -> UtilHttpAsset.downloadClip(handler.getContext(), _cameraId, timestampStart2, timestampEnd2, notes, filename, description, isAuthcodeChecked, resolution, new EagleEyeHttpResponseHandler() {
				@Override
				public void onStart_EE() {
					Log.v("DOWNLOADER", "starting");
					// The same download-started toast is shown on start and again on success.
					UtilToast.showToast(handler.getContext(), ActivityCameraHistory.this.getString(R.string.download_started));
				}

				@Override
				public void onFinish_EE() {
					Log.v("DOWNLOADER", "onFinish");
				}

				@Override
				public void onSuccess_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray, String responseString) {
					UtilToast.showToast(handler.getContext(), ActivityCameraHistory.this.getString(R.string.download_started));
				}

				@Override
				public void onFailure_EE(int statusCode, Header[] headers, JSONObject responseObject, JSONArray responseArray, String responseString, Throwable t) {
					Log.v("DOWNLOADER", "onFailure");
					UtilToast.showToast(handler.getContext(), ActivityCameraHistory.this.getString(R.string.error_download_failed));
				}
			}));

			dialog.show();
		}

		public boolean controls_isNowMode() {
			return _holderControls.isNowMode();
		}

		public void controls_nowModeStart() {
			// Entering now mode shows the pane, moves both timelines to now with a green marker,
			// and writes the ticked time into the controls without any request.
			showPaneHideVideo();
			_holderTimeline.scrollToNow();
			_holderTimeline.setMarkerToGreen();
			_holderTimelineQuanta.scrollToNow();

			// set timestamp into the text since we're not sending any request to
			// the server.
			DateTime dt = _holderTicker.getTickedDateTimeNow();
			// The ticked time is formatted floored to the second.
			String timestamp = dt.toString(Constants.DATETIME_PATTERN_EEN_FLOOR_SECOND);
			_holderControls.setTimestamp(timestamp);

			_holderClipSelector.nowModeStart();
		}

		public void controls_nowModeStop() {
			// Only the marker changes; the controls' now-mode flag is not touched here.
			_holderTimeline.setMarkerToRed();
		}

		public void controls_switchInterval(final CHInterval__Interface interval, String timestamp) {
			// After the timeline switches interval, the clip selector is told so it can adapt.
			_holderTimeline.switchInterval(interval, timestamp);
			_holderClipSelector.onSwitchInterval();
		}

		public void controls_prev1(String timestamp, Runnable runnable) {
			// Each step method shows the pane before asking the HTTP holder for the neighbouring
			// preview; the runnable goes along unchanged.
			showPaneHideVideo();
			_holderHttp.prev1(timestamp, runnable);
		}

		public void controls_prev2(String timestamp, Runnable runnable) {
			showPaneHideVideo();
			_holderHttp.prev2(timestamp, runnable);
		}

		public void controls_prev3(String timestamp, Runnable runnable) {
			showPaneHideVideo();
			_holderHttp.prev3(timestamp, runnable);
		}

		public void controls_forw1(String timestamp, Runnable runnable) {
			showPaneHideVideo();
			_holderHttp.forw1(timestamp, runnable);
		}

		public void controls_forw2(String timestamp, Runnable runnable) {
			showPaneHideVideo();
			_holderHttp.forw2(timestamp, runnable);
		}

		public void controls_forw3(String timestamp, Runnable runnable) {
			showPaneHideVideo();
			_holderHttp.forw3(timestamp, runnable);
		}

		public void controls_timestamp(String timestamp) {
			showPaneHideVideo();
			// A typed-in time moves the timeline, its centre bucket, the quanta strip and the
			// controls, then requests that preview.
			int pos = _holderTimeline.scrollTo(timestamp);
			_holderTimeline.fillBucketCenterIfNotFilled(pos);
			_holderTimelineQuanta.scrollTo(timestamp);
			_holderControls.setTimestamp(timestamp);
			_holderHttp.prev1(timestamp, false, null);
		}

		/* ***************************************************************************
		 * Video code is here so that everyone can use this method
		 * ***************************************************************************
		 */
		public void showPaneHideVideo() {
			// Used before most navigation, so any playing video is hidden behind the preview pane.
			_holderVideo.hide();
			_holderPane.show();
		}

		public void debug() {
			// Re-scrolls both timelines to the controls' current timestamp.
			String timestamp = _holderControls.getTimestamp();
			_holderTimeline.scrollTo(timestamp);
			_holderTimelineQuanta.scrollTo(timestamp);
		}
	}

	/**
	 * Scrolls the timeline to the current timestamp on each layout pass and
	 * removes itself once all guards are used up.
	 */
	class OnGlobalLayoutListenerCH implements OnGlobalLayoutListener {
		/**
		 * The view whose tree observer this listener is registered on; it is removed from there
		 * once every guard is used.
		 */
		View viewBase;
		/**
		 * One entry per allowed layout pass; each pass marks the first unmarked entry as used.
		 */
		ArrayList<Boolean> shouldDeleteGuards = new ArrayList<Boolean>();
		int numberOfGuardsBeforeRemoval;
		int counter = 1;

		OnGlobalLayoutListenerCH(View view) {
			this(view, 1);
		}

		OnGlobalLayoutListenerCH(View view, int guards) {
			this.viewBase = view;
			// Fewer than one guard is raised to one, so the listener always runs at least once.
			this.numberOfGuardsBeforeRemoval = (guards >= 1) ? guards : 1;
			for (int i = 0; i < this.numberOfGuardsBeforeRemoval; i++) {
				this.shouldDeleteGuards.add(false);
			}
		}

		@Override
		public void onGlobalLayout() {

			counter++;

			// Every pass re-scrolls the timeline to the controls' timestamp, so any layout change
			// lands on the same position.
			_holderTimeline.scrollTo(_holderControls.getTimestamp());

			for (int i = 0; i < this.shouldDeleteGuards.size(); i++) {
				if (!this.shouldDeleteGuards.get(i)) {
					this.shouldDeleteGuards.set(i, true);
					break;
				}
			}

			// Removal happens once the last guard is marked. Example: with 5 guards, the fifth
			// pass scrolls and then removes the listener.
			if (this.shouldDeleteGuards.get(this.shouldDeleteGuards.size() - 1)) {
				viewBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		}
	}

}
