/*
 * Posts the full stack trace of a throwable, with the SDK version, as form fields and only logs
 * whether the post succeeded.
 */
package com.nortavo.platform.common;

import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.WMNullResponeParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a caught exception's stack trace to EXCEPTION_UPLOAD_URL.
 */
public class WMExceptionUtil {

	public static void uploadLog(Throwable e) {
		// Does nothing for a null throwable or when no upload URL is configured.
		if (e == null || WMUtils.isNullOrEmpty(WMConsts.EXCEPTION_UPLOAD_URL)) {
			return;
		}
		StringWriter trace = new StringWriter();
		// The trace includes causes, since printStackTrace writes them.
		e.printStackTrace(new PrintWriter(trace));
		Map<String, String> map = new HashMap<String, String>();
		map.put("sdkversion", WMConsts.WMPlatformSDK_VERSION);
		map.put("log", trace.toString());
		// The outcome only reaches the log; nothing is returned to the caller.
		new WMNullResponeParser().post(WMConsts.EXCEPTION_UPLOAD_URL, map, new WMRequestListener() {
			@Override
			public void onFailed(WMError error) {
				WMLog.e("uploadLog error," + error.toString());
			}

			@Override
			public void onCompleted(WMHttpEntity httpEntity) {
				WMLog.i("uploadLog complete");
			}
		});
	}
}
