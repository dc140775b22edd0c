package com.shengpay.express.smc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.shengpay.express.smc.enums.TransStatus;

/**
 * Stand-in for Shengpay's cashier (a billing service, not rebuilt here): it answers result code
 * 1002 with a cancelled transaction, so nothing is ever paid.
 */
public class ExpressSmcClientActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("returnValue", TransStatus.CANCEL);
		setResult(1002, result);
		finish();
	}
}
