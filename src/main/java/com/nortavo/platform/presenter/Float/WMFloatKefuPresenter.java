/*
 * Binds a WMFloatKefuViewInterface view through WMBasePresenter; its initData loads nothing and
 * calls no view method.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.presenter.WMBasePresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatKefuViewInterface;

public class WMFloatKefuPresenter extends WMBasePresenter<WMFloatKefuViewInterface> {
    public void initData() {
    }

}
