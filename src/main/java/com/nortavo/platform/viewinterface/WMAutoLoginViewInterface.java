/*
 * View callbacks for automatic login: toasts, starting the login, a delayed close, or falling back
 * to the login screen.
 */
package com.nortavo.platform.viewinterface;

public interface WMAutoLoginViewInterface {

    // 显示相应的toast消息
    void showToastMsg(String msg);

    // 开始自动登录操作
    void autoLogin(String userName);

    // 如果成功,设置延时关闭自己
    void finishAutoLogin();

    // 从数据库获取登录信息失败或者请求微信个人信息失败,进入登录界面
    void startLoginView(boolean isShowChooseLogin);



}
