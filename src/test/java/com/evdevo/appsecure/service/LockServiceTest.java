package com.evdevo.appsecure.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.evdevo.appsecure.AppTest;
import com.evdevo.appsecure.R;
import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.screen.AppSecurityActivity;
import com.evdevo.appsecure.screen.LockActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

public class LockServiceTest extends AppTest {
	private ServiceController<AppSecureService> service;

	@Before
	public void lockMaps() {
		ContentValues cv = new ContentValues();
		cv.put("_id", 0);
		cv.put("package_name", "com.example.maps");
		cv.put("lock_status", "true");
		app.getContentResolver().insert(Constants.Provider.PACKAGES_URI, cv);
		prefs().edit().putBoolean("screen_value", true).commit();
	}

	private void startService() {
		service = Robolectric.buildService(AppSecureService.class,
				new Intent("intent.action.read_packages")).create().startCommand(0, 1);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Puts pkg in front and fires the service's 500 ms alarm; answers the class started, if any. */
	private String front(String pkg) throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(500, alarm.interval);
		alarm.operation.send();
		idle();
		return started();
	}

	private View lockView() {
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v.findViewById(R.id.cancel) != null && v.findViewById(R.id.forgot_password).getVisibility() == View.GONE)
				return v;
		return null;
	}

	@Test
	public void lockedAppInFrontIsReleasedByThePassword() throws Exception {
		savePassword("1234");
		startService();
		Intent lock = new Intent(app, LockActivity.class);
		assertEquals(LockActivity.class.getName(), front("com.example.maps"));

		LockActivity la = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
		idle();
		View v = lockView();
		EditText password = (EditText) v.findViewById(R.id.password);
		password.setText("0000");
		v.findViewById(R.id.unlock).performClick();
		idle();
		assertEquals(app.getString(R.string.password_wrong), toast());
		assertFalse(la.isFinishing());
		password.setText("1234");
		v.findViewById(R.id.unlock).performClick();
		idle();
		assertTrue(la.isFinishing());
		assertNull(lockView());
	}

	@Test
	public void cancelOnThePasswordViewSendsTheUserHome() {
		LockActivity la = Robolectric.buildActivity(LockActivity.class).setup().get();
		idle();
		lockView().findViewById(R.id.cancel).performClick();
		idle();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(ViewManagerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(la.isFinishing());
	}

	@Test
	public void mainScreenBindingGetsReply2() throws Exception {
		Robolectric.buildActivity(AppSecurityActivity.class).setup();
		idle();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

		final Message[] reply = new Message[1];
		Message msg = Message.obtain(null, 1);
		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				reply[0] = Message.obtain(m);
			}
		});
		Bundle b = new Bundle();
		b.putString("start", "true");
		msg.setData(b);
		startService();
		new Messenger(service.get().onBind(null)).send(msg);
		idle();
		assertEquals(2, reply[0].what);
	}

	@Test
	public void sameAppIsNotLockedAgainUntilAnotherAppCameToFront() throws Exception {
		startService();
		assertEquals(LockActivity.class.getName(), front("com.example.maps"));
		assertNull(front("com.example.maps"));
		assertNull(front("com.evdevo.appsecure"));
		assertNull(front("com.example.maps"));
		assertNull(front("com.example.clock"));
		assertEquals(LockActivity.class.getName(), front("com.example.maps"));
	}

	@Test
	public void settingsAppIsLockedOnlyWithProtectSettings() throws Exception {
		startService();
		assertNull(front("com.android.settings"));
		prefs().edit().putBoolean("settings_protection", true).commit();
		assertEquals(LockActivity.class.getName(), front("com.android.settings"));
	}

	@Test
	public void nothingIsLockedWhileAppSecureIsOff() throws Exception {
		startService();
		prefs().edit().putBoolean("screen_value", false).commit();
		assertNull(front("com.example.maps"));

		service.destroy();
		assertNull(alarms().peekNextScheduledAlarm());
		startService();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
