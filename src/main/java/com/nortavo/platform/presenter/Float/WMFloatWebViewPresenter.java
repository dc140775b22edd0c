/*
 * Ties the web view float view type to the base presenter, with no members of its own.
 */
package com.nortavo.platform.presenter.Float;

import com.nortavo.platform.presenter.WMBasePresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatWebViewInterface;

public class WMFloatWebViewPresenter extends WMBasePresenter<WMFloatWebViewInterface> {


}
