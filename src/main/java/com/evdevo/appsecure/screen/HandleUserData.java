/*
 * Shows a short "Data is protected" toast and closes at once, without setting any layout.
 */
package com.evdevo.appsecure.screen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class HandleUserData extends Activity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(getApplicationContext(), "Data is protected !!!", Toast.LENGTH_SHORT).show();
		finish();
	}
}
