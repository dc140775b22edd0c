/*
 * View contract for the login screen: layout choice, auto-login option, progress dialog, toasts,
 * code countdown, and a history-account popup whose selection fills the account and password
 * fields.
 */
package com.nortavo.platform.viewinterface;

import com.nortavo.platform.model.WMDBUser;

import java.util.HashMap;
import java.util.List;

public interface WMLoginViewInterface {

    // 初始化显示和点击事件
    void initShowAndClickEvent(boolean isHasEmailOrPhone, WMDBUser wmdbUser);

    // 自动选择显示手机还是文字布局
    void autoSelectLayout(String layoutName);

    // 初始化显示是否自动登录
    void initSelectAutoLogin(boolean isautoSelect);

    // 选择完成,或者登录完成(自动登录成功)
    void finishLogin();

    // 显示登录提示框
    void showLoginingDialog(String msg);

    // 关闭登录提示框;
    void cancelLoginingDialog();

    // 显示登录成功提示toast信息
    void showLoginMsgToast(String msg);

    // 保存信息到本地，并且开启自动登录
    void showSaveRegInfoDialag(String msg);

    /**
     * Takes a message string, unlike the countdown callbacks in the other view interfaces, which
     * take none.
     */
    void showMobileCodeCountDown(String msg);

    // 显示历史账号列表浮动窗口
    void showHistoryLoginAccountPop(List<HashMap<String,Object>> listData, boolean isEmailAccount);

    // 设置选择历史登录信息后的账号和密码
    void setHistoryAccountToEdit(String historyUserName, String historyPassword, boolean isEmail);


}
