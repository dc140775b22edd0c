/*
 * Runs a two-step phone flow for the view: getMobileCode asks the server to send an SMS code to a
 * number, and submit sends that number with the code. The public field action picks the path for
 * both calls: "rebind" moves the binding from currentMobile to the new number, and any other value
 * confirms the number. Invalid input only shows a toast and sends nothing. Each request opens a
 * progress dialog, and both callbacks close it before they report. A successful confirm switches
 * the view to the "rebind" layout, but action is not changed here, so the caller has to set it.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.common.WMConsts;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.presenter.WMBasePresenter;
import com.nortavo.platform.request.WMNullResponeParser;
import com.nortavo.platform.viewinterface.Float.WMFloatMobileRebindViewInterface;

import java.util.HashMap;
import java.util.Map;

public class WMFloatMobileRebindPresenter extends WMBasePresenter<WMFloatMobileRebindViewInterface> {
    /**
     * Only the exact value "rebind" changes behaviour. The default "check", or any other string,
     * takes the confirm path in both methods.
     */
    public String action = "check";
    /**
     * This is the number being replaced, sent as oldmobile on a rebind. While it is empty, a
     * rebind submit stops at a toast.
     */
    public String currentMobile = "";

    /**
     * The checks run in order: empty, then format. Only input that passes both sends a GET with
     * the number.
     */
    public void getMobileCode(String mobile) throws Exception {
        if (WMUtils.isNullOrEmpty(mobile)) {
            getView().showDoneMsgToast("手机号不能为空");
        } else if (!WMUtils.isMobileNO(mobile)) {
            getView().showDoneMsgToast("手机号格式错误");
        } else {
            getView().showIngDialog("获取验证码中···");
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            // In rebind mode the code request also carries bindtype=rebind. In check mode the map
            // holds only mobile.
            if ("rebind".equals(action)) {
                map.put("bindtype", "rebind");
            }
            String url = WMConsts.MOBILE_CODE_URL;
            new WMNullResponeParser().get(url, map, new WMRequestListener() {
                @Override
                public void onFailed(WMError error) {
                    // Each view call is wrapped, so an exception from the view is printed and the
                    // callback returns.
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
                        // isCompleted picks the branch. On success the view starts the resend
                        // countdown. Otherwise the server's own message is shown.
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

    }

    /**
     * The checks run in order: empty number, bad format, empty code. Only then does action choose
     * the endpoint and the parameters.
     */
    public void submit(String mobile, String code) throws Exception {
        if (WMUtils.isNullOrEmpty(mobile)) {
            getView().showDoneMsgToast("手机号不能为空");
        } else if (!WMUtils.isMobileNO(mobile)) {
            getView().showDoneMsgToast("手机号格式错误");
        } else if (WMUtils.isNullOrEmpty(code)) {
            getView().showDoneMsgToast("手机验证码不能为空");
        } else {
            if ("rebind".equals(action)) {
                // A rebind also needs the old number. If it is empty, the same empty-number toast
                // appears and no request is made.
                if (WMUtils.isNullOrEmpty(currentMobile)) {
                    getView().showDoneMsgToast("手机号不能为空");
                } else {
                    getView().showIngDialog("修改绑定手机中···");
                    // The token map is the base, so its entries go with the request, and mobile,
                    // oldmobile and code are added to it.
                    Map<String, String> map = WMUtils.getToken();
                    // log only the parameter names, never the token values
                    WMLog.e(map.keySet().toString());
                    map.put("mobile", mobile);
                    map.put("oldmobile", currentMobile);
                    map.put("code", code);
                    String url = WMConsts.REBINDMOBIKLE_URL;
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
                                // A successful rebind ends the flow by closing the activity after
                                // the toast.
                                if (httpEntity.isCompleted) {
                                    getView().showDoneMsgToast("修改绑定手机成功");
                                    getView().finishActivity();
                                } else {
                                    getView().showDoneMsgToast(httpEntity.message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                // Confirm path: the number and code are posted with the token entries, and no old
                // number is sent.
                getView().showIngDialog("确认绑定手机中···");
                Map<String, String> map = WMUtils.getToken();
                // log only the parameter names, never the token values
                WMLog.e(map.keySet().toString());
                map.put("mobile", mobile);
                map.put("code", code);
                String url = WMConsts.CHECK_MOBILECODE_URL;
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
                            // Success swaps the view to the rebind layout. action still holds its
                            // old value, so a later submit takes the rebind path only after the
                            // caller sets action to "rebind".
                            if (httpEntity.isCompleted) {
                                getView().showDoneMsgToast("确认绑定手机成功");
                                getView().showLayout("rebind");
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

    }
}
