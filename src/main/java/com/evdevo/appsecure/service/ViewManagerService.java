/*
 * Password view for LockActivity. Start message 1 with "start"="true" puts the view over the
 * screen; the stored password removes it and replies 2 with "finish"="true", cancel removes it
 * and replies 1.
 */
package com.evdevo.appsecure.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evdevo.appsecure.R;
import com.evdevo.appsecure.helper.HelperUtil;

public class ViewManagerService extends Service {
	private static final String TAG = ViewManagerService.class.getSimpleName();
	private Messenger mReplyTo = null;
	private View mLockView = null;

	private final Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && "true".equals(msg.getData().getString("start"))) {
				mReplyTo = msg.replyTo;
				showLockView();
			} else
				super.handleMessage(msg);
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		removeLockView();
		super.onDestroy();
	}

	private void showLockView() {
		if (mLockView != null)
			return;
		mLockView = LayoutInflater.from(this).inflate(R.layout.password_unlock, null);
		mLockView.findViewById(R.id.forgot_password).setVisibility(View.GONE);
		final EditText password = (EditText) mLockView.findViewById(R.id.password);
		mLockView.findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HelperUtil.checkPassword(getApplicationContext(), password.getText().toString())) {
					removeLockView();
					reply(2);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_wrong), Toast.LENGTH_SHORT).show();
					password.setText("");
				}
			}
		});
		mLockView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeLockView();
				reply(1);
			}
		});

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 0,
				PixelFormat.OPAQUE);
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mLockView, params);
	}

	private void removeLockView() {
		if (mLockView != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mLockView);
			mLockView = null;
		}
	}

	// 2 carries "finish"="true", which LockActivity needs to close; 1 sends the user home
	private void reply(int what) {
		Message msg = Message.obtain(null, what);
		if (what == 2) {
			Bundle b = new Bundle();
			b.putString("finish", "true");
			msg.setData(b);
		}
		try {
			if (mReplyTo != null)
				mReplyTo.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "reply failed");
		}
	}
}
