/*
 * Parses the reply envelope shared by every subclass. It reads errno, a message from errmsg or
 * else from error, and the data object into one entity that subclasses then extend. On a malformed
 * envelope it reports onFailed and clears mListener, which turns every guarded listener call in a
 * subclass into a no-op.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WMHttpRequestParser extends WMHttpRequest {
    /**
     * One entity per parser instance; subclasses fill its object field and pass the entity to the
     * listener.
     */
    protected WMHttpEntity         mHttpEntity = new WMHttpEntity();

    @Override
    protected void onParse(JSONObject obj) {
        try {
            int errno = obj.getInt("errno");
            // The code is kept as text, so errno 0 gives "0".
            mHttpEntity.code = errno + "";
            if (obj.has("errmsg"))
                mHttpEntity.message = obj.getString("errmsg");
            else
                mHttpEntity.message = obj.getString("error");
            // errno 0 is the only success; 1 or -1 both leave isCompleted false.
            mHttpEntity.isCompleted = (errno == 0);
            mHttpEntity.jsonObject = obj;

            // Skips data when it is null or its string form is "[]", so an empty array is not read
            // as an object.
            if (!obj.isNull("data") && !"[]".equals(obj.getString("data")))
                mHttpEntity.dataObject = obj.getJSONObject("data");
        } catch (JSONException e) {

            e.printStackTrace();
            if (mListener != null)
                mListener.onFailed(WMError.getRequestParseError());
            // The listener has its answer, so the subclass that called this tells it nothing more.
            mListener = null;
        }
    }
}
