/*
 * View callbacks for the payment screen: game coin fetch results, exit dialog, red packet button,
 * item selection, ID card binding, and two popups.
 */
package com.nortavo.platform.viewinterface;

import android.view.View;

public interface WMPayViewInterface {
    // 支付失败后RUI消息发出之前执行的动作
    void doSomethingBeforeExitPay();

    // 获取游戏币数失败
    void getGamebFailed(View view);

    /**
     * Success counterpart of getGamebFailed, which also receives the fetched result as a JSON
     * string.
     */
    void getGamebSucc(View view, String jsonGameMoney);

    // 显示退出支付对话框
    void showExitPayDialog();

    // 显示支付成功与退出支付界面提示信息
    void showToastAndFinish(String toastMsg, boolean isShow);

    // 显示或隐藏红包领取按钮
    void showOrHideRedPcaket(boolean isHasRedPcaket, boolean isNeedChoose);

    // 设置选中的item并且记录之前的哪一个选项处于被选中的状态
    void setSelected(int category, int flag);

    // 绑定身份证信息
    void showBindIDCardActivity();

    // 显示POP窗口
    void showPopupWindowNortavo();

    // 显示POP窗口
    void showPopupWindowSFTCard();

}
