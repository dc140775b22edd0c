/*
 * Customer-service floating panel. It picks the landscape or portrait layout before the base
 * inflates it, then fills text views with the contact details and tips held by WMDataCenter's
 * foatUser. Tapping the message entry only opens a notice dialog whose button dismisses it.
 */
package com.nortavo.platform.activity.Float;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.presenter.Float.WMFloatKefuPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatKefuViewInterface;

public class WMFloatKeFuActivity extends WMFloatBaseActivity<WMFloatKefuViewInterface,WMFloatKefuPresenter> implements WMFloatKefuViewInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = "wm_activity_float_kefu";
		// Only Portrait switches to the portrait layout; any other direction keeps the default,
		// and the chosen name also becomes the base's statistics key.
		if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Portrait) {
			layoutId = "wm_activity_float_kefu_portrait";
		}
		super.onCreate(savedInstanceState);
		setTitle("客服");
		initView();
    }

	@Override
	protected WMFloatKefuPresenter newPersenter() {
		return new WMFloatKefuPresenter();
	}

	// 初始化View
	private void initView() {
		// Text
		TextView telView = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_kefu_tel"));
		TextView qqView = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_kefu_qq"));
		TextView wechatView = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_kefu_wechat"));
		TextView messageView = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_kefu_message"));
		TextView tips1View = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_kefu_content1"));
		TextView tips2View = (TextView) findViewById(WMCPResourceUtil.getId(this, "wm_kefu_content2"));

		// The values are read from the shared data center, so foatUser must be filled before this
		// screen opens.
		String tel = WMDataCenter.getInstance().foatUser.getKefuMobile();
		String qq = WMDataCenter.getInstance().foatUser.getKefuQQ();
		String wechat = WMDataCenter.getInstance().foatUser.getKefuWechat();
		String tips1 = WMDataCenter.getInstance().foatUser.getTips1();
		String tips2 = WMDataCenter.getInstance().foatUser.getTips2();

		telView.setText(tel);
		qqView.setText(qq);
		wechatView.setText(wechat);
		tips1View.setText(tips1);
		tips2View.setText(tips2);

		// The message entry shows a notice that the feature is still being built, with a button
		// that only closes the dialog.
		messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				WMUtils.doShowDialog(WMFloatKeFuActivity.this, "提示", "建设中，近期开放！", listener);
			}
		});

	}
}
