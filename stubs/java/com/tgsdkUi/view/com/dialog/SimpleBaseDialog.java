package com.tgsdkUi.view.com.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.lanvadex.msdk.api.listener.TgSdkResultListener;

/** Stand-in for the aggregator's two-button dialog: the buttons answer 1 and 2. */
public class SimpleBaseDialog {
	private final AlertDialog dialog;

	public SimpleBaseDialog(Context context, String msg, String okText, String cancelText, final TgSdkResultListener listener) {
		dialog = new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
				.setPositiveButton(okText, (d, which) -> listener.onCallback(1, null))
				.setNegativeButton(cancelText, (d, which) -> listener.onCallback(2, null))
				.create();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
