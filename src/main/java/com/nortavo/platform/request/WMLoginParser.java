/*
 * Turns a successful login reply into a user holding uid, username, token, token time and client,
 * set as the entity's object. Any reply that passes the base parse ends in onCompleted, with
 * object set only when data held every key.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.model.WMUser;

import org.json.JSONException;
import org.json.JSONObject;

public class WMLoginParser extends WMHttpRequestParser {
    @Override
    protected void onParse(JSONObject obj) {
        super.onParse(obj);

        if (mHttpEntity.isCompleted) {
            try {
                // A success with null or empty data still completes, just without a user.
                if (!obj.isNull("data") && !"[]".equals(obj.getString("data"))) {
                    JSONObject data = obj.getJSONObject("data");

                    WMUser user = new WMUser();

                    user.userId = data.getString("uid");
                    user.userName = data.getString("username");
                    user.tokenTime = data.getString("tokenTime");
                    user.client = data.getString("client");
                    user.token = data.getString("token");

                    // Assigned after all five reads, so a missing key leaves object unset rather
                    // than half-filled.
                    mHttpEntity.object = user;
                }
            } catch (JSONException e) {

                // Errors are only printed; the listener still gets onCompleted below.
                e.printStackTrace();
            }
            if (mListener != null)
                mListener.onCompleted(mHttpEntity);
        } else {
            if (mListener != null)
                mListener.onCompleted(mHttpEntity);
        }
    }
}
