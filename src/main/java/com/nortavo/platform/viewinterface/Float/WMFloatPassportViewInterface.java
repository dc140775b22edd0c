/*
 * Declares the same six view callbacks as the phone binding and rebinding interfaces.
 */
package com.nortavo.platform.viewinterface.Float;

public interface WMFloatPassportViewInterface {

    // 完成后关闭
    void finishActivity();

    // 显示布局
    void showLayout(String layoutName);

    // 显示进度框的信息
    void showIngDialog(String msg);

    // 显示操作完成的提示
    void showDoneMsgToast(String msg);

    // 关闭进度框
    void cancelIningDialog();

    // 显示验证码倒计时
    void showMobileCodeCountDown();


}
