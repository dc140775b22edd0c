/*
 * Drives the account password screen. initBindMobile asks the server for the bound phone number,
 * stores it in mobile, and picks the layout: "set" when a number comes back, "change" when none
 * does. setPass sets a new password with an SMS code and depends on that stored number. changePass
 * needs the old password and sends the current user's name. getMobileCode requests the SMS code
 * that setPass needs, and each method validates its input before it shows a progress dialog and
 * sends anything.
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
import com.nortavo.platform.viewinterface.Float.WMFloatPassportViewInterface;

import java.util.HashMap;
import java.util.Map;

public class WMFloatPassportPresenter extends WMBasePresenter<WMFloatPassportViewInterface> {
    /**
     * Stays null until initBindMobile succeeds, and is reset to null when the server reports no
     * binding.
     */
    private String mobile;

    public String getBindMobile() {
        return mobile;
    }

    /**
     * Posts only the token entries. A transport failure closes the activity, while a reply that is
     * not completed shows the change-password layout.
     */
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
                if (httpEntity.isCompleted) {
                    // On success the reply's message field is taken as the bound number. It is
                    // stored before the layout switch, so setPass can use it from then on.
                    mobile = httpEntity.message;
                    try {
                        getView().showLayout("set");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WMLog.e("bind," + mobile);
                } else {
                    mobile = null;
                    try {
                        getView().showLayout("change");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * 修改帐号密码
     */
    public void changePass(String oldPass, String newPass, String checkNewPass) throws Exception {
        // Each argument is trimmed first, so a null argument throws before any check, and input
        // made only of spaces counts as empty.
        String oldPassword = oldPass.trim();
        String newPassword = newPass.trim();
        String confirmPassword = checkNewPass.trim();
        if (WMUtils.isNullOrEmpty(oldPassword)) {
            getView().showDoneMsgToast("旧密码不能为空");
        } else if (WMUtils.isNullOrEmpty(newPassword)) {
            getView().showDoneMsgToast("新密码不能为空");
        } else if (WMUtils.isNullOrEmpty(confirmPassword)) {
            getView().showDoneMsgToast("确认新密码不能为空");
        } else if (!newPassword.equals(confirmPassword)) {
            getView().showDoneMsgToast("两次输入的新密码不一致");
        } else if (!WMUtils.isPassword(oldPassword)) {
            getView().showDoneMsgToast("旧密码格式错误");
        } else if (!WMUtils.isPassword(newPassword)) {
            getView().showDoneMsgToast("新密码格式错误，只能由数字和下划线组成");
        } else {
            getView().showIngDialog("修改帐号密码中···");
            // The user name comes from the stored current user, not from the form.
            String username = WMDataCenter.getInstance().mUser.getUserName();
            Map<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("oldpassword", oldPassword);
            map.put("password", newPassword);
            String url = WMConsts.CHANGEPASS_URL;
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
                        // Success only shows a toast; this callback neither closes nor switches
                        // the view.
                        if (httpEntity.isCompleted) {
                            getView().showDoneMsgToast("修改密码成功，返回登录");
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
     * 设置账号密码
     */
    public void setPass(String newPass, String mobileCode) throws Exception {
        // Only the password is trimmed, and the SMS code is checked as given.
        String password = newPass.trim();
        if (WMUtils.isNullOrEmpty(password)) {
            getView().showDoneMsgToast("新密码不能为空");
        } else if (!WMUtils.isPassword(password)) {
            getView().showDoneMsgToast("新密码格式错误，只能由数字和下划线组成");
        } else if (WMUtils.isNullOrEmpty(mobileCode)) {
            getView().showDoneMsgToast("手机验证码不能为空");
        } else {
            // The number comes from initBindMobile, not from the form. Before that call succeeds,
            // or when no number is bound, this stops at a toast.
            String mobile = getBindMobile();
            if (mobile == null) {
                getView().showDoneMsgToast("获取绑定手机失败");
            } else {
                getView().showIngDialog("设置帐号密码中···");
                WMDataCenter.getInstance().mUser.getUserId();
                Map<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("code", mobileCode);
                map.put("password", password);
                // The new password is sent with the bound number and SMS code, so no old password
                // is needed on this path.
                String url = WMConsts.FINDPASS_URL;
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
                                getView().showDoneMsgToast("修改密码成功，返回登录");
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

    /**
     * Works like the rebind presenter's code request: the number is checked for empty and then for
     * format, and a GET is sent with only the number.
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
                        // On success the view starts the resend countdown before the toast.
                        // Otherwise the server's message is shown.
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

}
