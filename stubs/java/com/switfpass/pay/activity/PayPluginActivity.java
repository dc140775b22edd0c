package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for SwiftPass's pay page: it answers at once that nothing was paid. */
public class PayPluginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("resultCode", "fail");
		setResult(RESULT_OK, result);
		finish();
	}
}
