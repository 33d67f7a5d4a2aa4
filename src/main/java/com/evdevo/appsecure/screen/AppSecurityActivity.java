/*
 * Main screen of the locker. On creation it shows a one-time agreement dialog and starts a
 * background thread that builds the installed-app list. It then either asks for the existing
 * password, when the PASSWORD_URI table has rows, or wires up its buttons at once. Accepting the
 * agreement stores the first-run flags in the LOCK_SERVICE_PREFERENCES file and starts
 * AppSecureService; an entry dialog then leads to password unlock or SecurityQuestion. The options
 * popup reads and flips those same boolean flags and starts or stops the service, so that file is
 * the state shared with it. Results of the password screens return through onActivityResult under
 * request codes 1 to 3.
 */
package com.evdevo.appsecure.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evdevo.appsecure.R;
import com.evdevo.appsecure.SecurityQuestion;
import com.evdevo.appsecure.about.AboutActivity;
import com.evdevo.appsecure.help.HelpActivity;
import com.evdevo.appsecure.helper.AppInfo;
import com.evdevo.appsecure.helper.AppQuery;
import com.evdevo.appsecure.helper.HelperUtil;
import com.evdevo.appsecure.provider.Constants;
import com.evdevo.appsecure.provider.DbWrapper;
import com.evdevo.appsecure.service.AppSecureService;

import java.util.ArrayList;

public class AppSecurityActivity extends Activity {
    /**
     * Action put on every intent sent to AppSecureService to start it, including the binding made
     * in reconnect.
     */
    private static final String ACTION_START = "intent.action.start_lock_service";
    private static final String ACTION_KILL = "intent.action.kill";
    /**
     * Name of the preferences file that holds the on/off and settings-protection flags; it is
     * public, so other classes can open the same file.
     */
    public static final String LOCK_SERVICE_PREFERENCES = "svcprefs";
    private static final String ACTION_READ_PACKAGES = "intent.action.read_packages";
    /**
     * Key of the flag for whether locking is on; a missing key reads as off, because getPrefVal
     * defaults to false.
     */
    private final String SCREEN_VAL = "screen_value";
    /**
     * Key of the settings-protection flag; this class only stores and toggles it and never acts on
     * it.
     */
    private final String SETTINGS_PROTECTION = "settings_protection";
    /**
     * Set when the binding connects and cleared on disconnect; it is only used to send the single
     * start message.
     */
    private Messenger messenger = null;
    private static final String TAG = AppSecurityActivity.class
            .getSimpleName();

    /**
     * Settings button; its text is blanked while the options popup is open and restored when the
     * popup is dismissed.
     */
    private Button mSettings;

