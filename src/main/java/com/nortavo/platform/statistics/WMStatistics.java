package com.nortavo.platform.statistics;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.WMNullResponeParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a user or game event: the label is the path under STAT_API_URL, e.g. "stat/role".
 */
public class WMStatistics {

	/** An account event such as "login" or "reg", reported under "stat/". */
	public static void stat(String type, Map<String, String> map) {
		statistics("stat/" + type, map);
	}

	public static void statistics(final String label, Map<String, String> map) {
		Map<String, String> params = new HashMap<String, String>();
		if (map != null) {
			params.putAll(map);
		}
		params.put("chid", WMDataCenter.getInstance().mChannelId);
		new WMNullResponeParser().post(WMConsts.STAT_API_URL + label, params, new WMRequestListener() {
			@Override
			public void onFailed(WMError error) {
				WMLog.i(label + " error," + error.toString());
			}

			@Override
			public void onCompleted(WMHttpEntity httpEntity) {
				WMLog.i(label + " complete");
			}
		});
	}
}
