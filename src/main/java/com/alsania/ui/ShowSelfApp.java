/*
 * Application class holding process-wide state: static switches with static accessors, a weak
 * reference to the current activity, a main-thread Handler and a count of started activities.
 * onAppStarted and onAppPaused must be called in pairs as activities come and go; the count's
 * moves to and from zero send launch-finished, foreground and background broadcasts and close
 * app-level dialogs. onCreate registers the crash handler and starts JPush.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.alsania.utils.CrashHandler;
import com.alsania.utils.DebugLog;
import com.alsania.view.FoxManager;
import com.alsania.view.RewardDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShowSelfApp extends MultiDexApplication {
	/**
	 * Set by the constructor, so once the system has created the Application getInstance returns
	 * that object.
	 */
	private static ShowSelfApp instance = null;
	public static Boolean debugMode = false;
	public static boolean pushReady = true;
	public static boolean showTips = true;

	private static Boolean notifyEnabled = true;
	private static Boolean vibrateEnabled = true;
	private static Boolean featureFlag = true;

	private boolean loaded = false;
	private boolean firstLaunch = true;

	private static boolean shakeEnabled = true;
	private static boolean offline = false;
	private static boolean loggedIn = false;
	private static boolean autoRefresh = true;

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Held weakly so this reference alone does not keep the activity alive; getCurrentActivity
	 * returns null once it is collected.
	 */
	private WeakReference<Activity> currentActivityRef;
	private int activityCount;
	
	private boolean busy = false;
	
	public static ArrayList<CardActivity> cardActivities = new ArrayList<CardActivity>();

	public ShowselfService service;

	public static void setFeatureFlag(Boolean flag) {
		featureFlag = flag;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean loggedIn) {
		if(loggedIn){
			DebugLog.logVerbose("seesion", "11111111111111111");
		}else{
			DebugLog.logVerbose("seesion", "22222222222222222");
		}
		ShowSelfApp.loggedIn = loggedIn;
	}

	public static boolean isOffline() {
		return offline;
	}

	public static void setOffline(boolean offline) {
		ShowSelfApp.offline = offline;
	}

	public static boolean isAutoRefresh() {
		return autoRefresh;
	}

	public static void setAutoRefresh(boolean autoRefresh) {
		ShowSelfApp.autoRefresh = autoRefresh;
	}

	public static void setNotifyEnabled(boolean notifyEnabled) {
		ShowSelfApp.notifyEnabled = notifyEnabled;
	}

	public static void setVibrateEnabled(boolean vibrateEnabled) {
		ShowSelfApp.vibrateEnabled = vibrateEnabled;
	}

	public ShowSelfApp() {
		ShowSelfApp.instance = this;
	}

	public static ShowSelfApp getInstance() {
		if (instance == null)
			instance = new ShowSelfApp();
		return instance;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivityRef = new WeakReference<Activity>(activity);
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Only the 0-to-1 transition broadcasts: the launch-finished action until the app has once
	 * gone to the background, the enter-foreground action after that.
	 */
	public void onAppStarted() {
		int previousCount = this.activityCount;
		this.activityCount++;
		// first activity coming to the foreground
		if (previousCount == 0 && this.activityCount == 1) {
			if (this.firstLaunch) {
				Intent intent = new Intent();
				intent.setAction("com.haixiu.action_finish_launch");
				sendBroadcast(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction("com.haixiu.action_enter_foreground");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * At zero or below the app is treated as backgrounded: FoxManager's view is hidden if showing,
	 * firstLaunch is cleared so the next start counts as a return to foreground, background and
	 * pause-play broadcasts are sent, and the reward and service dialogs are dismissed.
	 */
	public void onAppPaused() {
		activityCount--;
		if (activityCount <= 0) {
			if (FoxManager.isFoxShowing())
				FoxManager.peekInstance().hideFox();
		}
		if (activityCount <= 0) {
			this.firstLaunch = false;
			Intent intent = new Intent();
			intent.setAction("com.haixiu.action_enter_background");
			sendBroadcast(intent);
			
			RewardDialog rewardDialog = RewardDialog.getInstance(this);
			if(rewardDialog.isShowing()){
				rewardDialog.dismiss();
			}
			sendBroadcast(new Intent("com.haixiu.pause_play"));
			if (service != null && service.dialog != null) {
				service.dialog.dismiss();
			}
		}
	}

	public Activity getCurrentActivity() {
		if (currentActivityRef != null)
			return currentActivityRef.get();
		return null;
	}
	
	public void setBusy(boolean value){
		busy = value;
	}

	public Handler getMainHandler() {
		return this.mainHandler;
	}
	
	public boolean isBusy(){
		return busy;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler handler = CrashHandler.getInstance(getApplicationContext());
		handler.register();

		// JPush is initialised with debug mode on at every process start.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}
}
