/*
 * View contract with one callback that fills the email list view.
 */
package com.nortavo.platform.viewinterface.Float;

public interface WMFloatEmailViewInterface {

    // 初始化界面的ListView的数据
    void initEmailListView();
}
