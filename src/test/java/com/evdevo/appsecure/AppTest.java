/*
 * Base of the tests: the app in Robolectric, with bindService reaching the app's real services as
 * on a device, and the static state of HelperUtil cleared between tests.
 */
package com.evdevo.appsecure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.evdevo.appsecure.helper.HelperUtil;
import com.evdevo.appsecure.screen.AppSecurityActivity;
import com.evdevo.appsecure.screen.PasswordConfirm;
import com.evdevo.appsecure.service.AppSecureService;
import com.evdevo.appsecure.service.ViewManagerService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		HelperUtil.updateAppList(null);
		HelperUtil.stopAlarm(app);
		bind(AppSecureService.class);
		bind(ViewManagerService.class);
	}

	private void bind(Class<? extends Service> service) {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
				Robolectric.buildService(service).get().onBind(null));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Class name of the next activity started, or null. */
	protected String started() {
		android.content.Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(AppSecurityActivity.LOCK_SERVICE_PREFERENCES, Context.MODE_MULTI_PROCESS);
	}

	protected Cursor query(Uri uri) {
		return app.getContentResolver().query(uri, null, null, null, null);
	}

	/** Sets the password through PasswordConfirm, as the user does. */
	protected void savePassword(String password) {
		PasswordConfirm pc = Robolectric.buildActivity(PasswordConfirm.class).setup().get();
		type(pc, R.id.password, password);
		type(pc, R.id.confirm_password, password);
		click(pc, R.id.save_password);
	}

	/** Fills in SecurityQuestion and submits it. */
	protected SecurityQuestion askQuestion(String email, String confirm, String question, String answer) {
		SecurityQuestion q = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
		type(q, R.id.editText1, email);
		type(q, R.id.email, confirm);
		type(q, R.id.question, question);
		type(q, R.id.answer, answer);
		click(q, R.id.reset);
		return q;
	}
}
