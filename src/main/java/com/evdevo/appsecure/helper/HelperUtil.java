/*
 * Static helpers shared across the app: one cached broadcast PendingIntent driving a repeating
 * alarm, a shared app list, and a password lookup against the provider. getPendingIntent must run
 * before startAlarm, since startAlarm schedules whatever intent is cached at that moment.
 */
package com.evdevo.appsecure.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.provider.DbWrapper;

import java.util.ArrayList;
import java.util.Calendar;

public class HelperUtil {
	/**
	 * Created once; later calls to getPendingIntent return it and ignore their Intent argument
	 * until stopAlarm clears it.
	 */
	static PendingIntent pendingIntent = null;
	static ArrayList<AppInfo> mApps;

	public static PendingIntent getPendingIntent(Context c, Intent i) {
		if (pendingIntent == null) {
			pendingIntent = PendingIntent.getBroadcast(c, 0, i, 0);
		}
		return pendingIntent;
	}

	public static void stopAlarm(Context c) {
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// Cancels both the alarm and the PendingIntent itself, then nulls it so the next
		// getPendingIntent makes a new one.
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
			pendingIntent = null;
		}
	}

	public static void startAlarm(Context c) {
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// Set the alarm to start in 1 second
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);
		// repeat every 500 ms
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				500, pendingIntent);
	}

	public static void updateAppList(ArrayList<AppInfo> apps) {
		mApps = apps;
	}

	public static ArrayList<AppInfo> getApps() {
		return mApps;
	}

	public static void clear() {
		if (mApps != null)
			mApps.clear();
	}

	/**
	 * Returns -1 both for no list and for an empty list: an empty list gives size 0, which becomes
	 * -1.
	 */
	public static int getSize() {
		int size = -1;
		if (mApps != null)
			size = mApps.size();
		return ((size <= 0) ? -1 : size);
	}

	// true when the pswdlock table holds this password
	public static boolean checkPassword(Context c, String password) {
		// Passes the password as a selection argument to an equality match on the password column.
		Cursor cursor = DbWrapper.query(Constants.Provider.PASSWORD_URI, c, null,
				Constants.Provider.Columns.PASSWORD + " = ?", new String[] { password }, null);
		// A null cursor counts as no match.
		if (cursor == null)
			return false;
		boolean ret = cursor.getCount() > 0;
		cursor.close();
		return ret;
	}
}
