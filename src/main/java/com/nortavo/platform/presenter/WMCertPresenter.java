/*
 * Drives a verification dialog that sends a mobile number with its SMS code, or a name with an
 * identity card number, to the server. Each action validates its input locally and shows a toast
 * for the first failing check. When input is valid, it sends one request, and isRequesting blocks
 * further actions until that request's callback clears the flag. init decides from the source and
 * the configured flags whether the dialog may be closed. All view access goes through getView, and
 * the callbacks catch its exceptions so a detached view does not break them.
 */
package com.nortavo.platform.presenter;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.viewinterface.WMCertViewInterface;

import java.util.HashMap;
import java.util.Map;

public class WMCertPresenter extends WMBasePresenter<WMCertViewInterface>{
	private int src = 0;
	/**
	 * type is only stored and read through its accessors here.
	 */
	private int type = 0;
	/**
	 * Shared by all three actions: while one request is pending, calls to any action return
	 * without doing anything. Both callbacks clear it.
	 */
	private boolean isRequesting = false;
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public void init(int src){
		this.src = src;
		// src 0: login, 1: pay; a closable flag of 1 allows closing
		if((src==0&&WMConsts.CERT_LOGIN_CLOSABLE==1)||(src==1&&WMConsts.CERT_PAY_CLOSABLE==1)){
			try {
				getView().showClose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			try {
				getView().hideClose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty number is reported before the format check, and isRequesting is set only after both
	 * checks pass, so a rejected input leaves the presenter free for another try.
	 */
	public void getMobileCode(String mobile) throws Exception{
		if(!isRequesting){
			if(WMUtils.isNullOrEmpty(mobile)){
				getView().showMsgToast("手机号不能为空");	
			}else if(!WMUtils.isMobileNO(mobile)){
				getView().showMsgToast("手机号格式错误");	
			}
			else{
				isRequesting = true;
				getView().showProgressDialog("获取验证码中···");
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				// Sent by GET and without the token map that bindMobile and bindIdcard start their
				// request bodies from.
				map.put("bindtype", "bind");
				String urlStr = WMConsts.MOBILE_CODE_URL;
				WMNullResponeParser parser = new WMNullResponeParser();
				parser.get(urlStr, map, new WMRequestListener() {

					@Override
					public void onFailed(WMError error) {
						isRequesting = false;
						try {
							getView().cancelProgressDialog();
							getView().showMsgToast(error.message);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onCompleted(WMHttpEntity httpEntity) {
						isRequesting = false;
						try {
							getView().cancelProgressDialog();
							if(httpEntity.isCompleted){
								// The countdown starts only on a successful response; otherwise
								// the server's message is shown instead.
								getView().showMobileCodeCountDown();
								getView().showMsgToast("获取验证码成功");	
							}else{
								getView().showMsgToast(httpEntity.message);	
							}
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
				});
			}
		}	
	}
	
	/**
	 * Only emptiness is checked here, not the number's format as in getMobileCode.
	 */
	public void bindMobile(String mobile,String code) throws Exception{
		if(!isRequesting){
			if(WMUtils.isNullOrEmpty(mobile)){
				getView().showMsgToast("手机号不能为空");	
			}else if(WMUtils.isNullOrEmpty(code)){
				getView().showMsgToast("手机验证码不能为空");	
			}else{
				isRequesting = true;
				getView().showProgressDialog("手机验证中···");
					// The request body starts from the map WMUtils.getToken returns, with mobile
					// and code added to it.
					Map<String, String> map = WMUtils.getToken();
					map.put("mobile", mobile);
					map.put("code", code);
	
					String urlStr = WMConsts.BINDMOBIKLE_URL;
					WMNullResponeParser parser = new WMNullResponeParser();
					parser.post(urlStr, map, new WMRequestListener() {

						@Override
						public void onFailed(WMError error) {
							isRequesting = false;
							try {
								getView().cancelProgressDialog();
								getView().showMsgToast(error.message);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} 
						
						@Override
						public void onCompleted(WMHttpEntity httpEntity) {
							isRequesting = false;
							try {
								getView().cancelProgressDialog();
								if(httpEntity.isCompleted){
									getView().showMsgToast("验证手机号成功");	
									// The dialog closes only after the server confirms; on failure
									// it stays open and shows the server's message.
									getView().closeDialog();
								}else{
									getView().showMsgToast(httpEntity.message);	
								}
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					});
			}
		}	
	}
	
	/**
	 * Checks run in order: empty name, invalid name, empty ID number, invalid ID number. Only the
	 * first failure is shown, and no request is sent.
	 */
	public void bindIdcard(String name,String idcard)  throws Exception{
		if(!isRequesting){
			if(WMUtils.isNullOrEmpty(name)){
				getView().showMsgToast("姓名不能为空");	
			}else if(!WMUtils.isName(name)){
				getView().showMsgToast("请输入有效姓名");	
			}
			else if(WMUtils.isNullOrEmpty(idcard)){
				getView().showMsgToast("身份证号不能为空");	
			}
			else if(!WMUtils.isIDCard(idcard)){
				getView().showMsgToast("请输入有效的身份证号");	
			}
			
			else{
				isRequesting = true;
				getView().showProgressDialog("身份证验证中···");
				Map<String, String> map = WMUtils.getToken();
				map.put("name", name);
				map.put("idcard", idcard);
					String urlStr = WMConsts.BIND_IDCARD_URL;
					WMNullResponeParser parser = new WMNullResponeParser();
					parser.post(urlStr, map, new WMRequestListener() {

						@Override
						public void onFailed(WMError error) {
							isRequesting = false;
							try {
								getView().cancelProgressDialog();
								getView().showMsgToast(error.message);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						
						@Override
						public void onCompleted(WMHttpEntity httpEntity) {
							isRequesting = false;
							try {
								getView().cancelProgressDialog();
								if(httpEntity.isCompleted){
									getView().showMsgToast("身份证验证成功");	
									getView().closeDialog();
								}else{
									getView().showMsgToast(httpEntity.message);	
								}
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					});
					
			}
		}	
	}
}
