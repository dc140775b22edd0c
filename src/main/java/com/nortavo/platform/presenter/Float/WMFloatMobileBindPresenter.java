/*
 * Drives the mobile binding screen: it first asks the server whether a number is bound, then lets
 * the user request an SMS code and bind a number with it. The bound number lives in the mobile
 * field and is read back through getBindMobile. The view switches between its "show" and "bind"
 * layouts on the server's answers, and both user actions open a progress dialog that their
 * callbacks close.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.WMBasePresenter;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.viewinterface.Float.WMFloatMobileBindViewInterface;

import java.util.HashMap;
import java.util.Map;

public class WMFloatMobileBindPresenter extends WMBasePresenter<WMFloatMobileBindViewInterface> {
    /**
     * Bound number from the server or from a successful bind; null when the server reports none.
     */
    private String mobile;

    public String getBindMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void initBindMobile() {
        Map<String, String> map = WMUtils.getToken();
        String url = WMConsts.GETBINDMOBIKLE_URL;
        new WMNullResponeParser().post(url, map, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                try {
                    getView().finishActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                // A completed answer carries the bound number in its message and picks the "show"
                // layout; otherwise the field is cleared and the "bind" layout is shown.
                if (httpEntity.isCompleted) {
                    mobile = httpEntity.message;
                    try {
                        getView().showLayout("show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WMLog.e("bind,"+mobile);
                } else {
                    mobile = null;
                    try {
                        getView().showLayout("bind");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Exceptions from the view calls before the request reach the caller, unlike those inside the
     * callbacks. The checks run before showIngDialog, so an empty number gets its toast and
     * returns without a dialog to close.
     */
    public void getMobileCode(String mobile) throws Exception {
        if (WMUtils.isNullOrEmpty(mobile)) {
            getView().showDoneMsgToast("手机号不能为空");
            return;
        }
        if (!WMUtils.isMobileNO(mobile)) {
            getView().showDoneMsgToast("手机号格式错误");
            return;
        }
        getView().showIngDialog("获取验证码中···");
        // A fresh map without the token: the code request carries only the number and bindtype
        // "bind".
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("bindtype", "bind");
        String url = WMConsts.MOBILE_CODE_URL;
        new WMNullResponeParser().get(url, map, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                try {
                    getView().cancelIningDialog();
                    getView().showDoneMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                try {
                    getView().cancelIningDialog();
                    if (httpEntity.isCompleted) {
                        getView().showMobileCodeCountDown();
                        getView().showDoneMsgToast("获取验证码成功");
                    } else {
                        getView().showDoneMsgToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unlike getMobileCode, only emptiness is checked here, not the number's format, and both
     * checks return before the dialog opens.
     */
    public void bindMobile(String mobile, String code) throws Exception {
        if (WMUtils.isNullOrEmpty(mobile)) {
            getView().showDoneMsgToast("手机号不能为空");
            return;
        }
        if (WMUtils.isNullOrEmpty(code)) {
            getView().showDoneMsgToast("手机验证码不能为空");
            return;
        }
        getView().showIngDialog("绑定手机中···");
        WMDataCenter.getInstance().mUser.getUserName();
        Map<String, String> map = WMUtils.getToken();
        WMLog.e(map.keySet().toString());
        // Number and code are added to the token map, so the post carries the session token too.
        map.put("mobile", mobile);
        map.put("code", code);
        String url = WMConsts.BINDMOBIKLE_URL;
        new WMNullResponeParser().post(url, map, new WMRequestListener() {
            @Override
            public void onFailed(WMError error) {
                try {
                    getView().cancelIningDialog();
                    getView().showDoneMsgToast(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(WMHttpEntity httpEntity) {
                try {
                    getView().cancelIningDialog();
                    if (httpEntity.isCompleted) {
                        getView().showDoneMsgToast("绑定手机成功");
                        // Stores the number passed to bindMobile, not a server value, before
                        // switching layouts, so getBindMobile returns it.
                        setMobile(mobile);
                        getView().showLayout("show");
                    } else {
                        getView().showDoneMsgToast(httpEntity.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
