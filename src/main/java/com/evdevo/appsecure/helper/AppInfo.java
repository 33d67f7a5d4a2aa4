/*
 * Holds one app row for the lock list: icon, label, package name and whether it is marked locked.
 * Sorting orders rows by label, ignoring case.
 */
package com.evdevo.appsecure.helper;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable<AppInfo> {
	private Drawable mIcon;
	private String mLabel;
	private String mPkgName;
	private boolean mSelected;

	AppInfo(Drawable icon, String label, String pkg, boolean selected, String log) {
		mIcon = icon;
		mLabel = label;
		mPkgName = pkg;
		mSelected = selected;
	}

	public Drawable getmIcon() {
		return mIcon;
	}

	public void setmIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}

	public String getmLabel() {
		return mLabel;
	}

	public void setmLabel(String mLabel) {
		this.mLabel = mLabel;
	}

	public String getmPkgName() {
		return mPkgName;
	}

	public void setmPkgName(String mPkgName) {
		this.mPkgName = mPkgName;
	}

	public void setSelection(boolean val, String log) {
		mSelected = val;
	}

	public boolean IsSelected() {
		return mSelected;
	}

	/**
	 * Compares labels case-insensitively, so "gmail" sorts before "Maps"; Collections.sort in
	 * AppQuery depends on this order.
	 */
	@Override
	public int compareTo(AppInfo another) {
		return this.mLabel.compareToIgnoreCase(another.mLabel);
	}
}
