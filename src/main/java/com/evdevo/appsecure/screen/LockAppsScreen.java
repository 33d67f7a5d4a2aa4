/*
 * Shows installed apps as a selectable list and saves each app's lock choice to a content provider
 * table, then tells AppSecureService to reread that table. On create, the list comes from
 * HelperUtil if it already holds apps. Otherwise a loading dialog is shown and Mythread builds the
 * list through AppQuery, merging saved lock states when the table has rows. Item clicks toggle one
 * app's selection, the search box filters the adapter by label, and the lock menu item flips every
 * selection together with a lock-all flag in shared preferences. Save, back, or confirming
 * lock-all runs DataCommit, which rewrites the table with one row per app in mApps order, reports
 * progress and finishes the activity.
 */
package com.evdevo.appsecure.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evdevo.appsecure.R;
import com.evdevo.appsecure.helper.AppInfo;
import com.evdevo.appsecure.helper.AppQuery;
import com.evdevo.appsecure.helper.HelperUtil;
import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.provider.DbWrapper;
import com.evdevo.appsecure.service.AppSecureService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LockAppsScreen extends Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = LockAppsScreen.class.getSimpleName();
	private LockAppsAdapter mAdapter;
	private ListView mAppsList;
	private List<AppInfo> mApps;
	/**
	 * Name of the private preferences file that holds the lock-all flag; LOCK_ALL is its boolean
	 * key, and getPrefVal reads it as false when it is absent.
	 */
	public static final String LOCK_SERVICE_PREFERENCES = "svcprefs";
	public static final String LOCK_ALL = "lockall";
	// Progress Dialog
	private ProgressDialog prgDialog;
	/**
	 * Dialog id passed to showDialog and dismissDialog; for this id onCreateDialog builds the
	 * horizontal save progress dialog.
	 */
	public static final int progress_bar_type = 0;

	Boolean mLockAll;

	TextView mHeading;
	Button mSelectAll;
	Button mClearAll;
	private Typeface mTypeFaceHint;

	/**
	 * One DataCommit instance is created in onCreate and shared by every save path: the save menu
	 * item, the back press and the lock-all confirmation.
	 */
	DataCommit mAsynctask;
	private static final String ACTION_READ_PACKAGES = "intent.action.read_packages";
	private AdRequest adr = null;
	private InterstitialAd interstitialAds;

	private EditText searchBox = null;
	private ProgressDialog mDialog = null;
	private ArrayList<AppInfo> searchResults = null;
	private Mythread mAppListThread = null;

	private final static int REPORT_MSG = 1;
	/**
	 * On REPORT_MSG it rebuilds the app list from AppQuery on the main thread, the same way
	 * Mythread does, then dismisses the loading dialog.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case REPORT_MSG: {
					final AppQuery aq = new AppQuery(getApplication());
					// Saved lock states are merged into the list only when the provider table has
					// at least one row.
					if (isPackageDBPresent()) {
						aq.buildAppLockList();
					}
					final ArrayList<AppInfo> apps = aq.retrieveLabelList();
					Log.e("ragva", " mApps size dbservice :" + apps.size());
					mAdapter.setListItems(apps);
					mAppsList.setAdapter(mAdapter);
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					break;
				}

				default:
					super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockscreen);
		adr = new AdRequest.Builder().build();
		interstitialAds = new InterstitialAd(this);
		interstitialAds.setAdUnitId(getString(R.string.admob_unit_id_inter));

		mAdapter = new LockAppsAdapter(getApplicationContext());
		mAppsList = (ListView) findViewById(R.id.appslist);
		// A positive size means HelperUtil already holds a prepared app list, so the package query
		// and its dialog are skipped. A null list despite a positive size closes the screen.
		final int size = HelperUtil.getSize();
		Log.e("ragva", " mApps size LockAppsScreen :" + size);
		if (size > 0) {
			mApps = HelperUtil.getApps();
			if (mApps != null) {
				mAdapter.setListItems(mApps);
				mAppsList.setAdapter(mAdapter);
			} else {
				finish();
			}
		} else {

			// The dialog is non-cancelable, so the user cannot act on the empty list before
			// Mythread fills the adapter and dismisses it.
			mDialog = new ProgressDialog(this);
			mDialog.setCancelable(false);
			mDialog.setMessage("Loading installed packages, please wait...");
			mDialog.setProgress(0);
			mDialog.setMax(100);
			mDialog.show();

			// load the installed packages on a background thread
			mAppListThread = new Mythread(this);
			mAppListThread.start(); // starts the thread
		}


		mHeading = (TextView) findViewById(R.id.selection_headline);
		mSelectAll = (Button) findViewById(R.id.select_all);
		mClearAll = (Button) findViewById(R.id.clear_all);
		mAppsList.setOnItemClickListener(this);
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setLockAll(true);
			}
		});
		mClearAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setLockAll(false);
			}
		});
		mTypeFaceHint = Typeface.createFromAsset(getAssets(),
				"Nunito-Regular.ttf");
		mAsynctask = new DataCommit();
		// This call must follow the three findViewById calls above, because applyTypeFace uses
		// those views.
		applyTypeFace();

		// filter the displayed apps by the entered search string
		searchBox = (EditText) findViewById(R.id.EditTextmainscreen);
		searchBox.setEnabled(true);

		searchResults = new ArrayList<AppInfo>();
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			@SuppressLint("DefaultLocale")
			public void onTextChanged(final CharSequence s, final int start,
									  final int before, final int count) {
				// search the arraylist using the string searchString and
				// then display the result on the screen
				final String searchString = searchBox.getText().toString();
				final int textLength = searchString.length();
				// Results are rebuilt from the full mApps list on every change, so deleting
				// characters widens the match again. mApps itself is never filtered, which keeps
				// what DataCommit saves independent of the search.
				searchResults.clear();
				// While Mythread is still loading, mApps is null and typing leaves the adapter
				// unchanged.
				if (mApps != null) {
					for (int i = 0; i < mApps.size(); i++) {
						final String label = mApps.get(i).getmLabel();
						// A label shorter than the query cannot contain it, so it is skipped
						// before the case-insensitive contains test. For example, the query "ma"
						// matches "Maps" and "Gmail" but not "M".
						if (textLength <= label.length()) {
							if (label.toLowerCase().contains(searchString.toLowerCase())) {
								searchResults.add(mApps.get(i));
							}
						}
					}
					// searchResults holds references to the same AppInfo objects as mApps, not
					// copies.
					mAdapter.setListItems(searchResults);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
										  final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

		interstitialAds.loadAd(adr);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mAdapter = null;
		mAppsList = null;
		mAsynctask = null;
		super.onDestroy();
	}

	private void applyTypeFace() {

		mHeading.setTypeface(mTypeFaceHint);
		mClearAll.setTypeface(mTypeFaceHint);
		mSelectAll.setTypeface(mTypeFaceHint);

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
							final int position, final long id) {

		// The tapped item's selection is toggled in place and redrawn; nothing is persisted until
		// a save path runs DataCommit.
		final AppInfo app = (AppInfo) parent.getItemAtPosition(position);
		final boolean val = app.IsSelected();
		app.setSelection(!val, "on item click screen app");
		mAdapter.notifyDataSetChanged();
	}

	// Read the mApps list and store the preference based on the selection
	void addtoDB() {
		// Every row is deleted first, so the table ends with exactly one row per entry in mApps,
		// each with _id equal to its list index. The service is asked to reread the table only
		// after all inserts. DataCommit repeats these steps off the main thread and reports
		// progress.
		clearAllRecords();
		final int total = mApps.size();
		for (int i = 0; i < total; i++) {
			final AppInfo ai = mApps.get(i);
			final String pkg_name = ai.getmPkgName();
			final boolean lock_status = ai.IsSelected();
			addToDB(i, pkg_name, String.valueOf(lock_status));
		}
		triggerLockRead();
	}

	// Call to indicate that mApps db to be read
	private void triggerLockRead() {
		// The explicit intent with ACTION_READ_PACKAGES tells AppSecureService to reload lock
		// states from the table just written.
		final Intent myIntent = new Intent(this, AppSecureService.class);
		myIntent.setAction(ACTION_READ_PACKAGES);
		startService(myIntent);
	}

	// Dialog box for Lock selection
	protected Dialog onSaveAllDialog() {
		// OK selects every app, stores the lock-all flag as true and saves through DataCommit.
		// Cancel deselects every app and stores false without saving, so the cleared selection
		// reaches the table only on a later save.
		final AlertDialog.Builder Alert_builder = new AlertDialog.Builder(this);
		Alert_builder.setTitle(getResources().getString(R.string.info));
		Alert_builder.setMessage(getResources().getString(R.string.save_all));
		Alert_builder.setIcon(android.R.drawable.ic_menu_info_details);

		Alert_builder.setPositiveButton(getResources()
						.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										final int which) {
						dialog.dismiss();
						setLockAll(true);
						setPrefVal(true);
						mAsynctask.execute();
					}
				});
		Alert_builder.setNegativeButton(getResources().getString(
				R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				setPrefVal(false);
				setLockAll(false);
				dialog.dismiss();

			}
		});
		return Alert_builder.create();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {

		// Back does not call super, so the screen closes only when DataCommit's onPostExecute
		// calls finish after saving. The interstitial is shown only if it has finished loading by
		// this point.
		mAsynctask.execute();
		if (interstitialAds.isLoaded()) {
			Log.e("WE", "admob");
			interstitialAds.show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case progress_bar_type: // we set this to 0
				// Reached through showDialog from DataCommit.onPreExecute; prgDialog is kept in a
				// field so onProgressUpdate can set its percentage.
				prgDialog = new ProgressDialog(this);
				prgDialog.setMessage("Saving the information, Please wait...");
				prgDialog.setIndeterminate(false);
				prgDialog.setMax(100);
				prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				prgDialog.setCancelable(false);
				prgDialog.show();
				return prgDialog;
			default:
				return null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			case R.id.save:
				mAsynctask.execute();
				break;

			case R.id.lock:
				// The stored flag decides the action. False locks everything after confirmation;
				// true clears all selections and the flag at once, without saving.
				final boolean lock_status = getPrefVal();

				if (lock_status == false) {
					item.setIcon(getResources().getDrawable(R.drawable.lock));
					final Dialog d = onSaveAllDialog();
					d.show();
					Log.e(TAG, "true");
				} else {
					Log.e(TAG, "False");
					item.setIcon(getResources().getDrawable(R.drawable.unlock));
					setLockAll(false);
					setPrefVal(false);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// clear all records from DB
	private void clearAllRecords() {
		// Deleting with a null selection removes every row of the outgoing table.
		final Uri dburi = Constants.Provider.PACKAGES_URI;
		DbWrapper.deleteAll(dburi, getApplicationContext(), null, null);
	}

	// set all selection to true or false
	private void setLockAll(final boolean val) {
		for (int i = 0; i < mApps.size(); i++) {
			mApps.get(i).setSelection(val, "on item click screen app");
		}
		mAdapter.notifyDataSetChanged();
	}

	// store the lock-all value in SharedPreference
	private void setPrefVal(final boolean value) {
		final SharedPreferences settings = getSharedPreferences(LOCK_SERVICE_PREFERENCES, MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(LOCK_ALL, value);
		// commit writes synchronously, so getPrefVal sees the new value on the next menu tap.
		prefEditor.commit();
	}

	// read the lock-all value from SharedPreference
	private boolean getPrefVal() {
		final SharedPreferences defaultPreferences = getSharedPreferences(LOCK_SERVICE_PREFERENCES, MODE_PRIVATE);
		return defaultPreferences.getBoolean(LOCK_ALL, false);
	}

	// add new record to database
	private void addToDB(final int i, final String pkgname, final String lock_status) {

		// content values will be like key and value
		final Uri dburi = Constants.Provider.PACKAGES_URI;
		final ContentValues cv = new ContentValues();
		// _id is the list index as a string, so the table's ids follow mApps order; lock_status is
		// stored as the text true or false.
		cv.put("_id", String.valueOf(i));
		cv.put("package_name", pkgname);
		cv.put("lock_status", lock_status);
		DbWrapper.insert(dburi, getApplicationContext(), cv);

	}

	// check Db is already present
	private boolean isPackageDBPresent() {

		boolean val_present = false;
		final Uri dburi = Constants.Provider.PACKAGES_URI;
		final Cursor cursor = DbWrapper.query(dburi, getApplicationContext(), null, null, null, null);
		// A null cursor, or one with zero rows, counts as no saved table.
		if (cursor == null) {
			val_present = false;
		} else {
			val_present = true;
			if (cursor.getCount() == 0) {
				val_present = false;
			}
			cursor.close();
			Log.e(TAG, "Is present package DB:" + val_present);
		}
		return val_present;
	}

	// Background Async Task to Load appinfo information into the DB
	class DataCommit extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This runs on the main thread before doInBackground, so prgDialog exists before
			// onProgressUpdate uses it.
			LockAppsScreen.this.showDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				clearAllRecords();
				final int total = mApps.size();
				for (int i = 0; i < total; i++) {
					final AppInfo ai = mApps.get(i);
					final String pkg_name = ai.getmPkgName();
					final boolean lock_status = ai.IsSelected();
					// Progress is published before each insert as i*100/total with integer
					// division. For 4 apps it reports 0, 25, 50 and 75, never 100, because
					// onPostExecute dismisses the dialog instead. An empty list skips the loop, so
					// total is never used as a zero divisor.
					publishProgress(String.valueOf((i * 100) / total));

					addToDB(i, pkg_name, String.valueOf(lock_status));
				}
				triggerLockRead();
			} catch (final Exception e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			prgDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog after the information was saved
			dismissDialog(progress_bar_type);
			// Every save path closes the screen here.
			finish();
		}
	}

	// Non Ui Thread to populate the package details
	public class Mythread extends Thread {
		Context mCont;
		// kept from the start, because onDestroy nulls the screen's fields while the list may still load
		private final LockAppsAdapter mLoadAdapter = mAdapter;
		private final ListView mLoadList = mAppsList;

		Mythread(final Context cnt) {
			mCont = cnt;
		}

		@Override
		public void run() {
			// query the installed packages and load them into the adapter

			Looper.prepare();
			// This runs on the worker thread started in onCreate. Looper.prepare above gives the
			// thread a message queue; it is quit before Looper.loop at the end, so the loop returns
			// and the thread ends once the list is loaded.
			final AppQuery aq = new AppQuery(getApplication());
			if (isPackageDBPresent()) {
				aq.buildAppLockList();
			}
			// mApps is first assigned here, off the main thread; until then it is null, and the
			// search box ignores input.
			mApps = aq.retrieveLabelList();
			mLoadAdapter.setListItems(mApps);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			LockAppsScreen.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty package list shows a toast and closes the screen instead of showing
					// an empty list.
					if (mApps.size() > 0) {
						mLoadList.setAdapter(mLoadAdapter);
					} else {
						Toast.makeText(getApplicationContext(), "Not able to find installed packages !!!", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
