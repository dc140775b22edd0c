/*
 * Reports a payment: completion without data, or failure as WMError.
 */
package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;

public interface WMPayListener {

	void onPayCompleted();

	void onPayFailed(WMError error);
}
