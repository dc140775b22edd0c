package com.shengpay.express.smc.vo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Stand-in for Shengpay's order: the fields in the order they are set, and the signature. */
public class OrderInfo {
	private final Map<String, String> fields = new LinkedHashMap<>();
	private String signMsg;

	private void set(String key, String value) {
		fields.put(key, value);
	}

	public void setMerchantNo(String v) { set("merchantNo", v); }
	public void setCharset(String v) { set("charset", v); }
	public void setMerchantOrderNo(String v) { set("merchantOrderNo", v); }
	public void setProductName(String v) { set("productName", v); }
	public void setProductDesc(String v) { set("productDesc", v); }
	public void setCurrency(String v) { set("currency", v); }
	public void setAmount(String v) { set("amount", v); }
	public void setRequestTime(String v) { set("requestTime", v); }
	public void setOutMemberId(String v) { set("outMemberId", v); }
	public void setOutMemberRegistTime(String v) { set("outMemberRegistTime", v); }
	public void setOutMemberRegistIP(String v) { set("outMemberRegistIP", v); }
	public void setOutMemberVerifyStatus(String v) { set("outMemberVerifyStatus", v); }
	public void setOutMemberName(String v) { set("outMemberName", v); }
	public void setOutMemberMobile(String v) { set("outMemberMobile", v); }
	public void setNotifyUrl(String v) { set("notifyUrl", v); }
	public void setUserIP(String v) { set("userIP", v); }
	public void setExts(String v) { set("exts", v); }
	public void setSignType(String v) { set("signType", v); }

	/** The text that is signed: the values joined by "|" in the order they were set. */
	public String getSignOriginal() {
		return String.join("|", fields.values());
	}

	public String getSignMsg() {
		return signMsg;
	}

	public void setSignMsg(String signMsg) {
		this.signMsg = signMsg;
	}

	public JSONObject getOrderJson() {
		JSONObject json = new JSONObject(fields);
		try {
			json.put("signMsg", signMsg);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
