/*
 * Decides whether a stored account can be logged in silently and, if so, checks its saved token
 * with the server. initUserLoginInfo picks the account, either the row matching the in-memory user
 * or else the last stored row, and tells the view to auto-login or to show the login screen.
 * autoLogin reads the loginUser chosen there, so it needs a prior run that did not stop at the
 * login screen. The autoLogin flag, set through setAutoLogin, is checked again in each response
 * callback, so a result arriving after it is switched off is dropped.
 */
package com.nortavo.platform.presenter;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDBHelper;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMExceptionUtil;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMSocket;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMDBUser;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.model.WMUser;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.statistics.WMStatistics;
import com.nortavo.platform.viewinterface.WMAutoLoginViewInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMAutoLoginPresenter extends WMBasePresenter<WMAutoLoginViewInterface>{
	
	/**
	 * Account chosen by initUserLoginInfo; autoLogin dereferences it, so it must be non-null
	 * before that call.
	 */
	private WMDBUser loginUser;
	private boolean autoLoginSwitch = false;
	/**
	 * When false, autoLogin sends nothing and pending callbacks ignore their results.
	 */
	private boolean autoLogin = true;
	
	public void initUserLoginInfo() throws Exception{
		WMUser resUser = WMDataCenter.getInstance().mUser;
		if(resUser!=null){
			WMLog.e("queryWithUserId");
			loginUser = null;
			try {
				// A lookup failure is logged and treated the same as no stored row, which sends
				// the user to the login screen.
				loginUser = WMDBHelper.getInstance().queryWithUserId(resUser.userId);
			} catch (Exception e) {
				loginUser = null;
				WMExceptionUtil.uploadLog(e);
			}
			
			if(loginUser==null){
				getView().startLoginView(true);
				return;
			}
		}else{
			List<WMDBUser> list = null;
			try{
				list = WMDBHelper.getInstance().query();  //查找不到可能出现異常
			}catch(Exception e){
				list = null;
				WMExceptionUtil.uploadLog(e);
			}
			if(list==null||list.size()==0){
				getView().startLoginView(true);
				return;
			}
			// With no current user, the last row returned by query is used; for example, of three
			// stored accounts the third is picked.
			loginUser = list.get(list.size()-1);
			
		}
		
		// The global WMDataCenter flag, not this presenter's autoLogin field, decides between
		// silent login and the login screen; this path passes false to startLoginView, whereas the
		// no-account paths pass true.
		if(WMDataCenter.getInstance().autoLogin){ //自动登录开关
			getView().autoLogin(loginUser.userName);
		}else{
			getView().startLoginView(false);
		}
	}
	
	public void setAutoLogin(boolean autoLogin){
		this.autoLogin = autoLogin;
	}
	
	public void autoLogin(){
		if(autoLogin){
			//验证本地登录是否有效
			Map<String, String> map = new HashMap<String, String>();
			// The request replays the stored uid, client, token time and token with autologin=1,
			// so the server checks whether the saved login is still valid.
			map.put("uid", loginUser.userId);
			map.put("client", loginUser.client);
			map.put("tokenTime", loginUser.tokenTime);
			map.put("token", loginUser.token);
			map.put("autologin", "1");
			String urlStr = WMConsts.AUTH_LOGIN_URL;
			
			Map<String, String> typemap = new HashMap<String, String>();
			typemap.put("username", loginUser.userName);
			WMStatistics.stat("trylogin", typemap );
			WMNullResponeParser parser = new WMNullResponeParser();
			parser.get(urlStr, map, new WMRequestListener() {
				
				@Override
				public void onFailed(WMError error) {
					// Re-checked because setAutoLogin(false) may have been called while the
					// request was in flight; the view calls are wrapped because getView can throw.
					if(autoLogin){
						try {
							getView().showToastMsg(error.message);
							getView().startLoginView(false);
						} catch (Exception e) {
							e.printStackTrace();
							WMExceptionUtil.uploadLog(e);
						}
					}
				}
				
				@Override
				public void onCompleted(WMHttpEntity httpEntity) {
					if(autoLogin){
						if(httpEntity.isCompleted){
							// A fresh WMUser copied from the stored account becomes the global
							// current user before the socket login, the login listener and the
							// statistics call run.
							WMUser loginUser = new WMUser();
							loginUser.setUserId(WMAutoLoginPresenter.this.loginUser.userId);
							loginUser.setUserName(WMAutoLoginPresenter.this.loginUser.userName);
							loginUser.setClient(WMAutoLoginPresenter.this.loginUser.client);
							loginUser.setTokenTime(WMAutoLoginPresenter.this.loginUser.tokenTime);
							loginUser.setToken(WMAutoLoginPresenter.this.loginUser.token);
							WMDataCenter.getInstance().mUser = loginUser;
							WMLog.e("WMSocket.getInstance().login()");
							WMSocket.getInstance().login();
							
							if(WMDataCenter.getInstance().mBaseLoginListener!=null){
								WMDataCenter.getInstance().mBaseLoginListener.onLoginCompleted(loginUser);
							}
							
							Map<String, String> typemap = new HashMap<String, String>();
							typemap.put("username", loginUser.userName);
							typemap.put("uid", loginUser.userId );
							WMStatistics.stat("login", typemap );
							
							WMSocket.getInstance().login();
							try {
								getView().finishAutoLogin();
							} catch (Exception e) {
								e.printStackTrace();
								WMExceptionUtil.uploadLog(e);
							}
						}
						else{
							//失效
							try {
								// An incomplete response means the stored login is no longer
								// valid; the server message is shown and the login screen opened.
								getView().showToastMsg(httpEntity.message);
								getView().startLoginView(false);
							} catch (Exception e) {
								e.printStackTrace();
								WMExceptionUtil.uploadLog(e);
							}
						}
					}
				}
			});
		}
	}
}
