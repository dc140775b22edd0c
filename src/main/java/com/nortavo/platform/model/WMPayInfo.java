/*
 * Payment details: amount, name, serverId, orderId, description and extendInfo. All are Strings in
 * public fields, so the amount stays text. name and description have setters only.
 */
package com.nortavo.platform.model;

public class WMPayInfo {
	public String amount;
	public String name;
	public String serverId;
	public String orderId;
	public String description;
	public String extendInfo;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
