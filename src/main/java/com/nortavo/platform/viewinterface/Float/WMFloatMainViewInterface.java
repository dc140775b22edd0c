/*
 * View contract for filling the user info and the bottom info block.
 */
package com.nortavo.platform.viewinterface.Float;

public interface WMFloatMainViewInterface {

    // 初始化用户信息
    void initUserInfo();

    // 初始化底部信息
    void initInfoBlock();
}
