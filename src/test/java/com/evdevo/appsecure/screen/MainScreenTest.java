package com.evdevo.appsecure.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdevo.appsecure.AppTest;
import com.evdevo.appsecure.R;
import com.evdevo.appsecure.SecurityQuestion;
import com.evdevo.appsecure.about.AboutActivity;
import com.evdevo.appsecure.help.HelpActivity;
import com.evdevo.appsecure.service.AppSecureService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTest {
	private AppSecurityActivity launch() {
		AppSecurityActivity a = Robolectric.buildActivity(AppSecurityActivity.class).setup().get();
		idle();
		return a;
	}

	@Test
	public void firstRunShowsAgreementAndAcceptStartsServiceAndEntryDialog() {
		AppSecurityActivity a = launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.eula_title), shadowOf(eula).getTitle().toString());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("eula1", false));
		assertTrue(prefs().getBoolean("screen_value", false));
		assertFalse(prefs().getBoolean("settings_protection", true));
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(AppSecureService.class.getName(), svc.getComponent().getClassName());
		assertEquals("intent.action.start_lock_service", svc.getAction());

		AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.entry_message), shadowOf(entry).getMessage().toString());
		entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(SecurityQuestion.class.getName(), started());
		assertFalse(a.isFinishing());

		// the next launch shows no agreement
		launch();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == entry);
	}

	@Test
	public void declineClosesTheApp() {
		AppSecurityActivity a = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("eula1", false));
	}

	@Test
	public void storedPasswordMustBeGivenBeforeTheMainScreenWorks() {
		savePassword("1234");
		AppSecurityActivity a = launch();
		assertFalse(a.findViewById(R.id.lock_button).hasOnClickListeners());
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PasswordUnlock.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(1, ask.requestCode);
		assertTrue(ask.intent.getBooleanExtra("recovery", false));

		PasswordUnlock u = Robolectric.buildActivity(PasswordUnlock.class, ask.intent).setup().get();
		type(u, R.id.password, "1234");
		click(u, R.id.unlock);
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
		assertTrue(u.isFinishing());

		shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
		click(a, R.id.lock_button);
		assertEquals(LockAppsScreen.class.getName(), started());
		click(a, R.id.help_button);
		assertEquals(HelpActivity.class.getName(), started());
		click(a, R.id.about_button);
		assertEquals(AboutActivity.class.getName(), started());
	}

	@Test
	public void leavingTheUnlockScreenClosesTheApp() {
		savePassword("1234");
		AppSecurityActivity a = launch();
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void entryDialogWithPasswordAsksForItThenOpensPasswordConfirm() {
		AppSecurityActivity a = launch();
		savePassword("1234");
		AlertDialog entry = (AlertDialog) a.onEntryDialog();
		entry.show();
		entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PasswordUnlock.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(2, ask.requestCode);
		shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertEquals(PasswordConfirm.class.getName(), started());
	}

	@Test
	public void optionsPopupSwitchesLockingAndSettingsProtection() {
		AppSecurityActivity a = launch();
		click(a, R.id.settings_button);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View v = popup.getContentView();
		Button onOff = (Button) v.findViewById(R.id.appsecure_preference);
		assertEquals("AppSecure : OFF", onOff.getText().toString());

		onOff.performClick();
		assertTrue(prefs().getBoolean("screen_value", false));
		assertEquals("intent.action.start_lock_service", shadowOf(app).getNextStartedService().getAction());
		onOff.performClick();
		assertFalse(prefs().getBoolean("screen_value", true));
		assertEquals(AppSecureService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		v.findViewById(R.id.protect_settings).performClick();
		assertTrue(prefs().getBoolean("settings_protection", false));
		v.findViewById(R.id.protect_settings).performClick();
		assertFalse(prefs().getBoolean("settings_protection", true));

		v.findViewById(R.id.password_configure).performClick();
		idle();
		assertEquals(PasswordConfirm.class.getName(), started());
		assertFalse(popup.isShowing());
		assertEquals(app.getString(R.string.menu_lock_options),
				((TextView) a.findViewById(R.id.settings_button)).getText().toString());
	}

	@Test
	public void shareOpensAChooserWithTheShareText() {
		AppSecurityActivity a = launch();
		shadowOf(a).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Best Application Locker"));
	}

	@Test
	public void helpAndAboutLoadTheirPagesFromAssets() throws Exception {
		ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
		assertEquals("file:///android_asset/appsecurelocker_help.html",
				shadowOf((WebView) help.get().findViewById(R.id.webView1)).getLastLoadedUrl());
		help.pause().stop().destroy();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("file:///android_asset/appsecurelocker_about.html",
				shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
		app.getAssets().open("appsecurelocker_help.html").close();
		app.getAssets().open("appsecurelocker_about.html").close();
	}

	@Test
	public void manageSpaceOpensTheDataProtectedScreen() {
		assertEquals(HandleUserData.class.getName(), app.getApplicationInfo().manageSpaceActivityName);
		HandleUserData h = Robolectric.buildActivity(HandleUserData.class).setup().get();
		assertEquals("Data is protected !!!", toast());
		assertTrue(h.isFinishing());
	}
}
