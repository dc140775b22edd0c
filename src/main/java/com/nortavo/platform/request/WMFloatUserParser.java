package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMFloatUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the list parsers, data.rows here is a single object that becomes one WMFloatUser.
 */
public class WMFloatUserParser extends WMHttpRequestParser {

	@Override
	protected void onParse(JSONObject obj) {
		super.onParse(obj);
		
		if (mHttpEntity.isCompleted) {
			WMLog.e("fucking");
			try {
				JSONObject data = obj.getJSONObject("data");
				WMLog.e(data.toString());
				JSONObject list = data.getJSONObject("rows");
				WMLog.e(list.toString());
				// The user is stored only after every key has been read. A missing key leaves
				// mHttpEntity.object unset instead of half filled.
				WMFloatUser user = new WMFloatUser();
				user.setUid(String.valueOf(list.getString("uid")));
				user.setFace(String.valueOf(list.getString("face")));
				user.setUsername(String.valueOf(list.getString("username")));
				user.setMoney(String.valueOf(list.getString("money")));
				user.setRedpacketValue(String.valueOf(list.getString("redpacketValue")));
				user.setKefuMobile(String.valueOf(list.getString("kefuMobile")));
				user.setKefuQQ(String.valueOf(list.getString("kefuQQ")));
				user.setKefuWechat(String.valueOf(list.getString("kefuWechat")));
				user.setTips1(String.valueOf(list.getString("tips1")));
				user.setTips2(String.valueOf(list.getString("tips2")));
				user.setVipLevel(String.valueOf(list.getString("vipLevel")));
				user.setVipNextLevel(String.valueOf(list.getString("nextVipLevel")));
				user.setVipProgress(String.valueOf(list.getString("nextProcess")));
				// Only the exact value "1" turns the pay entry on; any other value turns it off.
				if ("1".equals(String.valueOf(list.getString("showPay")))) {
					user.setShowPay(true);
				} else {
					user.setShowPay(false);
				}
				// sign must be numeric, while the other fields are read as strings.
				user.setSign(list.getInt("sign"));
				user.setMbPayChannel(list.getString("pay_channel"));
				mHttpEntity.object = user;
			} catch (JSONException e) {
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
