package com.evdevo.appsecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.screen.PasswordConfirm;
import com.evdevo.appsecure.screen.PasswordUnlock;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PasswordTest extends AppTest {
	@Test
	public void firstPasswordSavesQuestionThenPassword() {
		SecurityQuestion q = askQuestion("me@x.org", "me@x.org", "First pet", "Rex");
		Cursor c = query(Constants.Provider.SECURITY_URI);
		assertTrue(c.moveToFirst());
		assertEquals("me@x.org", c.getString(c.getColumnIndex("email")));
		assertEquals("First pet ?", c.getString(c.getColumnIndex("question")));
		assertEquals("Rex", c.getString(c.getColumnIndex("answer")));
		assertTrue(q.isFinishing());

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PasswordConfirm.class.getName(), next.getComponent().getClassName());
		PasswordConfirm pc = Robolectric.buildActivity(PasswordConfirm.class, next).setup().get();
		type(pc, R.id.password, "1234");
		type(pc, R.id.confirm_password, "1234");
		click(pc, R.id.save_password);
		c = query(Constants.Provider.PASSWORD_URI);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(c.getColumnIndex("_id")));
		assertEquals("com.evdevo.appsecure", c.getString(c.getColumnIndex("package_name")));
		assertEquals("1234", c.getString(c.getColumnIndex("phone_number")));
		assertTrue(pc.isFinishing());
	}

	@Test
	public void securityQuestionRefusesBadInput() {
		askQuestion("me@x.org", "you@x.org", "First pet", "Rex");
		assertEquals(app.getString(R.string.mail_mismatch), toast());
		askQuestion("", "", "First pet", "Rex");
		assertEquals(app.getString(R.string.mail_mismatch), toast());
		askQuestion("me@x.org", "me@x.org", "", "Rex");
		assertEquals(app.getString(R.string.qstn_null), toast());
		askQuestion("me@x.org", "me@x.org", "First pet", "");
		assertEquals(app.getString(R.string.ans_null), toast());
		assertEquals(0, query(Constants.Provider.SECURITY_URI).getCount());
		assertNull(started());
	}

	@Test
	public void changingPasswordReplacesItAndRefusesBadInput() {
		savePassword("1234");
		PasswordConfirm pc = Robolectric.buildActivity(PasswordConfirm.class).setup().get();
		click(pc, R.id.save_password);
		assertEquals(app.getString(R.string.password_empty), toast());
		type(pc, R.id.password, "5678");
		type(pc, R.id.confirm_password, "5679");
		click(pc, R.id.save_password);
		assertEquals(app.getString(R.string.password_mismatch), toast());
		assertFalse(pc.isFinishing());

		savePassword("5678");
		Cursor c = query(Constants.Provider.PASSWORD_URI);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("5678", c.getString(c.getColumnIndex("phone_number")));
	}

	@Test
	public void unlockRefusesWrongPasswordAndOffersRecoveryOnlyWhenAsked() {
		savePassword("1234");
		PasswordUnlock u = Robolectric.buildActivity(PasswordUnlock.class).setup().get();
		assertEquals(View.GONE, u.findViewById(R.id.forgot_password).getVisibility());
		type(u, R.id.password, "4321");
		click(u, R.id.unlock);
		assertEquals(app.getString(R.string.password_wrong), toast());
		assertEquals("", ((EditText) u.findViewById(R.id.password)).getText().toString());
		assertFalse(u.isFinishing());

		u = Robolectric.buildActivity(PasswordUnlock.class,
				new Intent(app, PasswordUnlock.class).putExtra("recovery", true)).setup().get();
		click(u, R.id.forgot_password);
		assertEquals(ResetPassword.class.getName(), started());
	}

	@Test
	public void forgottenPasswordIsResetThroughTheAnswer() {
		askQuestion("me@x.org", "me@x.org", "First pet", "Rex");
		started();
		ResetPassword r = Robolectric.buildActivity(ResetPassword.class).setup().get();
		assertEquals("First pet ?", ((TextView) r.findViewById(R.id.question)).getText().toString());
		type(r, R.id.answer, "Rex");
		click(r, R.id.reset);
		assertEquals(PasswordConfirm.class.getName(), started());
		assertTrue(r.isFinishing());
	}

	@Test
	public void resetRefusesWrongOrEmptyAnswer() {
		askQuestion("me@x.org", "me@x.org", "First pet", "Rex");
		started();
		ResetPassword r = Robolectric.buildActivity(ResetPassword.class).setup().get();
		click(r, R.id.reset);
		assertEquals(app.getString(R.string.answer_wrong), toast());
		type(r, R.id.answer, "Max");
		click(r, R.id.reset);
		assertEquals(app.getString(R.string.answer_wrong), toast());
		assertNull(started());
		assertFalse(r.isFinishing());
	}
}
