/*
 * Callbacks with empty default bodies; subclasses override only the events they handle.
 */
package com.nortavo.platform.listener;

public abstract class WMCallBackListener {

	public void onCallBack() {

	}

	public void onFailedCallBack() {

	}

	public void onQuitGameCallBack() {

	}

	public void onChangeAccountCallBack() {

	}
}
