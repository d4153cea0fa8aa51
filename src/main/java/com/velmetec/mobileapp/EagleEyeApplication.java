/*
 * Application object that sets up Realm, crash reporting and analytics at startup. The main
 * database is compacted, and deleted if compaction throws a RealmError. It hands out lazily built
 * Realm configurations and cached analytics trackers. As the activity lifecycle listener, it
 * counts started and resumed activities. The resume and pause counts yield timeInBackground, which
 * Activity_FragmentBase.onResume checks before sending the user back to login.
 */
package com.velmetec.mobileapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.segment.analytics.Analytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EagleEyeApplication extends Application implements Application.ActivityLifecycleCallbacks {
	protected static final String TAG = "EagleEyeApplication";

	static RealmConfiguration config;
	static private RealmConfiguration persistentConfiguration;
	public static boolean isLayoutMode = true;
	public static int lastLayout = 0;
	public static String push_token;
	/**
	 * Held weakly so the static field does not keep the context alive; getGlobalContext returns
	 * null until onCreate sets it.
	 */
	private static WeakReference<Context> context;

	public static Context getGlobalContext() {
		return context != null ? context.get() : null;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.v("MEMORY", "Terminated");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.v("MEMORY", "Low Memory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.v("MEMORY", "Trim Memory");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("MEMORY", "Oncreate");
		registerActivityLifecycleCallbacks(this);
		// Logs the name and size of each file under the app's data directory, recursing into
		// subfolders.
		listFiles(getApplicationInfo().dataDir);

		Realm.init(this);
		RealmConfiguration configuration = EagleEyeApplication.getRealmConfiguration();
		try
		{
			// If compaction throws a RealmError, the file is opened, closed and deleted, so the
			// app starts with an empty main database.
			Realm.compactRealm(configuration);
		} catch (RealmError er)
		{
			Realm realm = Realm.getInstance(configuration);
			realm.close();
			Realm.deleteRealm(configuration);
		}
		// Realm.getDefaultInstance, as used by ActivityMyProfile, opens the file this
		// configuration names.
		Realm.setDefaultConfiguration(configuration);
		context = new WeakReference<>(getApplicationContext());

		Fabric.with(this, new Crashlytics());

		Analytics analytics = new Analytics.Builder(getApplicationContext(), "YOUR_SEGMENT_WRITE_KEY")
			.trackApplicationLifecycleEvents()
			.recordScreenViews()
			.build();
		Analytics.setSingletonInstance(analytics);
		Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

	}

	public enum TrackerType {
		APP, APP_SANDBOX, GLOBAL
	}

	/**
	 * Holds one tracker per type, built on first request by getTracker; the method is synchronized
	 * because this map is not.
	 */
	HashMap<TrackerType, Tracker> hmTypeToTracker = new HashMap<TrackerType, Tracker>();

	public void listFiles(String dirPath) {
		Log.d("Files", "Path: " + dirPath);
		File f = new File(dirPath);
		File[] files = f.listFiles();
		Log.d("Files", "Size: "+ files.length);
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			if( file.isDirectory())
				listFiles(file.getPath());
			else
				Log.d("Files", "FileName:" + file.getName()+" Size " + file.length());
		}

	}

	/**
	 * For example, the first APP call builds a tracker from tracker_app, turns on advertising ID
	 * collection and stores it; later APP calls return that same tracker.
	 */
	public synchronized Tracker getTracker(TrackerType trackerId) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		if (!hmTypeToTracker.containsKey(trackerId)) {
			Tracker t;
			switch (trackerId) {
				case APP:
					t = analytics.newTracker(R.xml.tracker_app);
					break;
				case APP_SANDBOX:
					t = analytics.newTracker(R.xml.tracker_appsandbox);
					break;
				case GLOBAL:
					t = analytics.newTracker(R.xml.tracker_global);
					break;
				default:
					return null;
			}
			t.enableAdvertisingIdCollection(true);
			hmTypeToTracker.put(trackerId, t);
		}
		return hmTypeToTracker.get(trackerId);
	}

	/**
	 * A separate file from the main database and not compacted in onCreate; like it, it is deleted
	 * and recreated when its schema needs a migration.
	 */
	public static RealmConfiguration getPersistentRealmConfiguration()
	{
		if (persistentConfiguration == null)
		{
			persistentConfiguration = new RealmConfiguration.Builder().name("een.realm.persistent")
				.deleteRealmIfMigrationNeeded().schemaVersion(2).build();
		}
		return persistentConfiguration;
	}

	/**
	 * The caller must close the returned Realm.
	 */
	public static Realm getPersistentRealm()
	{
		return Realm.getInstance(getPersistentRealmConfiguration());
	}


	public static RealmConfiguration getRealmConfiguration()
	{
		if (config == null)
		{
			config = new RealmConfiguration.Builder().name("een.realm").deleteRealmIfMigrationNeeded().schemaVersion(2)
				.build();
		}
		return config;
	}

	public static void clearDB()
	{
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	private static int foregroundActivityCount = 0;
	/**
	 * Started minus stopped activities; above zero while any activity is visible.
	 */
	private static int visibleActivityCount = 0;
	public static long bgStart = 0;
	public static long timeInBackground = 0;

	public static boolean isAppInForeground(){
		return foregroundActivityCount > 0;
	}

	public static boolean isAppVisible(){
		return visibleActivityCount > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		visibleActivityCount++;

	}

	@Override
	public void onActivityResumed(Activity activity) {
		foregroundActivityCount++;
		if (foregroundActivityCount == 1){
			// Runs on the first resume after all activities were paused. Switching screens pauses
			// one and resumes the next a few ms later, giving a tiny value. Leaving the app for
			// 400000 ms gives 400000. Before any pause, bgStart is 0, so the first value is the
			// whole current epoch time in ms.
			timeInBackground = System.currentTimeMillis() - bgStart;
		}

	}

	@Override
	public void onActivityPaused(Activity activity) {
		foregroundActivityCount--;
		if (foregroundActivityCount == 0){
			// Marks when the last resumed activity paused, the start of the background interval.
			bgStart = System.currentTimeMillis();

		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		visibleActivityCount--;

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
