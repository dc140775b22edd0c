/*
 * Holds the SDK's fixed values, such as version, tag and error codes, alongside public static
 * settings that start empty or zero and are filled from a remote configuration. initCfg sends a
 * GET to a configuration URL, copies each named value from the response's data object into the
 * static field of the same name, and then signals the callback. Since the settings are plain
 * statics, code that reads them before a successful initCfg sees the defaults, and after a failed
 * load may see a mix of new and old values.
 */
package com.nortavo.platform.common;

import com.nortavo.platform.listener.WMCallBackListener;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.WMNullResponeParser;

import java.util.HashMap;

public class WMConsts {
	public static final int WMPlatformSDK_VERSION_NO = 29;
	/**
	 * Error codes are negative and grouped by area: -1000x for general request and login state,
	 * -2000x for login, -3000x for payment.
	 */
	public static final int ERROR_CUSTOM = -10000;
	public static final int ERROR_NOT_LOGIN = -10001;		//用户未登录
	public static final int ERROR_REQUEST_PARSE = -10002;	//数据解析出错
	public static final int ERROR_REQUEST_FAILED = -10003;	//网络请求错误
	public static final int ERROR_LOGIN_CANCEL = -20000;	//登录取消
	public static final int ERROR_PAY_CANCEL = -30000;		//支付取消
	public static final int ERROR_PAY_INFO = -30001;		//支付信息不对
	public static final int ERROR_PAY_FAIL = -30002;		//支付失败
	public static final int ERROR_PAY_CONFIRMING = -30003;	//支付确认中
	public static final String WMPlatformSDK_TAG = "WMPlatformSDK";
	public static final String WMPlatformSDK_VERSION = "1.1.9";
	public static final String PLATFORM_ID = "1";
	
	/**
	 * Public and mutable, so the debug switch can be changed at runtime; nothing in this class
	 * reads it.
	 */
	public static boolean WMPlatformSDK_DEBUG = true;	//是否为调试模式
	
	/**
	 * Primary and fallback configuration endpoints; initCfg takes its URL as a parameter, so the
	 * caller chooses which one is fetched.
	 */
	public static String CFG_URL = "https://sdk1.sdkplatform.example/api/cfg/index/";
	public static String CFG_URL_BACK = "https://sdk2.sdkplatform.example/api/cfg/index/";
	public static int REQUEST_TIME_OUT = 10;
	
	/**
	 * Each endpoint below starts empty and is filled by initCfg from the response key of the same
	 * name.
	 */
	public static String API_URL = "";	//平台综合
	public static String STAT_API_URL = "";	//统计
	public static String REG_URL = "";				//注册
	public static String LOGIN_URL = "";			//登录
    public static String AUTH_LOGIN_URL = "";		//授权登录
    public static String MOBILE_AUTH_URL = "";		//手机验证身份
    public static String MOBILE_CODE_URL = "";		//手机验证码
    public static String FINDPASS_URL = "";			//找回密码
    public static String CHANGEPASS_URL = "";		//修改密码
    public static String FOLOGIN_URL = "";			//自动登录
    public static String GETBINDMOBIKLE_URL = "";	//获取手机绑定状态
    public static String BINDMOBIKLE_URL = "";		//手机绑定
    public static String REBINDMOBIKLE_URL = "";	//换绑手机
    public static String CHECK_MOBILECODE_URL = "";	//验证手机验证码是否正确
    public static String GIFTLIST_URL = "";	//获取礼包列表
    public static String GETGIFT_URL = "";		//获取礼包
	public static String FLOATPANEL_MENU_URL = "";	//浮点控制面板
    public static String FLOATPANEL_USERINFO_URL = "";	//用户信息控制面板
    public static String NEWS_URL = "";	//咨询
    public static String USER_EMAIL_URL = "";	//获取邮件列表
    public static String USER_EMAIL_READ_URL = "";	//设置邮件已读
    public static String USER_EMAIL_REMOVE_URL = "";	//删除邮件
    public static String USER_NEW_EMAIL_CHECK_URL = "";	//检查是否有新邮件
    public static String USER_NEWS_READ_URL = "";	//更新信息有阅读
    public static String STATISTICS_URL = "";	//统计
    public static String SOCKET_URL = "";	//socket服务器地址
    /**
     * Defaults of 6 and 20 apply until the configuration response overrides them with PWDMINLENGTH
     * and PWDMAXLENGTH.
     */
    public static int PWDMINLENGTH = 6;	//最小密码长度
	public static int PWDMAXLENGTH = 20;	//最大密码长度
	/**
	 * These switches and the CERT_ values below are integers taken from the configuration; their
	 * zero defaults hold until it loads.
	 */
	public static int SDK_NEWS_POS = 0;	//是否显示资讯和客服
	public static int SDK_REG_SWITCH = 0;	//是否显示去注册
	/////////////////////////////////////充值///////////////////////////////////
	public static String PAY_CONTROL_URL = "";		//充值控制页
	public static String PAY_ORDER_URL = "";		//生成充值订单
	public static String PAY_WUMINGB_URL = "";		//生成充值订单
	/**
	 * Filled from the configuration like the URLs, so it stays empty until initCfg succeeds.
	 */
	public static String PAY_MB_KEY = "";	//密码
	
