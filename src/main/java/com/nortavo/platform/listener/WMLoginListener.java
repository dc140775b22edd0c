/*
 * Reports a login: the user on success, a WMError on failure.
 */
package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMUser;

public interface WMLoginListener {

	void onLoginCompleted(WMUser user);

	void onLoginFailed(WMError error);
}
