/*
 * The app's start in its host, Robolectric: resolves the manifest's MAIN/LAUNCHER activity,
 * starts it as Android does and prints what the screen shows. It asserts nothing; surefire's
 * default run leaves it out, and `mvn -q test -Dtest=Start` runs it.
 */
package com.evdevo.appsecure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evdevo.appsecure.service.AppSecureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(launch, 0);
		// the main screen binds AppSecureService: hand it the service's real binder
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppSecureService.class),
				Robolectric.buildService(AppSecureService.class).get().onBind(null));

		Activity main = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class),
				launch.setClassName(app, ri.activityInfo.name)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + app.getString(R.string.app_name) + ": " + ri.activityInfo.name);
		print(main.getWindow().getDecorView(), "screen");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			print(dialog.getWindow().getDecorView(), "dialog");
		Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("[menu] " + menu.getItem(i).getTitle());
	}

	private static void print(View v, String where) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("[" + where + "] " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), where);
	}
}
