/*
 * Builds one user profile from data.rows on a successful reply and sets it as the entity's object.
 * Every field is read as text except sign, and showPay is turned into a flag. Any reply that
 * passes the base parse ends in onCompleted.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMFloatUser;

import org.json.JSONException;
import org.json.JSONObject;

public class WMFloatUserParser extends WMHttpRequestParser {

	@Override
	protected void onParse(JSONObject obj) {
		super.onParse(obj);
		
		if (mHttpEntity.isCompleted) {
			WMLog.e("fucking");
			try {
				JSONObject data = obj.getJSONObject("data");
				WMLog.e(data.toString());
				// Here rows is a single object, not an array; a missing key, or an array, throws
				// and skips all the fields below.
				JSONObject row = data.getJSONObject("rows");
				WMLog.e(row.toString());
				WMFloatUser user = new WMFloatUser();
				user.setUid(row.getString("uid"));
				user.setFace(row.getString("face"));
				user.setUsername(row.getString("username"));
				user.setMoney(row.getString("money"));
				user.setRedpacketValue(row.getString("redpacketValue"));
				user.setKefuMobile(row.getString("kefuMobile"));
				user.setKefuQQ(row.getString("kefuQQ"));
				user.setKefuWechat(row.getString("kefuWechat"));
				user.setTips1(row.getString("tips1"));
				user.setTips2(row.getString("tips2"));
				user.setVipLevel(row.getString("vipLevel"));
				user.setVipNextLevel(row.getString("nextVipLevel"));
				user.setVipProgress(row.getString("nextProcess"));
				// Only the exact string "1" enables pay; "0", "true" or an empty value all give
				// false.
				if ("1".equals(row.getString("showPay"))) {
					user.setShowPay(true);
				} else {
					user.setShowPay(false);
				}
				// sign is read with getInt, while the other fields stay text.
				user.setSign(row.getInt("sign"));
				user.setMbPayChannel(row.getString("pay_channel"));
				mHttpEntity.object = user;
			} catch (JSONException e) {
				// A missing key is only printed: the listener still gets onCompleted, and object
				// stays unset because it is assigned last.
				e.printStackTrace();
			}
			if (mListener != null) {
				mListener.onCompleted(mHttpEntity);
			}
		} else {
			if (mListener != null) {
				mListener.onCompleted(mHttpEntity);
			}
		}
	}

}
