/*
 * View callbacks for phone binding: layout switching, a progress dialog, toasts, code countdown
 * and finishing.
 */
package com.nortavo.platform.viewinterface.Float;

public interface WMFloatMobileBindViewInterface {

    // 完成后关闭
    void finishActivity();

    // 显示布局
    void showLayout(String layoutName);

    // 显示进度框的信息
    void showIngDialog(String msg);

    // 显示绑定手机时成功的提示
    void showDoneMsgToast(String msg);
    /**
     * Dismisses the progress dialog that showIngDialog opened.
     */
    void cancelIningDialog();
    void showMobileCodeCountDown();
}
