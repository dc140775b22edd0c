/*
 * Base for the floating panel screens. onCreate inflates the layout named by layoutId, wires the
 * title-bar back button to onLeftBtnClick and logs a view statistic under the same name. Once the
 * window is attached, the panel is resized to a fraction of the display that depends on
 * orientation. Subclasses must assign layoutId before calling super.onCreate, because onCreate
 * reads it.
 */
package com.nortavo.platform.activity.Float;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavo.platform.activity.WMBaseActivity;
import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMStatistics;
import com.nortavo.platform.presenter.WMBasePresenter;

abstract class WMFloatBaseActivity<V, T extends WMBasePresenter<V>> extends WMBaseActivity<V, T> {

    /**
     * Layout resource name resolved at runtime; the same string is the statistics key, so one
     * value names both the screen's layout and its events.
     */
    protected String layoutId = "wm_activity_float_kefu";
    protected ImageView actionBarleftBtn;
    protected TextView actionBarTitleTextView;
    protected WMStatistics wmStatistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId turns the name into a resource id at runtime, so layoutId must name a layout
        // that exists in the package.
        setContentView(WMCPResourceUtil.getLayoutId(this, layoutId) );
        // Every layout used by a subclass needs views with these two ids, because they are looked
        // up and used without checks.
        actionBarleftBtn = (ImageView) findViewById(WMCPResourceUtil.getId(this, "wm_title_back"));
        actionBarTitleTextView = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_title_name"));
        actionBarleftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftBtnClick();
            }
        });
        // Created after inflation with the same key; subclasses reuse it to record click events
        // such as gift pickup.
        wmStatistics = new WMStatistics(layoutId);
        wmStatistics.doStatistics("activity_view");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sizing runs each time the window attaches, which happens after onCreate has set the
        // content.
        initPanelWidthAndHeight();
    }

    /**隐藏返回按钮*/
    protected void hideBackBtn(){
        this.hideLeftBtn();
    }

    /**隐藏返回按钮*/
    protected void hideLeftBtn(){
        // INVISIBLE rather than GONE keeps the button's space in the title bar layout.
        actionBarleftBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Overload for plain strings; the int version below takes a string resource id.
     */
    protected void setTitle(String titleString){
        actionBarTitleTextView.setText(titleString);
    }

    @Override
    public void setTitle(int titleId) {
        actionBarTitleTextView.setText(titleId);
    }

    /**
     * left 按钮
     */
    protected void onLeftBtnClick() {
        // By default the back button only closes the panel; subclasses override this to change it.
        finish();
    }

    protected void initPanelWidthAndHeight(){
        // 设定大小
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Portrait gets 90% of the width and 85% of the height, and any other direction gets 80%
        // of each; for example, a 1080x1920 portrait display gives 972x1632, truncated by the int
        // cast.
        if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait) {
            lp.height = (int) (display.getHeight() * 0.85);
            lp.width = (int) (display.getWidth() * 0.9);
        }
        else{
            lp.height = (int) (display.getHeight() * 0.8);
            lp.width = (int) (display.getWidth() * 0.8);
        }

        lp.alpha = 1.0f;
        // Zero dim leaves whatever is behind the panel undarkened, and an alpha of 1 keeps the
        // panel opaque.
        lp.dimAmount = 0.0f;

        // The edited attributes only take effect once they are written back to the window here.
        getWindow().setAttributes(lp);
    }
}
