package com.evdevo.appsecure.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdevo.appsecure.AppTest;
import com.evdevo.appsecure.R;
import com.evdevo.appsecure.helper.AppQuery;
import com.evdevo.appsecure.helper.HelperUtil;
import com.evdevo.appsecure.provider.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class LockAppsScreenTest extends AppTest {
	@Before
	public void installApps() {
		install("com.example.maps", "Maps");
		install("com.example.mail", "Gmail");
		install("com.example.clock", "Clock");
		// DataCommit runs where it is started, so that a test sees its rows
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void install(String pkg, String label) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo ai = shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		ai.nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/** Opens the screen with the app list that the main screen's thread prepares. */
	private LockAppsScreen open() {
		AppQuery aq = new AppQuery(app);
		aq.buildAppLockList();
		HelperUtil.updateAppList(aq.retrieveLabelList());
		return Robolectric.buildActivity(LockAppsScreen.class).setup().get();
	}

	private String savedStatus(String pkg) {
		Cursor c = app.getContentResolver().query(Constants.Provider.PACKAGES_URI, null,
				"package_name = ?", new String[] { pkg }, null);
		c.moveToFirst();
		String status = c.getString(c.getColumnIndex("lock_status"));
		c.close();
		return status;
	}

	private static boolean lockShown(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.lockicon)
				.getVisibility() == View.VISIBLE;
	}

	@Test
	public void tapSearchAndSaveWriteTheLockedApps() {
		LockAppsScreen s = open();
		ListView list = (ListView) s.findViewById(R.id.appslist);
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(lockShown(list, 2));
		list.performItemClick(null, 2, 2);
		assertTrue(lockShown(list, 2));

		((EditText) s.findViewById(R.id.EditTextmainscreen)).setText("MA");
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(s).clickMenuItem(R.id.save);
		idle();
		assertEquals(3, query(Constants.Provider.PACKAGES_URI).getCount());
		assertEquals("true", savedStatus("com.example.maps"));
		assertEquals("false", savedStatus("com.example.mail"));
		assertEquals("false", savedStatus("com.example.clock"));
		assertEquals("intent.action.read_packages", shadowOf(app).getNextStartedService().getAction());
		assertTrue(s.isFinishing());

		// saved locks show again on the next visit
		list = (ListView) open().findViewById(R.id.appslist);
		assertTrue(lockShown(list, 2));
		assertFalse(lockShown(list, 1));
	}

	@Test
	public void lockMenuLocksAllAfterConfirmingAndThenClearsAll() {
		LockAppsScreen s = open();
		shadowOf(s).clickMenuItem(R.id.lock);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("lockall", false));
		assertEquals("true", savedStatus("com.example.maps"));
		assertEquals("true", savedStatus("com.example.mail"));
		assertEquals("true", savedStatus("com.example.clock"));
		assertTrue(s.isFinishing());

		s = open();
		ListView list = (ListView) s.findViewById(R.id.appslist);
		assertTrue(lockShown(list, 0));
		shadowOf(s).clickMenuItem(R.id.lock);
		assertFalse(prefs().getBoolean("lockall", true));
		for (int i = 0; i < 3; i++)
			assertFalse(lockShown(list, i));
	}

	@Test
	public void selectAllAndClearAllButtonsMarkEveryApp() {
		LockAppsScreen s = open();
		ListView list = (ListView) s.findViewById(R.id.appslist);
		click(s, R.id.select_all);
		for (int i = 0; i < 3; i++)
			assertTrue(lockShown(list, i));
		click(s, R.id.clear_all);
		for (int i = 0; i < 3; i++)
			assertFalse(lockShown(list, i));
	}

	@Test
	public void withoutAPreparedListTheScreenListsEachAppOnceAndItsLoaderEnds() throws Exception {
		// the settings app is listed as an important app and has a launcher activity too
		install("com.android.settings", "Settings");
		LockAppsScreen s = Robolectric.buildActivity(LockAppsScreen.class).setup().get();
		Thread loader = ReflectionHelpers.getField(s, "mAppListThread");
		loader.join(5000);
		assertFalse(loader.isAlive());
		idle();
		assertEquals(4, ((ListView) s.findViewById(R.id.appslist)).getAdapter().getCount());
	}

	@Test
	public void aLoaderStillRunningWhenTheScreenIsDestroyedEndsWithoutACrash() throws Exception {
		HelperUtil.updateAppList(new AppQuery(app).retrieveLabelList());
		ActivityController<LockAppsScreen> c = Robolectric.buildActivity(LockAppsScreen.class).setup();
		LockAppsScreen.Mythread loader = c.get().new Mythread(c.get());
		c.destroy();
		final Throwable[] crash = new Throwable[1];
		loader.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
		loader.start();
		loader.join(5000);
		idle();
		assertNull(crash[0]);
	}
}
