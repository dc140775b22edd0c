/*
 * Callback pair for HTTP requests: onCompleted receives the parsed WMHttpEntity, and onFailed
 * receives a WMError.
 */
package com.nortavo.platform.listener;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;

public abstract class WMRequestListener {

	public abstract void onFailed(WMError error);

	public abstract void onCompleted(WMHttpEntity httpEntity);

}
