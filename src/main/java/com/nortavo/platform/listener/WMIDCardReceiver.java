/*
 * Broadcast receiver for the alarm WMBaseLoginListener schedules after login. When a context and
 * user exist and the ID check is enabled, it sends the user's token to the ID-card check URL and
 * opens WMCertActivity if the server answers code "2". Request failures are only logged.
 */
package com.nortavo.platform.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortavo.platform.activity.WMCertActivity;
import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.WMNullResponeParser;

import java.util.Map;

public class WMIDCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		WMLog.e("WMIDCardReceiver,onReceiver" + intent.getAction());
		if (WMDataCenter.getInstance().mContext != null
				&& WMDataCenter.getInstance().mUser != null
				&& WMConsts.CERT_LOGIN_CHECK != 0) {
			Map<String, String> params = WMUtils.getToken();
			WMNullResponeParser parser = new WMNullResponeParser();
			parser.get(WMConsts.CHECK_IDCARD_URL, params, false,
					new WMRequestListener() {

						@Override
						public void onFailed(WMError error) {
							WMLog.i("index error," + error.toString());
						}

						@Override
						public void onCompleted(WMHttpEntity httpEntity) {
							// The code is compared as a string, and any value other than "2"
							// leaves the current screen as it is.
							if ("2".equals(httpEntity.code)) {
								Intent intent = new Intent(
										WMDataCenter.getInstance().mContext,
										WMCertActivity.class);
								intent.putExtra("src", 0);
								WMDataCenter.getInstance().mContext
										.startActivity(intent);
							}
						}
					});
		}
	}
}