	/**
	 * A key name rather than a URL; initCfg never assigns it.
	 */
	public static String SHAREDPREFERENCES_AUTOLOGIN = "autologin";
	
	/////////////////////////////实名认证///////////////////
	public static String CHECK_IDCARD_URL = "";	//检查认证情况
	public static String BIND_IDCARD_URL = "";	//绑定身份证
	public static int CERT_LOGIN_CHECK = 0;	//是否需要强制验证身份才可登录
	public static int CERT_LOGIN_DELAY_TIME = 0;	//距离上次验证间隔多长时间需要再次提醒验证身份
	public static int CERT_LOGIN_CLOSABLE = 0;	//是否可以关闭
	public static int CERT_PAY_CHECK = 0;	//是否强制验证身份才可支付
	public static int CERT_PAY_LIMIT_MONEY = 0;	//充值额度
	public static int CERT_PAY_CLOSABLE = 0;	//是否可以关闭
	
	//////////////////////////////////////////////////活动///////////////////////////////////
	public static String USER_REDPACKET_URL = "";	//领取红包
	public static String USER_REDPACKET_INFO_URL = "";	//查询领取情况
	public static String USER_SIGN_URL = "";	//签到
	public static String USER_VIP_URL = "";	//领取会员礼包
	
	public static String EXCEPTION_UPLOAD_URL = "";	//异常上传
	/**
	 * The switch and id are read with getInt, while the name and channel are read as strings.
	 */
	public static int OPEN_TOUTIAO_SDK = 0;	//是否开启头条SDK
	public static int TOUTIAO_APPID = 0;	//头条appid
	public static String TOUTIAO_APPNAME = "";	//头条appnam
	public static String TOUTIAO_CHANNEL = "";	//头条channel
	
