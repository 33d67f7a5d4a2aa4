/*
 * Builds the list of apps that can be locked and marks which ones are already locked.
 * buildAppLockList first loads locked package names from the provider into mLockedApps, and
 * retrieveLabelList then gathers the candidate apps from the package manager, using that list for
 * each row's selected flag. Calling retrieveLabelList without first building the lock list leaves
 * every row unselected.
 */
package com.evdevo.appsecure.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.provider.DbWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppQuery {
	private Context mCntxt;
	/**
	 * Package names whose lock_status is "true"; isPresentDB reads it for each app added.
	 */
	public ArrayList<String> mLockedApps;

	public AppQuery(Context c) {
		mCntxt = c;
		mLockedApps = new ArrayList<String>();
	}

	public ArrayList<AppInfo> retrieveLabelList() {
		return addApps();
	}

	private AppInfo getLabelResource(String pkgname) {
		AppInfo ai = null;
		PackageManager pm = mCntxt.getPackageManager();
		ApplicationInfo app_info = null;
		boolean selected = false;
		String label = null;
		Drawable d = null;
		try {
			app_info = pm.getApplicationInfo(pkgname,
					PackageManager.GET_META_DATA);
			if (app_info != null) {
				label = String.valueOf(pm.getApplicationLabel(app_info));
				d = pm.getApplicationIcon(app_info);
				selected = isPresentDB(pkgname);
				ai = new AppInfo(d, label, pkgname, selected, "AppQuery");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Helper", "Failed to obtain app info!");
		}
		return ai;
	}

	/**
	 * Linear search of the cached list, with no database access per app.
	 */
	private boolean isPresentDB(String pkgname) {
		boolean ret = false;
		if (mLockedApps != null && mLockedApps.contains(pkgname))
			ret = true;
		return ret;
	}

	/**
	 * Rebuilds the cache from scratch, so a package unlocked since the last call drops out.
	 */
	public void buildAppLockList() {
		mLockedApps.clear();
		// get keys from db where it is locked
		String[] projection = new String[] { "package_name" };
		// lock_status is matched against the string "true", not a boolean or integer.
		String whereClause = "lock_status = ? ";
		Uri dburi = Constants.Provider.PACKAGES_URI;
		Cursor cursor = DbWrapper.query(dburi, mCntxt, projection, whereClause,
				new String[] { "true" }, null);
		if (cursor != null) {
			// An empty result is closed and leaves the list empty; a null cursor leaves it empty
			// without any close.
			if (cursor.getCount() == 0)
				cursor.close();
			else {
				cursor.moveToFirst();
				do {
					String pkg_name = cursor
							.getString(cursor
									.getColumnIndexOrThrow("package_name"));
					// Rows with a null package name are skipped.
					if (pkg_name != null) {
						mLockedApps.add(pkg_name);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
	}

	/**
	 * Works in two passes: installed applications first, for a few named packages that may have no
	 * launcher entry, then every launcher activity, with the app's own package and the named ones
	 * excluded so these are not added twice.
	 */
	private ArrayList<AppInfo> addApps() {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		List<String> important = Arrays.asList("com.android.vending",
				"com.android.settings");
		List<String> system = Arrays.asList("com.android.dialer");

		PackageManager pm = mCntxt.getPackageManager();
		// Flag 0 asks only for basic ApplicationInfo.
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		for (ApplicationInfo pi : list) {
			if ("com.android.systemui".equals(pi.packageName))
				apps.add(new AppInfo(pi.loadIcon(pm), pi.loadLabel(pm)
						.toString(), pi.packageName,
						isPresentDB(pi.packageName), "AppQuery"));
			else if ("com.android.packageinstaller".equals(pi.packageName))
				apps.add(new AppInfo(pi.loadIcon(pm), pi.loadLabel(pm)
						.toString(), pi.packageName,
						isPresentDB(pi.packageName), "AppQuery"));
			if (important.contains(pi.packageName))
				apps.add(new AppInfo(pi.loadIcon(pm), pi.loadLabel(pm)
						.toString(), pi.packageName,
						isPresentDB(pi.packageName), "AppQuery"));
			if (system.contains(pi.packageName))
				apps.add(new AppInfo(pi.loadIcon(pm), pi.loadLabel(pm)
						.toString(), pi.packageName,
						isPresentDB(pi.packageName), "AppQuery"));
		}

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		// Each launcher activity yields one row, so a package with two launcher activities appears
		// twice.
		List<ResolveInfo> ris = pm.queryIntentActivities(i, 0);
		for (ResolveInfo ri : ris) {
			// the important and system apps are in the list already
			if (!mCntxt.getPackageName().equals(ri.activityInfo.packageName)
					&& !important.contains(ri.activityInfo.packageName)
					&& !system.contains(ri.activityInfo.packageName)) {
				String label = ri.loadLabel(pm).toString();
				// A "Phone" entry from the contacts package is dropped; the "Contacts" entry below
				// is renamed to cover both.
				if (label.equals("Phone")
						&& ri.activityInfo.packageName
								.equals("com.android.contacts"))
					continue;
				// "Contacts" becomes "Contacts / Phone".
				if (label.equals("Contacts"))
					label = label + " / Phone";
				AppInfo ah = new AppInfo(ri.loadIcon(pm), label,
						ri.activityInfo.packageName,
						isPresentDB(ri.activityInfo.packageName), "AppQuery");
				apps.add(ah);
			}
		}
		// Sorts by label through AppInfo.compareTo.
		Collections.sort(apps);
		return apps;
	}
}
