/*
 * Parsed result of one HTTP request, handed to WMRequestListener.onCompleted. Callers compare code
 * as a string, for example "0" for notice success, and toString prints every field for logs.
 */
package com.nortavo.platform.model;

import org.json.JSONObject;

public class WMHttpEntity {

	public String code;
	public String message;
	public boolean isCompleted;
	//响应原始包
	public Object object;
	//原始数据转为对象之后的结构，例如登陆，注册的返回信息
	public JSONObject jsonObject;
	//源数据data的json
	public JSONObject dataObject;

	@Override
	public String toString() {
		return "WMHttpEntity{" +
				"code='" + code + '\'' +
				", message='" + message + '\'' +
				", isCompleted=" + isCompleted +
				", object=" + object +
				", jsonObject=" + jsonObject +
				", dataObject=" + dataObject +
				'}';
	}
}