    @Override
    protected void onResume() {
        Log.e(TAG, "On resume hit");
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mSettings = null;
        HelperUtil.clear();
        super.onDestroy();
        // Kills the whole process after normal teardown. Mythread blocks in Looper.loop and never
        // returns, so this is what ends it along with the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * On connect it sends message code 1 with "start"="true" and a reply Messenger backed by
     * ResHandler. On disconnect it drops the messenger, releases the binding and binds again
     * through reconnect.
     */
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
            } catch (RemoteException e) {

            }
        }

        public void onServiceDisconnected(ComponentName className) {

            messenger = null;
            // Releases the dead binding before reconnect binds this same connection object again.
            unbindService(mConnection);
            reconnect();
        }
    };

    /**
     * Shows the agreement dialog only while the "eula1" key in default shared preferences is
     * false. Returns true when it was already accepted and false when the dialog is being shown
     * now; onCreate ignores the result.
     */
    protected boolean onCreateDialog() {
        boolean show = true;
        final String eulaKey = "eula1";

        LayoutInflater mInflater;
        View mEULAView;
        mInflater = LayoutInflater.from(this);
        mEULAView = mInflater.inflate(R.layout.appsecurelocker_eula, null);
        AlertDialog.Builder mEULAInfo = new AlertDialog.Builder(this);
        mEULAInfo.setIcon(android.R.drawable.ic_dialog_info);
        mEULAInfo.setView(mEULAView);
        mEULAInfo.setTitle(R.string.eula_title);
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AppSecurityActivity.this);
        boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
        // Only the first run builds the buttons below; later runs return without showing anything.
        if (hasBeenShown == false) {

            // Show the Eula
            show = false;

            mEULAInfo.setPositiveButton(android.R.string.ok,
                    new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Mark the eula as shown.
                            final SharedPreferences.Editor editor = prefs
                                    .edit();
                            editor.putBoolean(eulaKey, true);
                            // commit writes synchronously, so the accepted flag is stored before
                            // the entry dialog opens.
                            editor.commit();
                            dialog.dismiss();
                            Dialog d = onEntryDialog();
                            d.show();
                            // The entry dialog can't be dismissed by back or an outside touch, so
                            // the user has to go through its create-password button.
                            d.setCancelable(false);
                            d.setCanceledOnTouchOutside(false);
                            // First-run defaults are locking on and settings protection off. The
                            // service is then started so that locking takes effect without opening
                            // the options popup.
                            PrefVal(SCREEN_VAL, true);
                            PrefVal(SETTINGS_PROTECTION, false);
                            Intent myIntent = new Intent(

                                    AppSecurityActivity.this,
                                    AppSecureService.class);
                            myIntent.setAction(ACTION_START);
                            startService(myIntent);

                        }
                    });
            mEULAInfo.setNegativeButton(android.R.string.cancel,
                    new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Close the activity as they have declined
                            // the EULA
                            dialog.dismiss();
                            // Declining closes the screen with the flag still false, so the dialog
                            // comes back on the next launch.
                            finish();

                        }
                    });
            mEULAInfo.create();
            mEULAInfo.show();
        }
        return show;

    }

    /**
     * Opens a bottom popup with three controls: the AppSecure on/off toggle, password setup and
     * the settings-protection toggle. Each toggle re-reads its flag from the preferences file when
     * clicked instead of trusting its label, so the stored value decides what happens.
     */
    private void handleOptionClick() {
        // Blanked here and restored in the dismiss listener, so the button shows no label while
        // the popup covers the screen.
        mSettings.setText(" ");
        boolean val = getPrefVal(SCREEN_VAL);
        Log.e(TAG, "handleOptionClick value: " + val);
        View popUpView = getLayoutInflater().inflate(R.layout.popup, null);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is shown.
        final PopupWindow popup = new PopupWindow(popUpView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        popup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.gradient_bg_test));
        popup.setOutsideTouchable(false);
        popup.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                popup.dismiss();
                mSettings.setText(getResources().getString(
                        R.string.menu_lock_options));

            }

        });

        final Button appsecure_control = (Button) popUpView
                .findViewById(R.id.appsecure_preference);
        // The label follows the stored flag; for example, true gives "AppSecure : ON".
        String txt = "OFF";
        if (val == true)
            txt = "ON";
        appsecure_control.setText("AppSecure : " + txt);
        appsecure_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myInt = new Intent(AppSecurityActivity.this,
                        AppSecureService.class);

                boolean val_appon = getPrefVal(SCREEN_VAL);
                // The flag is flipped before acting on it. Stored true is written as false, the
                // label shows OFF and the service stops. Stored false is written as true and the
                // service starts with the start action.
                PrefVal(SCREEN_VAL, !val_appon);
                if (val_appon) {
                    appsecure_control.setText("AppSecure : OFF");
                    Log.e(TAG,"stop service Called");
                    stopService(myInt);
                } else {
                    appsecure_control.setText("AppSecure : ON");
                    myInt.setAction(ACTION_START);
                    startService(myInt);
                }
                Log.e(TAG, "adding val:" + !val_appon);
            }
        });

        final Button password_configure = (Button) popUpView
                .findViewById(R.id.password_configure);

        password_configure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent myIntent = new Intent(AppSecurityActivity.this,
                        PasswordConfirm.class);
                // A new task is used, and the screen is kept out of recents like the other
                // password screens.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(myIntent);
            }
        });

        // Settings protection only changes the stored flag here; no service call follows, so the
        // change takes effect wherever the flag is read next.
        boolean val1 = getPrefVal(SETTINGS_PROTECTION);
        String txt1 = "OFF";
        if (val1 == true)
            txt1 = "ON";
        final Button protect_setting = (Button) popUpView
                .findViewById(R.id.protect_settings);
        protect_setting.setText("Protect Settings: " + txt1);
        protect_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean val = getPrefVal(SETTINGS_PROTECTION);
                if (val == true)
                    protect_setting.setText("Protect Settings: OFF");
                else
                    protect_setting.setText("Protect Settings : ON");
                // Written after the label update; for example, stored false sets the label to ON
                // and then stores true.
                PrefVal(SETTINGS_PROTECTION, !val);

            }
        });
    }

    /**
     * BIND_AUTO_CREATE creates the service if it isn't running, so the rebind also restarts it.
     */
    private void reconnect() {
        Intent myIntent = new Intent(this, AppSecureService.class);
        myIntent.setAction(ACTION_START);
        bindService(myIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Wires the four main buttons. It needs the main layout set first, and it runs either straight
     * from onCreate or only after PasswordUnlock returns RESULT_OK for request 1.
     */
    private void init() {

        Button lock = (Button) findViewById(R.id.lock_button);
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(AppSecurityActivity.this,
                        LockAppsScreen.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(myIntent);

            }
        });

        Button help = (Button) findViewById(R.id.help_button);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadhelpView();

            }
        });
        Button about = (Button) findViewById(R.id.about_button);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadaboutView();

            }
        });

        mSettings = (Button) findViewById(R.id.settings_button);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOptionClick();

            }
        });
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Runs on every launch, before and apart from the lock decision below.
        onCreateDialog();

        // Builds the app list off the UI thread while the screen comes up.
        Mythread appListThread = new Mythread(this);
        appListThread.start();
        // When password rows exist, the buttons stay unwired until the user unlocks;
        // onActivityResult then calls init or finishes.
        if (isDBPresent()) {
            startLock();
        } else
            init();
        reconnect();

    }

    /**
     * Used on first setup when there is no password data; no result is awaited.
     */
    private void startQuestion() {
        Intent i = new Intent(this, SecurityQuestion.class);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);

    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing HelpActivity in the task gets the intent and the
     * activities above it are cleared, instead of a second copy being created.
     */
    private void LoadhelpView() {
        Intent ldb = new Intent(this, HelpActivity.class);
        ldb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ldb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(ldb);

    }

    private void LoadaboutView() {
        Intent ldb = new Intent(this, AboutActivity.class);
        ldb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ldb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(ldb);

    }

    /**
     * Returns false for a missing key. MODE_MULTI_PROCESS makes the file be checked for changes
     * made by another process even if it was already loaded.
     */
    private boolean getPrefVal(String val) {
        return getSharedPreferences(LOCK_SERVICE_PREFERENCES,
                MODE_MULTI_PROCESS).getBoolean(val, false);
    }

    /**
     * commit blocks until the value is written, so the next getPrefVal sees it.
     */
    private void PrefVal(String val, boolean value) {
        SharedPreferences settings = getSharedPreferences(
                LOCK_SERVICE_PREFERENCES, MODE_MULTI_PROCESS);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putBoolean(val, value);
        prefEditor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                shareVia("Best Application Locker, try this only on google play store - App Secure Locker by Sample Studio"
                        + "https://play.google.com/store/apps/details?id=com.example.appsecure");
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends plain text through a system chooser titled with the share string.
     */
    private void shareVia(String text) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setType("text/*");
        share.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(share,
                getResources().getString(R.string.share)));
    }

    /**
     * Asks for the existing password under request code 1 with "recovery" set to true. The answer
     * decides in onActivityResult whether this screen becomes usable.
     */
    private void startLock() {
        Intent i = new Intent(this, PasswordUnlock.class);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra("recovery", true);
        this.startActivityForResult(i, 1);
    }

    /**
     * Request 1 comes from startLock: RESULT_OK wires the screen and anything else closes it, so
     * the buttons are never reachable without the password. Request 2 comes from the entry dialog,
     * and success opens PasswordConfirm. For request 3, success starts the service with the
     * read-packages action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        if (requestCode == 1) {
            Log.e(TAG, "onActivityResult value entered 1 :" + resultCode);
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "onActivityResult function called");
                init();

            } else
                finish();

        }
        if (requestCode == 2) {
            Log.e(TAG, "onActivityResult value entered 2");
            if (resultCode == RESULT_OK) {
                Intent myIntent = new Intent(AppSecurityActivity.this,
                        PasswordConfirm.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(myIntent);
            }

        }
        if (requestCode == 3) {
            Log.e(TAG, "onActivityResult value entered 2");
            if (resultCode == RESULT_OK) {
                Intent myIntent = new Intent(AppSecurityActivity.this,
                        AppSecureService.class);
                myIntent.setAction(ACTION_READ_PACKAGES);
                startService(myIntent);
            }

        }

    }

    /**
     * True only when the query returns a non-null cursor with at least one row; a null or empty
     * result gives false.
     */
    private boolean isDBPresent() {
        Cursor cursor;
        boolean val_present;
        Uri dburi = Constants.Provider.PASSWORD_URI;
        cursor = DbWrapper.query(dburi, getApplicationContext(), null, null,
                null, null);

        if (null == cursor) {
            val_present = false;
        } else {
            if (cursor.getCount() == 0) {
                cursor.close();
                val_present = false;
            } else {
                val_present = true;
            }

        }

        return val_present;
    }

    /**
     * Builds the entry dialog but doesn't show it; the caller shows it and makes it
     * non-cancelable. If password data already exists, the old password must pass PasswordUnlock
     * under request 2 before PasswordConfirm opens; otherwise SecurityQuestion starts.
     */
    protected Dialog onEntryDialog() {
        AlertDialog.Builder Alert_builder = new AlertDialog.Builder(this);
        Alert_builder.setTitle(getResources().getString(R.string.important));
        Alert_builder.setMessage(getResources().getString(
                R.string.entry_message));
        Alert_builder.setIcon(android.R.drawable.ic_menu_info_details);

        Alert_builder.setPositiveButton(getResources().getString(
                R.string.create_password),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();

                        if (isDBPresent()) {
                            Intent i = new Intent(AppSecurityActivity.this,
                                    PasswordUnlock.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            i.putExtra("recovery", true);
                            AppSecurityActivity.this.startActivityForResult(i, 2);

                        } else
                            startQuestion();

                    }
                });

        return Alert_builder.create();

    }

    /**
     * Applies the same rows-present rule to PACKAGES_URI. Mythread calls it on its own thread to
     * decide whether buildAppLockList runs.
     */
    private boolean isPackageDBPresent() {
        Cursor cursor;
        boolean val_present = false;
        Uri dburi = Constants.Provider.PACKAGES_URI;
        cursor = DbWrapper.query(dburi, getApplicationContext(), null, null,
                null, null);

        if (null == cursor) {

        } else {
            if (cursor.getCount() == 0) {
                cursor.close();

            } else {
                val_present = true;
            }

            Log.e(TAG, "Is present package DB:" + val_present);

        }

        return val_present;
    }

    /**
     * Handles replies from the bound service: code 2 is accepted and ignored, and other codes go
     * to the base Handler. Being static, it holds no reference to the activity.
     */
    public static class ResHandler extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2: {

                    break;

                }

                default:
                    super.handleMessage(msg);
            }
        }

    }

    /**
     * An inner, non-static class, so run can call the enclosing activity's getApplication and
     * isPackageDBPresent.
     */
    public class Mythread extends Thread {

        Context mCont;

        Mythread(Context cnt) {
            mCont = cnt;
        }

        @Override
        public void run() {
            Log.e("ragva", " inside run");
            // Gives this thread a message queue; Looper.loop at the end blocks forever, so the
            // thread ends only when onDestroy kills the process.
            Looper.prepare();
            AppQuery aq = new AppQuery(getApplication());
            if (isPackageDBPresent()) {
                aq.buildAppLockList();

            }
            // The label list is fetched and handed on whether or not buildAppLockList ran.
            ArrayList<AppInfo> apps = aq.retrieveLabelList();
            HelperUtil.updateAppList(apps);
            Looper.loop();
        }
    }
}
