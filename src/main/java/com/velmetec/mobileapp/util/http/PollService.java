/*
 * Singleton that keeps a WebSocket to the account's event stream and a background thread that runs
 * registered periodic jobs. publishSubscription builds the subscription JSON. It either sends it
 * on the open socket or stores it as pending and opens a new socket, whose onOpen sends it. Each
 * message updates camera status in Realm on the main thread and is passed to every subscribed
 * callback. A close or failure reconnects while the app is visible and isRunning is set, and the
 * poll thread also reopens a missing socket; stop() ends the thread and destroy() releases the
 * socket and Realm.
 */
package com.velmetec.mobileapp.util.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.UtilConstants;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollService implements ConstantsHttp /*longpolling*/ {

	/**
	 * Guards the lazy creation in get().
	 */
	private static Object mutex = new Object();
	private static PollService mInstance;
	/**
	 * Opened and closed only through _uiHandler posts, because Realm instances are bound to the
	 * thread that opened them.
	 */
	private Realm _realm;
	private Handler _uiHandler;

	/**
	 * Set by reinitialize and cleared by stop; the poll thread exits once it is false.
	 */
	public static boolean isRunning;
	private Thread pollThread;
	private WebSocket webSocket;
	private JSONObject accountSubscription;
	/**
	 * Cleared in onOpen; while true, publishSubscription and spawnWebSocket treat the current
	 * socket as unusable.
	 */
	AtomicBoolean failed = new AtomicBoolean();
	ArrayList<HttpPollCallback> callbacks = new ArrayList<>();
	/**
	 * One shared object that is reused as the value for every camera in buildSubscription.
	 */
	JSONObject resources = new JSONObject();

	/**
	 * Re-sent when a socket opens with nothing pending, which restores the subscription after a
	 * reconnect.
	 */
	private JSONObject lastPollSubscription = null;
	/**
	 * Held until the next onOpen sends it.
	 */
	private JSONObject pendingPollSubscription = null;

	public long lastUpdate;
	public String lastAccountId = "";
	public long lastTimestamp;

	/**
	 * Keyed by job uuid; every access locks the map itself.
	 */
	public HashMap<String, PollJob> jobs = new HashMap<>();

	private PollService() {
		_uiHandler = new Handler(Looper.getMainLooper());
	}

	public String registerLongPoll(long time, Runnable runnable) {
		return registerLongPoll(time, null, runnable);
	}

	/**
	 * Reusing an id replaces the earlier job. lastRun 0 makes the job due on the first check. The
	 * runnable is held weakly, so the job is dropped once its runnable is garbage-collected.
	 */
	public String registerLongPoll(long time, String id, Runnable runnable) {
		PollJob job = new PollJob();
		job.interval = time;
		job.lastRun = 0;
		job.uuid = id == null ? UUID.randomUUID().toString() : id;
		job.runnable = new WeakReference<>(runnable);
		synchronized(jobs) {
			while(jobs.containsKey(job.uuid)) {
				jobs.remove(job.uuid);
			}
			jobs.put(job.uuid, job);
		}
		return job.uuid;
	}

	public boolean removeLongPoll(String uuid) {
		synchronized(jobs) {
			return jobs.remove(uuid) != null;
		}
	}

	private void checkJobs() {
		long now = System.currentTimeMillis();
		synchronized(jobs) {
			for(PollJob job : jobs.values()) {
				if(job.lastRun + job.interval < now && EagleEyeApplication.isAppVisible()) {
					Runnable runnable = job.runnable.get();
					if(runnable == null) {
						// Removal is posted to another thread because changing jobs while
						// iterating its values would throw ConcurrentModificationException; the
						// task waits for the lock.
						AsyncTask.execute(() -> removeLongPoll(job.uuid));
					} else {
						runnable.run();
					}
					job.lastRun = now;
				}
			}
		}
	}

	/**
	 * Wakes every 2 seconds, so intervals shorter than that run once per tick. It ends when the
	 * app is hidden or isRunning is false. Due runnables run on this thread while it holds the
	 * jobs lock. A job with interval 5000 and lastRun 10000 runs on the first tick after 15000.
	 */
	private Runnable pollThreadImpl = new Runnable() {
		@Override
		public void run() {
			while(true) {
				try {
					Thread.sleep(2000);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				if(!EagleEyeApplication.isAppVisible() || !isRunning) {
					break;
				}
				long now = System.currentTimeMillis();
				synchronized(jobs) {
					for(PollJob job : jobs.values()) {
						if(job.lastRun + job.interval < now && EagleEyeApplication.isAppVisible()) {
							Runnable runnable = job.runnable.get();
							if(runnable == null) {
								AsyncTask.execute(() -> removeLongPoll(job.uuid));
							} else {
								runnable.run();
							}
							job.lastRun = now;
						}
					}
				}
				// Reopens the socket when it was dropped and an account ID is known.
				if(webSocket == null && lastAccountId != null && lastAccountId.length() > 0) {
					spawnWebSocket(lastAccountId);
				}
			}
			// Clearing pollThread lets checkPollThread or createPollThread build a new thread
			// later.
			destroy();
			pollThread = null;
		}
	};

	/**
	 * Blocks the caller, checking every 500 ms, until the thread has ended. destroy runs again
	 * only if the thread did not clear pollThread itself.
	 */
	public void stop() {
		isRunning = false;
		while(pollThread != null && pollThread.isAlive()) {
			try {
				isRunning = false;
				Thread.sleep(500);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(pollThread != null) {
			destroy();
		}
	}

	public void destroy() {
		if(webSocket != null) {
			// This code is not 4999, so the listener's onClosing and onClosed still call onClose,
			// which reconnects only while the app is visible and isRunning is set.
			webSocket.close(4988, "background");
			webSocket = null;
		}
		_uiHandler.post(() -> {
			if(_realm != null) {
				_realm.close();
				_realm = null;
			}

		});
	}

	/**
	 * Returns null when reinitialize fails, so get() tries again on its next call.
	 */
	protected static PollService create() {
		PollService result = new PollService();
		if(!result.reinitialize()) {
			return null;
		}
		return result;
	}

	/**
	 * Each camera subscribes to the "pre", "status" and "event" resources with ANNT events, and
	 * the account to "event" with NVPT. The poll thread then starts.
	 */
	public boolean reinitialize() {
		isRunning = true;
		/*
		 * {
		 *     cameras: {
		 *         sub:{
		 *             resource: [event],
		 *             event: [NVPT]
		 *         }
		 *     }
		 * }
		 */


		JSONArray resourceArray = new JSONArray();
		resourceArray.put("pre");
		resourceArray.put("status");
		resourceArray.put("event");

		JSONArray eventArray = new JSONArray();
		eventArray.put("ANNT");

		try {
			resources.putOpt("resource", resourceArray);
			resources.putOpt("event", eventArray);
			accountSubscription = new JSONObject(
					"{\"resource\":[\"event\"], \"event\":[\"NVPT\"]}"
			);
		} catch(JSONException e) {
			e.printStackTrace();
			return false;
		}
		createPollThread();

		return true;
	}

	public static final PollService get() {
		synchronized(mutex) { //init not thread-safe
			if(mInstance == null) {
				mInstance = create();
			}
			return mInstance;
		}
	}

	/**
	 * Duplicates are ignored; callbacks are held strongly until unsubscribe removes them.
	 */
	synchronized public void subscribe(HttpPollCallback callback) {
		if(!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	synchronized public void unsubscribe(HttpPollCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * With no socket, a failed one, or a different account, the old socket reference is dropped
	 * without closing it and a new one is opened, which sends the subscription in onOpen.
	 * Otherwise the subscription is sent now and recorded as the last one.
	 */
	synchronized public void publishSubscription(List<String> subscriptions, String account) {
		Log.d("SOCKET", "Published Subscription-\n" + subscriptions.toString());
		JSONObject subscription = buildSubscription(subscriptions, account);
		checkPollThread();
		if(webSocket == null || failed.get() || !this.lastAccountId.equalsIgnoreCase(account)) {
			this.lastAccountId = account;
			pendingPollSubscription = subscription;
			lastUpdate = System.currentTimeMillis();
			webSocket = null;
			spawnWebSocket(account);
		} else {
			pendingPollSubscription = null;
			lastPollSubscription = subscription;
			webSocket.send(subscription.toString());
		}
	}

	synchronized public void onClose() {
		webSocket = null;
		if(EagleEyeApplication.isAppVisible() && isRunning) {
			spawnWebSocket(lastAccountId);
		}
	}

	public void checkPollThread() {
		if(pollThread == null) {
			createPollThread();
		} else {
			if(!pollThread.isAlive()) {
				pollThread.start();
			}
		}
	}

	synchronized void createPollThread() {
		if(pollThread == null || !pollThread.isAlive()) {
			pollThread = new Thread(pollThreadImpl);
			pollThread.start();
		}
	}

	/**
	 * Returns at once when a working socket exists. The Realm opens later on the main thread, so
	 * messages that arrive earlier skip the status update.
	 */
	synchronized public void spawnWebSocket(String account) {
		if(this.webSocket != null && !this.failed.get()) {
			return;
		}
		if(_realm == null) {
			_uiHandler.post(() -> {
				_realm = Realm.getDefaultInstance();
			});
		}
		this.lastUpdate = System.currentTimeMillis();
		this.lastAccountId = account;
		String websymbol = "wss";

		Request request = new Request.Builder()
				.url(String.format(
						"%s://%s.camcloud.example/api/v2/Device/%s/Events",
						websymbol,
						UtilConstants.getUrlSubdomain(EagleEyeApplication.getGlobalContext()),
						account
				))
				.build();


		synchronized(this) {
			this.webSocket = UtilAsyncHttpClient.client.newWebSocket(request, new WebSocketListener() {
				@Override
				public void onOpen(WebSocket webSocket, Response response) {
					Log.v("WEBSOCKET", "onOpen");
					failed.set(false);

					if(pendingPollSubscription != null) {
						webSocket.send(pendingPollSubscription.toString());
						lastPollSubscription = pendingPollSubscription;
						pendingPollSubscription = null;
					} else {
						webSocket.send(lastPollSubscription.toString());
					}
				}

				@Override
				public void onMessage(WebSocket webSocket, String text) {
					// A socket that has been replaced closes itself with 4999, which onClosing and
					// onClosed ignore so that no reconnect happens; the current message is still
					// handled.
					if(PollService.this.webSocket != webSocket) {
						webSocket.close(4999, "");
					}
					JSONObject json = null;
					try {
						json = new JSONObject(text);
					} catch(JSONException e) {
						e.printStackTrace();
						return;
					}
					// Only the "data" object is used, and its keys are camera IDs.
					JSONObject data = json.optJSONObject("data");
					if(data == null) {
						return;
					}

					_uiHandler.post(() -> {
						// Skipped while the Realm is not open or is already in a transaction. A
						// missing or zero status leaves the stored value unchanged.
						if(_realm != null && !_realm.isInTransaction()) {
							_realm.executeTransaction(realm -> {
								for(Iterator<String> it = data.keys(); it.hasNext(); ) {
									String key = it.next();
									EENCamera camera = EENCamera.get(realm, key);
									if(camera == null) {
										continue;
									}
									JSONObject cameraData = data.optJSONObject(key);
									if(cameraData == null) {
										continue;
									}
									int status = cameraData.optInt("status", 0);
									if(status != 0) {
										camera.realmSet$device_status(status);
									}
								}
							});
						}
					});

					// A copy, so a screen may subscribe or unsubscribe while the callbacks run.
					List<HttpPollCallback> subscribers;
					synchronized(PollService.this) {
						subscribers = new ArrayList<>(callbacks);
					}
					// One try wraps the whole loop, so an exception in one callback skips the
					// callbacks after it for this message.
					try {
						for(HttpPollCallback callback : subscribers) {
							callback.onData(data);
						}
					} catch(Exception e) {
						Log.e("WEBSOCKET", Log.getStackTraceString(e));
					}
				}

				@Override
				public void onMessage(WebSocket webSocket, ByteString bytes) {
					super.onMessage(webSocket, bytes);
				}

				@Override
				public void onClosing(WebSocket webSocket, int code, String reason) {
					super.onClosing(webSocket, code, reason);
					Log.v("WEBSOCKET", "onClosing");
					if(code == 4999) {
						return;
					}
					onClose();
				}

				@Override
				public void onClosed(WebSocket webSocket, int code, String reason) {
					super.onClosed(webSocket, code, reason);
					Log.v("WEBSOCKET", "onClosed");
					if(code == 4999) {
						return;
					}
					onClose();
				}

				@Override
				public void onFailure(WebSocket webSocket, Throwable t, Response response) {
					super.onFailure(webSocket, t, response);
					// Every failure clears the socket and may reconnect through onClose.
					onClose();
				}
			});
		}
	}

	/**
	 * For subscriptions ["c1","c2"] and account "a1", this gives
	 * {"cameras":{"c1":resources,"c2":resources,"a1":accountSubscription}}. The account entry
	 * overwrites a camera with the same key, and a JSONException yields null.
	 */
	private JSONObject buildSubscription(List<String> subscriptions, String accountId) {
		try {
			JSONObject json = new JSONObject();
			JSONObject cameras = new JSONObject();
			for(String sub : subscriptions) {
				cameras.put(sub, resources);
			}
			cameras.put(accountId, accountSubscription);
			json.put("cameras", cameras);
			return json;
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Called from the WebSocket listener thread, not the main thread.
	 */
	public interface HttpPollCallback {
		void onData(JSONObject data);
	}

	/**
	 * A job is due when lastRun + interval is less than the current time in milliseconds.
	 */
	public class PollJob {
		public long lastRun;
		public long interval;
		public String uuid;
		public WeakReference<Runnable> runnable;
	}
}
