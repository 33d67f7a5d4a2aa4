/*
 * Collects the user's recovery details (an email typed twice, a question and an answer) and, once
 * every field passes the checks in the click handler, stores them through the provider and moves
 * on to the password confirmation screen. Validation runs in order (email, then question, then
 * answer), and the first failing check shows its own toast and stops there. Leaving this screen
 * only goes forward, because the back key is ignored, and finish() removes it after a successful
 * save.
 */
package com.evdevo.appsecure;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.provider.DbWrapper;
import com.evdevo.appsecure.screen.PasswordConfirm;

public class SecurityQuestion extends Activity {
	EditText mFirstEmail;
	EditText mConfirmEmail;
	EditText mQstn;
	EditText mAns;
	String cmail, fmail, qstn, ans;
	
	//Override Back Key
    @Override
    public void onBackPressed() {
    	//disable backpress
    }

    private void startReset() {
		Intent i = new Intent(SecurityQuestion.this, ResetPassword.class);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		mFirstEmail = (EditText) findViewById(R.id.editText1);
		mConfirmEmail = (EditText) findViewById(R.id.email);
		mQstn = (EditText) findViewById(R.id.question);
		mAns = (EditText) findViewById(R.id.answer);
		
		Button sub = (Button) findViewById(R.id.reset);
		sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fmail = mFirstEmail.getText().toString();
				String cmail = mConfirmEmail.getText().toString();
				String qstn = mQstn.getText().toString();
				String ans = mAns.getText().toString();
				
				if((fmail != null && fmail.length() > 0) && fmail.equals(cmail)){
					if(qstn != null && qstn.length() > 0) {
						if(ans != null && ans.length() > 0) { 
							// Runs before the next screen starts so the record is written first;
							// it reads the fields again from the views, not from these locals.
							submittoDB();
							Intent myIntent = new Intent(SecurityQuestion.this, PasswordConfirm.class);
							// NEW_TASK together with EXCLUDE_FROM_RECENTS keeps the confirmation
							// screen out of the recent-apps list.
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(myIntent);
							finish();
						}
						else Toast.makeText(getApplicationContext(), getResources().getString(R.string.ans_null), Toast.LENGTH_SHORT).show();
					} else Toast.makeText(getApplicationContext(), getResources().getString(R.string.qstn_null), Toast.LENGTH_SHORT).show();
				} else Toast.makeText(getApplicationContext(), getResources().getString(R.string.mail_mismatch), Toast.LENGTH_SHORT).show();	
				
			}
			// Deletes every row at the security URI and then inserts one row with _id fixed at 1,
			// so saving again replaces the earlier answers.
			private void submittoDB() {
				Uri dburi = Constants.Provider.SECURITY_URI;
				ContentValues cv = new ContentValues();
				cv.put("_id", 1);
				cv.put("email", mFirstEmail.getText().toString());
				// A question typed as "Pet name" is stored as "Pet name ?".
				cv.put("question", mQstn.getText().toString()+" ?");
				cv.put("answer", mAns.getText().toString());
				
				DbWrapper.deleteAll(dburi, getApplicationContext(), null, null);
				DbWrapper.insert(dburi, getApplicationContext(), cv);
			}
		});
	}
}
