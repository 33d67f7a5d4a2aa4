/*
 * Blocking screen that binds ViewManagerService, sends it a start request and relaunches itself
 * from onPause until it is released. The service releases it through the reply handler: code 2
 * with finish="true" closes the screen, and code 1 acts like back, which sends the user home and
 * stops the service. Together, mOkToReleaseLock and mReqPending decide whether leaving is allowed.
 */
package com.evdevo.appsecure.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;

import com.evdevo.appsecure.R;
import com.evdevo.appsecure.service.ViewManagerService;

public class LockActivity extends Activity {
    private static final String TAG = LockActivity.class.getSimpleName();
    private static final String ACTION_START = "intent.action.start_lock_service";
    /**
     * While this is false, leaving the screen makes onPause start it again. Only back or a finish
     * reply sets it true, and onCreate and onResume reset it.
     */
    private boolean mOkToReleaseLock = false;
    /**
     * Set once the start message is sent, which stops onPause from relaunching; it is cleared when
     * the finish reply arrives.
     */
    boolean mReqPending = false;

    private Messenger messenger = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = new Intent(this,
                ViewManagerService.class);
        myIntent.setAction(ACTION_START);
        bindService(myIntent, mConnection, Context.BIND_AUTO_CREATE);
        mOkToReleaseLock = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on each return to the front, so every appearance has to be released again.
        mOkToReleaseLock = false;

    }

    @Override
    protected void onDestroy() {
        // Releases the binding and stops the service, so the service ends with this screen.
        unbindService(mConnection);
        Intent myIntent = new Intent(this,
                ViewManagerService.class);

        stopService(myIntent);
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pressing home before the service connects leaves both flags false, so a new LockActivity
        // is started over whatever came up.
        if (!mOkToReleaseLock && !mReqPending) {
            Intent myIntent = new Intent(LockActivity.this,
                    LockActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(myIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Set first so that the onPause caused by leaving doesn't relaunch the screen.
        mOkToReleaseLock = true;
        Log.e(TAG, "onBackPressed LockActivity");
        Intent myIntent = new Intent(this,
                ViewManagerService.class);
        stopService(myIntent);
        // Sends the user to the home screen instead of back to whatever was under this screen.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        super.onBackPressed();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            messenger = new Messenger(service);
            Message msg = Message.obtain(null, 1);
            msg.replyTo = new Messenger(new ResHandler());
            Bundle b = new Bundle();
            b.putString("start", "true");
            msg.setData(b);
            try {
                messenger.send(msg);
                mReqPending = true;
            } catch (RemoteException e) {

            }
        }

        public void onServiceDisconnected(ComponentName className) {
            messenger = null;
        }
    };

    /**
     * Non-static, so it can reach the activity's flags and methods; the annotation silences the
     * handler-leak lint warning.
     */
    @SuppressLint("HandlerLeak")
    class ResHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: {
                    Log.e("ragva",
                            " received message 1 in activity RemoteCounterService ");
                    try {
                        onBackPressed();
                    } catch (Exception e) {

                    }
                    break;
                }
                case 2: {
                    try {

                        // A missing "finish" key makes this lookup throw, and the catch below
                        // drops the message with the screen left open.
                        if (msg.getData().getString("finish").equals("true")) {
                            mOkToReleaseLock = true;
                            mReqPending = false;
                            LockActivity.this.finish();
                        }
                    } catch (Exception e) {

                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
