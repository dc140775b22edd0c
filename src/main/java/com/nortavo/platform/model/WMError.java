/*
 * Error code and message passed to failure callbacks. Each factory pairs one WMConsts code with
 * its fixed Chinese message, and getCustomError carries the caller's own text under ERROR_CUSTOM.
 */
package com.nortavo.platform.model;

import com.nortavo.platform.common.WMConsts;

public class WMError {
	/**
	 * Each factory call returns a new instance, so changing these public fields affects only that
	 * error.
	 */
	public int code;
	public String message;

	public WMError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static WMError getCustomError(String message) {
		return new WMError(WMConsts.ERROR_CUSTOM, message);
	}

	public static WMError getNotLoginError() {
		return new WMError(WMConsts.ERROR_NOT_LOGIN, "用户未登录");
	}

	public static WMError getRequestParseError() {
		return new WMError(WMConsts.ERROR_REQUEST_PARSE, "数据解析出错");
	}

	public static WMError getRequestFailedError() {
		return new WMError(WMConsts.ERROR_REQUEST_FAILED, "网络请求错误");
	}

	public static WMError getPayCancelError() {
		return new WMError(WMConsts.ERROR_PAY_CANCEL, "支付取消");
	}

	public static WMError getPayInfoError() {
		return new WMError(WMConsts.ERROR_PAY_INFO, "支付信息不对");
	}

	@Override
	public String toString() {
		return "WMError{code=" + code + ", message='" + message + "'}";
	}
}
