/*
 * Recovers a forgotten password: shows the question saved by SecurityQuestion and, when the
 * answer equals the saved one, opens PasswordConfirm for a new password.
 */
package com.evdevo.appsecure;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.provider.DbWrapper;
import com.evdevo.appsecure.screen.PasswordConfirm;

public class ResetPassword extends Activity {
	EditText mAns;
	String mSavedAns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		mAns = (EditText) findViewById(R.id.answer);

		Cursor cursor = DbWrapper.query(Constants.Provider.SECURITY_URI, getApplicationContext(),
				new String[] { Constants.Provider.SecColumn.QUESTION, Constants.Provider.SecColumn.ANSWER },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				((TextView) findViewById(R.id.question)).setText(cursor.getString(0));
				mSavedAns = cursor.getString(1);
			}
			cursor.close();
		}

		Button sub = (Button) findViewById(R.id.reset);
		sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ans = mAns.getText().toString();
				if (ans.length() > 0 && ans.equals(mSavedAns)) {
					Intent myIntent = new Intent(ResetPassword.this, PasswordConfirm.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(myIntent);
					finish();
				} else
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.answer_wrong), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
