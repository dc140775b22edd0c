/*
 * Reports SDK init: success, or failure with a message.
 */
package com.nortavo.platform.listener;

public interface WMInitListener {

	void onInitCompleted();

	void onInitFailed(String msg);
}
