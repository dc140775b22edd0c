/*
 * Adapts the game's platform layer to the WMPlatform SDK. initPaltform reads keys and the screen
 * orientation from the ZSmultil asset and initialises the SDK. loginPaltform runs the SDK login
 * and then confirms the user with the game's own server through loginToMy, and payPaltform turns
 * an order into an SDK payment. Results reach the TgPlatFormListener as code 1 for success and 2
 * for failure. Login must complete before role reports because setGameInfo reads the stored SDK
 * user, and lifecycle calls are forwarded to the SDK with the Context cast to Activity.
 */
package com.lanvadex.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgQQvipListener;
import com.lanvadex.msdk.http.RequestParams;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.listener.WMInitListener;
import com.nortavo.platform.listener.WMLoginListener;
import com.nortavo.platform.listener.WMPayListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMPayInfo;
import com.nortavo.platform.model.WMUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class NortaVo extends ZsPlatform {

	/**
	 * Read from the ZSmultil asset by initPaltform and passed to the SDK's init. Each stays null
	 * if the asset cannot be opened, and is "" if the asset lacks the key.
	 */
	private String secretkey;
	private String appKey;
	private String pname;
	private String gameName;

	/**
	 * Set when SDK login completes; setGameInfo reads the uid from it.
	 */
	private WMUser pUser;
	private TgPlatFormListener tgPlatFormListener;
	private boolean isDebug;

	private RequestParams loginParams;// 登录成功后要往里补充 tokenTime 和 client

	private WMPlatform.WMPlatformDirection direction;
	private int loginType;
	private LoginInfomayi loginInfo;

	private String islandpro;
	private int island;
	private boolean initType;

	public NortaVo(Context cxt, InitBeanmayi bean, TgPlatFormListener tgPlatFormListener) {
		super(cxt, bean, tgPlatFormListener);
	}

	@Override
	protected void initPaltform(TgPlatFormListener tgPlatFormListener, final boolean isexit) {

		this.tgPlatFormListener = tgPlatFormListener;
		initType = isexit;

		Properties properties = new Properties();
		try {
			properties.load(context.getAssets().open("ZSmultil"));
			secretkey = properties.getProperty("secretkey", "");
			appKey = properties.getProperty("appkey", "");
			pname = properties.getProperty("pname", "");
			gameName = properties.getProperty("game_name", "");
			// Properties.load(InputStream) decodes bytes as ISO-8859-1, so a UTF-8 Chinese name
			// arrives as one char per byte. Encoding back to ISO-8859-1 recovers the original
			// bytes, which are then decoded as UTF-8. For example, a three-byte UTF-8 character is
			// read as three Latin-1 chars and rebuilt into one.
			gameName = new String(gameName.getBytes("ISO-8859-1"), "UTF-8");// 中文的游戏名称要转码
			islandpro = properties.getProperty("islandpro", "");
		} catch (IOException e) {
			System.out.println("ZSmultil文件缺少参数");
			e.printStackTrace();

		}

		// Only "1" selects portrait. Any other value, including "" and a missing asset, selects
		// landscape.
		if ("1".equals(islandpro)) {
			direction = WMPlatform.WMPlatformDirection.Portrait;
		} else {
			direction = WMPlatform.WMPlatformDirection.Landscape;
		}

		WMPlatform.getInstance().init(context, direction, appKey, secretkey, gameName, pname, new WMInitListener() {

			@Override
			public void onInitFailed(String msg) {
				NortaVo.this.tgPlatFormListener.InitCallback(2, new Bundle());
			}

			@Override
			public void onInitCompleted() {
				// Passes isexit back to the listener unchanged under the key isexit.
				Bundle bl = new Bundle();
				bl.putBoolean("isexit", isexit);
				NortaVo.this.tgPlatFormListener.InitCallback(1, bl);
			}
		});

		WMPlatform.setDebugEnable(true);
		WMPlatform.setLogEnable(true);

	}

	@Override
	protected void loginPaltform(RequestParams loginParams, LoginInfomayi loginInfo, int ifchange) {

		// Kept in fields because the login listener reads loginParams through NortaVo.this.
		this.loginParams = loginParams;
		this.loginInfo = loginInfo;
		this.loginType = ifchange;

		WMPlatform.getInstance().doLogin(new WMLoginListener() {
			@Override
			public void onLoginFailed(WMError msg) {
				NortaVo.this.tgPlatFormListener.LoginCallback(2, new Bundle());
			}

			@Override
			public void onLoginCompleted(WMUser user) {
				System.out.println("登录啦，，，");
				// Stored before the server call so that later role reports can read the SDK user
				// id.
				pUser = user;
				// These two SDK values are added to the shared params, so the params handed to
				// loginToMy carry them along with uid, token and name.
				NortaVo.this.loginParams.put("tokenTime", user.tokenTime);
				NortaVo.this.loginParams.put("client", user.client);
				loginToMy(NortaVo.this.loginParams, loginInfo, user.userId, user.token, user.userName, ifchange);
			}
		});

	}

	/**
	 * Confirms the SDK user with the game's server. On timeout or error, ifchange 1 reports
	 * through LoginCallback and any other value through ChangeAccountCallback. A success response
	 * goes to the inherited loginGetCallBack with the same ifchange.
	 */
	protected void loginToMy(RequestParams loginParams, LoginInfomayi loginInfo, String uid, String token, String username, final int ifchange) {
		requestManager.loginPlatformRequst(loginParams, uid, token, username, loginInfo, new RequestCallBack() {

			@Override
			public void onRequestTimeout(String errorMsg) {

				if (ifchange == 1) {
					tgPlatFormListener.LoginCallback(2, new Bundle());
				} else {
					tgPlatFormListener.ChangeAccountCallback(2, new Bundle());
				}
			}

			@Override
			public void onRequestSuccess(String str) {
				loginGetCallBack(str, ifchange);
			}

			@Override
			public void onRequestError(String msg) {

				if (ifchange == 1) {
					tgPlatFormListener.LoginCallback(2, new Bundle());
				} else {
					tgPlatFormListener.ChangeAccountCallback(2, new Bundle());
				}
			}
		}, init, false);
	}

	@Override
	protected void payPaltform(RequestParams payParams, Context context, final HashMap<String, String> mPayInfo, final JSONObject data) {

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A missing order makes getString throw JSONException, which is caught below.
					// In that case no payment starts and no payCallback is sent.
					String order = data.getString("order");
					WMPayInfo info = new WMPayInfo();
					info.setAmount(mPayInfo.get("money"));
					info.setName(mPayInfo.get("goodName"));
					info.setServerId(mPayInfo.get("server"));
					info.setOrderId(order);
					info.setDescription(mPayInfo.get("gooddescribe"));
					// The order number is passed both as the order id and as the extend info.
					info.setExtendInfo(order);
					WMPlatform.getInstance().doPay(info, new WMPayListener() {


						@Override
						public void onPayFailed(WMError error) {
							tgPlatFormListener.payCallback(2, new Bundle());
						}

						@Override
						public void onPayCompleted() {
							tgPlatFormListener.payCallback(1, new Bundle());
						}
					});
				} catch (JSONException e) {
					System.out.println("获取订单号失败");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发送游戏信息给平台
	 */
	@Override
	public void sendInfoAboutGame(String funcName, final HashMap<String, String> map) {
		super.sendInfoAboutGame(funcName, map);

		// loginServer is accepted without a report. The three role events each send the current
		// role through setGameInfo after the inherited handling has run.
		if ("loginServer".equals(funcName)) {

		} else if ("createRoleInfo".equals(funcName)) {
			setGameInfo(map);
		} else if ("postRoleLevel".equals(funcName)) {
			setGameInfo(map);
		} else if ("enterGameView".equals(funcName)) {
			setGameInfo(map);
		}

	}
	
	@Override
	public void exitGame(Context context) {
		
		
	}

	@Override
	public void zhuxiao(Context tContext) {
		// Runs the inherited sign-out handling first, then logs out of the SDK.
		super.zhuxiao(tContext);
		WMPlatform.getInstance().doLogout();

	}

	/**
	 * Translates the game's keys into the statistics keys, for example serverId to sid and
	 * roleLevel to rolelevel, and posts them under stat/role. pUser must already be set by a
	 * completed SDK login.
	 */
	private void setGameInfo(HashMap<String, String> map) {

		HashMap<String, String> reportMap = new HashMap<String, String>();
		reportMap.put("uid", pUser.getUserId());
		reportMap.put("sid", map.get("serverId"));
		reportMap.put("sname", map.get("serverName"));
		reportMap.put("roleid", map.get("roleid"));
		reportMap.put("rolename", map.get("rolename"));
		reportMap.put("rolelevel", map.get("roleLevel"));

		WMPlatform.statistics("stat/role", reportMap);
	}

	/**
	 * 退出账号
	 */
	private void Loginout(TgPlatFormListener listener) {

		// The callbacks of both requests do nothing beyond one log line. The stored token is
		// cleared and ExitCallback(1) is sent once the requests are issued, whatever their
		// outcome.
		requestManager.logout(LoginInfomayi.zhognshangToken, new RequestCallBack() {

			@Override
			public void onRequestTimeout(String errorMsg) {

			}

			@Override
			public void onRequestSuccess(String str) {
				System.out.println("注销Token成功");

			}

			@Override
			public void onRequestError(String msg) {

			}
		}, false);

		// 离线
		requestManager.statisticsOnline(false, context, init, new RequestCallBack() {

			@Override
			public void onRequestTimeout(String errorMsg) {

			}

			@Override
			public void onRequestSuccess(String str) {

			}

			@Override
			public void onRequestError(String msg) {

			}
		});

		LoginInfomayi.zhognshangToken = "";
		tgPlatFormListener.ExitCallback(1, new Bundle());
	}

	@Override
	protected void game_more_realname() {

	}

	@Override
	protected void game_more_realname_login(Bundle loginbl, int ifchange) {

	}

	@Override
	protected void polling_judge() {

	}

	@Override
	protected void overTimePlatfromDeal() {

	}

	@Override
	public void tgpla_qq_members(HashMap<String, String> map, final TgQQvipListener tgQQvipListener) {

	}

	@Override
	public void changeAccount1(Context context) {

		// Delegates to the inherited changeAccount; no SDK call is made here.
		super.changeAccount(context);

	}

	@Override
	public void onDestroy() {

		// Releases the SDK before the inherited cleanup runs.
		WMPlatform.getInstance().destory();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {

		// Forwards pause to the SDK with the context as an Activity, before the inherited
		// handling.
		WMPlatform.getInstance().onPause((Activity) context);
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {

		// Forwards resume to the SDK in the same way, before the inherited handling.
		WMPlatform.getInstance().onResume((Activity) context);
		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	};

}
