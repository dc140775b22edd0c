/*
 * View callbacks for rebinding a phone: layout switching, a progress dialog, toasts, code
 * countdown.
 */
package com.nortavo.platform.viewinterface.Float;

public interface WMFloatMobileRebindViewInterface {

    /**
     * Closes the screen once the operation completes.
     */
    void finishActivity();

    // 根据手机状态显示布局
    void showLayout(String layoutName);

    // 显示进度框的信息
    void showIngDialog(String msg);

    // 显示绑定手机时成功的提示
    void showDoneMsgToast(String msg);

    // 关闭进度框
    void cancelIningDialog();

    // 显示验证码倒计时
    void showMobileCodeCountDown();


}
