/*
 * Plain data holder for the user details the float panel works with: username, face, money and
 * redpacket values, kefu contacts, two tips, VIP level data, a showPay switch, a sign number and
 * mbPayChannel. Every value except showPay and sign is a String, so numeric-looking ones such as
 * money or vipProgress need parsing before any arithmetic.
 */
package com.nortavo.platform.model;

public class WMFloatUser {
	private String uid;
	private String face;
	private String username;
	private String money;
	private String redpacketValue;
	private String kefuMobile;
	private String kefuQQ;
	private String kefuWechat;
	private String tips1;
	private String tips2;
	private String vipLevel;
	private String vipNextLevel;
	private String vipProgress;
	/**
	 * Read through getShowPay rather than an is-prefixed getter.
	 */
	private boolean showPay;
	private int sign;
	private String mbPayChannel;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getRedpacketValue() {
		return redpacketValue;
	}

	public void setRedpacketValue(String redpacketValue) {
		this.redpacketValue = redpacketValue;
	}

	public String getKefuMobile() {
		return kefuMobile;
	}

	public void setKefuMobile(String kefuMobile) {
		this.kefuMobile = kefuMobile;
	}

	public String getKefuQQ() {
		return kefuQQ;
	}

	public void setKefuQQ(String kefuQQ) {
		this.kefuQQ = kefuQQ;
	}

	public String getKefuWechat() {
		return kefuWechat;
	}

	public void setKefuWechat(String kefuWechat) {
		this.kefuWechat = kefuWechat;
	}

	public String getTips1() {
		return tips1;
	}

	public void setTips1(String tips1) {
		this.tips1 = tips1;
	}

	public String getTips2() {
		return tips2;
	}

	public void setTips2(String tips2) {
		this.tips2 = tips2;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getVipNextLevel() {
		return vipNextLevel;
	}

	public void setVipNextLevel(String vipNextLevel) {
		this.vipNextLevel = vipNextLevel;
	}

	public String getVipProgress() {
		return vipProgress;
	}

	public void setVipProgress(String vipProgress) {
		this.vipProgress = vipProgress;
	}

	public boolean getShowPay() {
		return showPay;
	}

	public void setShowPay(boolean showPay) {
		this.showPay = showPay;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getMbPayChannel() {
		return mbPayChannel;
	}

	public void setMbPayChannel(String mbPayChannel) {
		this.mbPayChannel = mbPayChannel;
	}

	@Override
	public String toString() {
		// toString prints all sixteen fields, uid included, in declaration order.
		return "WMFloatUser{" + "uid=" + uid + ", " + "face=" + face + ", " + "username=" + username + ", " + "money=" + money + ", " + "redpacketValue=" + redpacketValue + ", " + "kefuMobile=" + kefuMobile + ", " + "kefuQQ=" + kefuQQ + ", " + "kefuWechat=" + kefuWechat + ", " + "tips1=" + tips1 + ", " + "tips2=" + tips2 + ", " + "vipLevel=" + vipLevel + ", " + "vipNextLevel=" + vipNextLevel + ", " + "vipProgress=" + vipProgress + ", " + "showPay=" + showPay + ", " + "sign=" + sign + ", " + "mbPayChannel=" + mbPayChannel + "}";
	}
}
