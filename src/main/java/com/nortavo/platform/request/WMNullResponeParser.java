/*
 * Parses only the envelope and passes it to onCompleted whatever the errno, leaving callers to
 * check isCompleted; a malformed envelope gets onFailed from the base instead.
 */
package com.nortavo.platform.request;

import org.json.JSONObject;

public class WMNullResponeParser extends WMHttpRequestParser {
    @Override
    protected void onParse(JSONObject obj) {
        super.onParse(obj);

        if (mListener != null)
            mListener.onCompleted(mHttpEntity);
    }
}
