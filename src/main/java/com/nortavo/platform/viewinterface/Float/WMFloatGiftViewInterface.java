/*
 * View callbacks for the gift list, a progress dialog, and completion messages shown as toast or
 * dialog.
 */
package com.nortavo.platform.viewinterface.Float;

public interface WMFloatGiftViewInterface {

    void initGiftListView();

    // 显示Gift的对话框
    void showIngDialog(String msg);

    // 关闭Gift的对话框
    void cancelIngDialog();

    // 显示Gift查询完成消息
    void showDoneMsgToast(String msg);

    /**
     * Dialog form of the completion message, beside the toast in showDoneMsgToast.
     */
    void showDoneConfireDialog(String msg);
}
