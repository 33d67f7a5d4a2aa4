/*
 * Sets a new password: two fields that must match and be non-empty. The password replaces the
 * rows of the PASSWORD_URI table with one row, which AppSecurityActivity then takes to mean that a
 * password is set.
 */
package com.evdevo.appsecure.screen;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdevo.appsecure.R;
import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.provider.DbWrapper;

public class PasswordConfirm extends Activity {
	EditText mPassword;
	EditText mConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_confirm);
		mPassword = (EditText) findViewById(R.id.password);
		mConfirm = (EditText) findViewById(R.id.confirm_password);

		Button save = (Button) findViewById(R.id.save_password);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pswd = mPassword.getText().toString();
				if (pswd.length() == 0)
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
				else if (!pswd.equals(mConfirm.getText().toString()))
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show();
				else {
					submittoDB(pswd);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_saved), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	private void submittoDB(String pswd) {
		Uri dburi = Constants.Provider.PASSWORD_URI;
		ContentValues cv = new ContentValues();
		cv.put(Constants.Provider.Columns.ID, 1);
		cv.put(Constants.Provider.Columns.PACKAGE, getPackageName());
		cv.put(Constants.Provider.Columns.PASSWORD, pswd);

		DbWrapper.deleteAll(dburi, getApplicationContext(), null, null);
		DbWrapper.insert(dburi, getApplicationContext(), cv);
	}
}
