/*
 * Lock enforcement. While "screen_value" is on in AppSecurityActivity.LOCK_SERVICE_PREFERENCES,
 * it reads the locked packages from the PACKAGES_URI table and checks the app in front every
 * 500 ms through HelperUtil's alarm. A locked app in front, or the system Settings app while
 * "settings_protection" is on, starts LockActivity once, until another app comes to the front.
 * Bound clients get reply 2 to their start message 1.
 */
package com.evdevo.appsecure.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.evdevo.appsecure.helper.AppQuery;
import com.evdevo.appsecure.helper.HelperUtil;
import com.evdevo.appsecure.screen.AppSecurityActivity;
import com.evdevo.appsecure.screen.LockActivity;

import java.util.List;

public class AppSecureService extends Service {
	private static final String TAG = AppSecureService.class.getSimpleName();
	private static final String ACTION_CHECK = "intent.action.check_front_app";
	private static final String SCREEN_VAL = "screen_value";
	private static final String SETTINGS_PROTECTION = "settings_protection";
	private static final String SETTINGS_PACKAGE = "com.android.settings";

	private AppQuery mAppQuery;
	/**
	 * The package that LockActivity was last started for; cleared when another app than this one
	 * comes to the front, so a released app is not locked again at once.
	 */
	private String mLastLocked = null;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkFrontApp();
		}
	};

	private final Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && "true".equals(msg.getData().getString("start"))) {
				try {
					msg.replyTo.send(Message.obtain(null, 2));
				} catch (RemoteException e) {
					Log.e(TAG, "reply failed");
				}
			} else
				super.handleMessage(msg);
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		mAppQuery = new AppQuery(this);
		registerReceiver(mReceiver, new IntentFilter(ACTION_CHECK));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!getPrefVal(SCREEN_VAL)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// both the start and the read-packages action reread the locked packages
		mAppQuery.buildAppLockList();
		HelperUtil.getPendingIntent(this, new Intent(ACTION_CHECK).setPackage(getPackageName()));
		HelperUtil.startAlarm(this);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		HelperUtil.stopAlarm(this);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	private boolean getPrefVal(String val) {
		return getSharedPreferences(AppSecurityActivity.LOCK_SERVICE_PREFERENCES,
				MODE_MULTI_PROCESS).getBoolean(val, false);
	}

	private void checkFrontApp() {
		// a binding keeps the service alive after the popup stops it, so the flag is checked each time
		if (!getPrefVal(SCREEN_VAL))
			return;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty() || tasks.get(0).topActivity == null)
			return;
		String pkg = tasks.get(0).topActivity.getPackageName();
		if (getPackageName().equals(pkg))
			return;
		boolean locked = mAppQuery.mLockedApps.contains(pkg)
				|| (SETTINGS_PACKAGE.equals(pkg) && getPrefVal(SETTINGS_PROTECTION));
		if (!locked) {
			mLastLocked = null;
		} else if (!pkg.equals(mLastLocked)) {
			mLastLocked = pkg;
			Intent i = new Intent(this, LockActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(i);
		}
	}
}
