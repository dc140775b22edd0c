/*
 * Gift center floating panel. onCreate sets the gift layout before the base inflates it, then asks
 * the presenter to load data. The presenter answers through the view interface: initGiftListView
 * posts message 1 to a handler, which builds a ListAdapter over the presenter's gift list and
 * attaches it to the ListView, while the dialog and toast callbacks wrap WMUtils. Each row's
 * button records a statistic and asks the presenter for that gift's card, and
 * showDoneConfireDialog shows the card number and copies it to the clipboard when its button is
 * pressed.
 */
package com.nortavo.platform.activity.Float;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavo.platform.api.WMPlatform;
import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.model.WMGift;
import com.nortavo.platform.presenter.Float.WMFloatGiftPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatGiftViewInterface;

import java.util.List;

public class WMFloatGiftActivity extends WMFloatBaseActivity<WMFloatGiftViewInterface,WMFloatGiftPresenter> implements WMFloatGiftViewInterface {

	private ListView listView;
	private ListAdapter mAdapter;

	@Override
	protected WMFloatGiftPresenter newPersenter() {
		return new WMFloatGiftPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which inflates the layout and keys statistics by this
		// name.
		layoutId = "wm_activity_float_gift";
		super.onCreate(savedInstanceState);
		setTitle("礼包中心");
		listView = (ListView)findViewById(WMCPResourceUtil.getId(this, "wm_gift_list"));
		// Runs after listView is found, because the list callback later sets the adapter on it.
		mPersenter.initData();
	}

	@Override
	public void initGiftListView(){
		// Goes through the handler so the adapter is built on the thread that created the handler,
		// the one constructing the activity, even if the presenter calls from another thread.
		WMFloatGiftActivity.this.handler.sendEmptyMessage(1);
	}

	@Override
	public void showIngDialog(String msg){
		WMUtils.doShowProgressDialog(this,msg);
	}

	@Override
	public void cancelIngDialog(){
		WMUtils.doCancelProgressDialog(this);
	}

	@Override
	public void showDoneMsgToast(String msg){
		WMUtils.doShowToast(msg);
	}

	@Override
	public void showDoneConfireDialog(final String msg){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {
				WMLog.d("which="+which);
				//复制到粘贴板
				ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				// msg is the card text shown in the dialog, so pressing its button copies exactly
				// what the user saw.
				cm.setText(msg);
				showDoneMsgToast("复制成功");
				dialog.dismiss();
			}
		};
		WMUtils.doShowDialog(this,"礼包卡号", msg,listener);
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					// A fresh adapter wraps the presenter's current list on every message, so
					// repeated loads replace the old adapter.
					mAdapter = new ListAdapter(WMFloatGiftActivity.this, mPersenter.getWmGiftList());
					listView.setAdapter(mAdapter);
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	// 适配器 自定义
	public class ListAdapter extends BaseAdapter {

		private List<WMGift> data;
		private Context context;

		public ListAdapter(Context context, List<WMGift> data) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public WMGift getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// Only Landscape uses the wide row layout; portrait and any other value get the
			// portrait row.
			if (WMDataCenter.getInstance().mDirection == WMPlatform.WMPlatformDirection.Landscape) {
				view = LayoutInflater.from(context).inflate(WMCPResourceUtil.getLayoutId(context,"wm_gift_item"), null);
			} else {
				view = LayoutInflater.from(context).inflate(WMCPResourceUtil.getLayoutId(context, "wm_gift_item_portrait"), null);
			}

			// Row height is a quarter of the list's height minus 2 px, so about four rows fill the
			// list; for example, an 802 px list gives 198 px rows.
			view.setLayoutParams(new AbsListView.LayoutParams(WMFloatGiftActivity.this.listView.getWidth(), WMFloatGiftActivity.this.listView.getHeight()/4 - 2));

			TextView titleTextView = (TextView) view.findViewById(WMCPResourceUtil.getId(context,"wm_gift_title"));
			TextView contentTextView = (TextView) view.findViewById(WMCPResourceUtil.getId(context,"wm_gift_content"));
			Button btn = (Button)view.findViewById(WMCPResourceUtil.getId(context,"wm_gift_get"));
			// Declared final so the click listener below captures this row's gift and sends its
			// id.
			final WMGift gift = getItem(position);
			String title = gift.getTitle();
			String content = gift.getContent();
			titleTextView.setText(title);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					wmStatistics.doStatistics("gift_get_click");
					int id = gift.getId();
					mPersenter.getCard(id);
				}
			});
			contentTextView.setText(content);

			return view;
		}

	}
}
