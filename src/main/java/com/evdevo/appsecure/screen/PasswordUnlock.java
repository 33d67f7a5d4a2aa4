/*
 * Asks for the stored password. The right one returns RESULT_OK; leaving returns RESULT_CANCELED.
 * With the boolean extra "recovery" it also offers ResetPassword for a forgotten password.
 */
package com.evdevo.appsecure.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdevo.appsecure.R;
import com.evdevo.appsecure.ResetPassword;
import com.evdevo.appsecure.helper.HelperUtil;

public class PasswordUnlock extends Activity {
	EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_unlock);
		mPassword = (EditText) findViewById(R.id.password);

		Button unlock = (Button) findViewById(R.id.unlock);
		unlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HelperUtil.checkPassword(getApplicationContext(), mPassword.getText().toString())) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_wrong), Toast.LENGTH_SHORT).show();
					mPassword.setText("");
				}
			}
		});

		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button forgot = (Button) findViewById(R.id.forgot_password);
		if (getIntent().getBooleanExtra("recovery", false)) {
			forgot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(PasswordUnlock.this, ResetPassword.class);
					i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(i);
				}
			});
		} else
			forgot.setVisibility(View.GONE);
	}
}
