/*
 * View callbacks for a dialog with a progress indicator, toasts, code countdown, and a close
 * button that can be shown or hidden.
 */
package com.nortavo.platform.viewinterface;

public interface WMCertViewInterface {

    // 显示进度框
    void showProgressDialog(String msg);

    // 关闭进度框
    void cancelProgressDialog();

    // 显示消息
    void showMsgToast(String msg);

    // 关闭
    void closeDialog();

    // 显示手机验证码倒计时
    void showMobileCodeCountDown();

    // 显示按钮
    void showClose();

    // 隐藏按钮
    void hideClose();

}
