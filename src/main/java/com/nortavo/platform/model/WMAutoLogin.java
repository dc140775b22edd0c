/*
 * Stores the auto-login flag as a string in shared preferences. getAutoLogin is true only when the
 * stored value is exactly "1", so setAutoLogin must be given "1" to enable it.
 */
package com.nortavo.platform.model;

import android.content.Context;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMSharedPreferences;

public class WMAutoLogin {
	public static Boolean getAutoLogin(Context context) {
		String isAutoLogin = WMSharedPreferences.getString(context,
				WMConsts.SHAREDPREFERENCES_AUTOLOGIN,
				WMConsts.SHAREDPREFERENCES_AUTOLOGIN);
		return "1".equals(isAutoLogin);
	}

	public static void setAutoLogin(Context context, String isAutoLogin) {
		WMSharedPreferences.putString(context,
				WMConsts.SHAREDPREFERENCES_AUTOLOGIN,
				WMConsts.SHAREDPREFERENCES_AUTOLOGIN, isAutoLogin);
	}
}