	/**
	 * Fetches the configuration at url with an empty parameter map and on success assigns every
	 * configurable field; the callback gets exactly one of onCallBack or onFailedCallBack, except
	 * when the response is not completed, in which case neither runs.
	 */
	public static void initCfg(String url,final WMCallBackListener callback)
	{
		WMNullResponeParser request = new WMNullResponeParser();
		request.get(url,new HashMap<String, String>(), new WMRequestListener() {
			
			@Override
			public void onCompleted(WMHttpEntity httpEntity) {
				// Only a completed response is parsed; one that arrives with isCompleted false
				// falls through without any callback.
				if(httpEntity.isCompleted){ 
					try
					{
						// Fields are assigned one at a time in the listed order, so an exception
						// part-way leaves the earlier fields updated and the later ones at their
						// previous values.
						WMConsts.API_URL = httpEntity.dataObject.getString("API_URL");
						WMConsts.STAT_API_URL = httpEntity.dataObject.getString("STAT_API_URL");
						WMConsts.REG_URL = httpEntity.dataObject.getString("REG_URL");
						WMConsts.LOGIN_URL = httpEntity.dataObject.getString("LOGIN_URL");
						WMConsts.AUTH_LOGIN_URL = httpEntity.dataObject.getString("AUTH_LOGIN_URL");
						WMConsts.MOBILE_AUTH_URL = httpEntity.dataObject.getString("MOBILE_AUTH_URL");
						WMConsts.MOBILE_CODE_URL = httpEntity.dataObject.getString("MOBILE_CODE_URL");
						WMConsts.FINDPASS_URL = httpEntity.dataObject.getString("FINDPASS_URL");
						WMConsts.CHANGEPASS_URL = httpEntity.dataObject.getString("CHANGEPASS_URL");
						WMConsts.FOLOGIN_URL = httpEntity.dataObject.getString("FOLOGIN_URL");
						WMConsts.GETBINDMOBIKLE_URL = httpEntity.dataObject.getString("GETBINDMOBIKLE_URL");
						WMConsts.BINDMOBIKLE_URL = httpEntity.dataObject.getString("BINDMOBIKLE_URL");
						WMConsts.REBINDMOBIKLE_URL = httpEntity.dataObject.getString("REBINDMOBIKLE_URL");
						WMConsts.CHECK_MOBILECODE_URL = httpEntity.dataObject.getString("CHECK_MOBILECODE_URL");
						WMConsts.GIFTLIST_URL = httpEntity.dataObject.getString("GIFTLIST_URL");
						WMConsts.GETGIFT_URL = httpEntity.dataObject.getString("GETGIFT_URL");
						WMConsts.FLOATPANEL_MENU_URL = httpEntity.dataObject.getString("FLOATPANEL_MENU_URL");
						WMConsts.FLOATPANEL_USERINFO_URL = httpEntity.dataObject.getString("FLOATPANEL_USERINFO_URL");
						WMConsts.STATISTICS_URL = httpEntity.dataObject.getString("STATISTICS_URL");
						WMConsts.NEWS_URL = httpEntity.dataObject.getString("NEWS_URL");
						WMConsts.USER_EMAIL_URL = httpEntity.dataObject.getString("USER_EMAIL_URL");
						WMConsts.USER_EMAIL_READ_URL = httpEntity.dataObject.getString("USER_EMAIL_READ_URL");
						WMConsts.USER_EMAIL_REMOVE_URL = httpEntity.dataObject.getString("USER_EMAIL_REMOVE_URL");
						WMConsts.USER_NEW_EMAIL_CHECK_URL = httpEntity.dataObject.getString("USER_NEW_EMAIL_CHECK_URL");
						WMConsts.USER_NEWS_READ_URL = httpEntity.dataObject.getString("USER_NEWS_READ_URL");
						WMConsts.SOCKET_URL = httpEntity.dataObject.getString("SOCKET_URL");
						WMConsts.PAY_CONTROL_URL = httpEntity.dataObject.getString("PAY_CONTROL_URL");
						WMConsts.PAY_ORDER_URL = httpEntity.dataObject.getString("PAY_ORDER_URL");
						WMConsts.PAY_WUMINGB_URL = httpEntity.dataObject.getString("PAY_WUMINGB_URL");
						WMConsts.PAY_MB_KEY = httpEntity.dataObject.getString("PAY_MB_KEY");
						// Integer settings use getInt, so a value that cannot be read as an int
						// throws and sends the whole load to the failure path.
						WMConsts.PWDMINLENGTH = httpEntity.dataObject.getInt("PWDMINLENGTH");
						WMConsts.PWDMAXLENGTH = httpEntity.dataObject.getInt("PWDMAXLENGTH");
						WMConsts.SDK_NEWS_POS = httpEntity.dataObject.getInt("SDK_NEWS_POS");
						WMConsts.SDK_REG_SWITCH = httpEntity.dataObject.getInt("SDK_REG_SWITCH");
						WMConsts.CHECK_IDCARD_URL = httpEntity.dataObject.getString("CHECK_IDCARD_URL");
						WMConsts.BIND_IDCARD_URL = httpEntity.dataObject.getString("BIND_IDCARD_URL");
						WMConsts.CERT_LOGIN_CHECK = httpEntity.dataObject.getInt("CERT_LOGIN_CHECK");
						WMConsts.CERT_LOGIN_DELAY_TIME = httpEntity.dataObject.getInt("CERT_LOGIN_DELAY_TIME");
						WMConsts.CERT_LOGIN_CLOSABLE = httpEntity.dataObject.getInt("CERT_LOGIN_CLOSABLE");
						WMConsts.CERT_PAY_CHECK = httpEntity.dataObject.getInt("CERT_PAY_CHECK");
						WMConsts.CERT_PAY_LIMIT_MONEY = httpEntity.dataObject.getInt("CERT_PAY_LIMIT_MONEY");
						WMConsts.CERT_PAY_CLOSABLE = httpEntity.dataObject.getInt("CERT_PAY_CLOSABLE");
						WMConsts.USER_REDPACKET_URL = httpEntity.dataObject.getString("USER_REDPACKET_URL");
						WMConsts.USER_REDPACKET_INFO_URL = httpEntity.dataObject.getString("USER_REDPACKET_INFO_URL");
						WMConsts.USER_SIGN_URL = httpEntity.dataObject.getString("USER_SIGN_URL");
						WMConsts.USER_VIP_URL = httpEntity.dataObject.getString("USER_VIP_URL");
						WMConsts.EXCEPTION_UPLOAD_URL = httpEntity.dataObject.getString("EXCEPTION_UPLOAD_URL");
						WMConsts.OPEN_TOUTIAO_SDK = httpEntity.dataObject.getInt("OPEN_TOUTIAO_SDK");
						WMConsts.TOUTIAO_APPID = httpEntity.dataObject.getInt("TOUTIAO_APPID");
						WMConsts.TOUTIAO_APPNAME = httpEntity.dataObject.getString("TOUTIAO_APPNAME");
						WMConsts.TOUTIAO_CHANNEL = httpEntity.dataObject.getString("TOUTIAO_CHANNEL");
						
						// Success is reported only after the last field is assigned, so the
						// callback may read any of them.
						callback.onCallBack();
					}catch (Exception e) {
						// Any exception from a lookup is logged and reported as a failure rather
						// than propagated.
						WMLog.e(e.getMessage());
						callback.onFailedCallBack();
					}					
				}
			}
			
			@Override
			public void onFailed(WMError error) {
				// A request failure maps to the same failure callback as a parse error, so callers
				// cannot tell them apart through this listener.
				callback.onFailedCallBack();
			}
		});
	}
}
