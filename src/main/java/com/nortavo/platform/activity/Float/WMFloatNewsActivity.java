/*
 * News screen of the floating menu; it only supplies a WMFloatNewsPresenter to WMFloatBaseActivity
 * and adds no behaviour of its own.
 */
package com.nortavo.platform.activity.Float;

import com.nortavo.platform.presenter.Float.WMFloatNewsPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatNewsViewInterface;

public class WMFloatNewsActivity extends WMFloatBaseActivity<WMFloatNewsViewInterface, WMFloatNewsPresenter> implements WMFloatNewsViewInterface {


    @Override
    protected WMFloatNewsPresenter newPersenter() {
        return new WMFloatNewsPresenter();
    }


}
