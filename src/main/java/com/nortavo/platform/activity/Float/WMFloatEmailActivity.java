/*
 * Shows the user's mails in a list. A tap opens a mail in a dialog and marks it read, and each
 * row's button deletes its mail. The presenter owns the mail list: initData loads it and calls
 * initEmailListView back, which goes through handler to build the adapter around that list. Reads
 * and deletes pass the mail's id and list position to the presenter through setters, then call
 * readEmail or removeEmail, which take no arguments.
 */
package com.nortavo.platform.activity.Float;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMUtils;
import com.nortavo.platform.model.WMEmail;
import com.nortavo.platform.presenter.Float.WMFloatEmailPresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatEmailViewInterface;

import java.util.List;

/**
 * Mailbox panel: lists the user's mails, shows one and marks it read on a tap, deletes one with
 * its button.
 */
public class WMFloatEmailActivity extends WMFloatBaseActivity<WMFloatEmailViewInterface, WMFloatEmailPresenter> implements WMFloatEmailViewInterface {

	private ListView listView;
	private ListAdapter mAdapter;

	@Override
	protected WMFloatEmailPresenter newPersenter() {
		return new WMFloatEmailPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = "wm_activity_float_email";
		super.onCreate(savedInstanceState);
		setTitle("邮箱");
		listView = (ListView) findViewById(WMCPResourceUtil.getId(this, "wm_email_list"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The mail is set to read (has_read 1) and the list is redrawn right away, without
				// waiting for readEmail, so the unread tag is gone as the dialog opens.
				WMEmail email = mAdapter.getItem(position);
				wmStatistics.doStatistics("email_read_click");
				// readEmail takes no arguments, so both setters must run before it.
				mPersenter.setEmailId(email.getId());
				mPersenter.setEmailPos(position);
				mPersenter.readEmail();
				email.setHas_read(1);
				mAdapter.notifyDataSetChanged();
				WMUtils.doShowDialog(WMFloatEmailActivity.this, email.getTitle(), email.getContent(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		});
		// Nothing is listed until the presenter calls initEmailListView.
		mPersenter.initData();
	}

	@Override
	public void initEmailListView() {
		// Posting message 1 builds the adapter on the thread whose looper handler was created on,
		// whichever thread the presenter calls from.
		handler.sendEmptyMessage(1);
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				// The adapter keeps the presenter's list itself, not a copy, so later changes to
				// that list show after notifyDataSetChanged.
				mAdapter = new ListAdapter(WMFloatEmailActivity.this, mPersenter.getWmEmailList());
				listView.setAdapter(mAdapter);
			}
			return false;
		}
	});

	public class ListAdapter extends BaseAdapter {

		private List<WMEmail> data;
		private Context context;

		public ListAdapter(Context context, List<WMEmail> data) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public WMEmail getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is never reused: each row is inflated anew, so no text or listener
			// carries over between positions.
			View view = LayoutInflater.from(context).inflate(WMCPResourceUtil.getLayoutId(context, "wm_email_item"), null);
			TextView titleTextView = (TextView) view.findViewById(WMCPResourceUtil.getId(context, "wm_email_title"));
			TextView timeTextView = (TextView) view.findViewById(WMCPResourceUtil.getId(context, "wm_email_time"));
			Button deleteBtn = (Button) view.findViewById(WMCPResourceUtil.getId(context, "wm_email_delete"));
			final WMEmail email = getItem(position);
			// Unread mails are marked before their title.
			titleTextView.setText((email.getHas_read() == 0 ? "[未读] " : "") + email.getTitle());
			timeTextView.setText(email.getAdd_time());
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wmStatistics.doStatistics("email_delete_click");
					mPersenter.setEmailId(email.getId());
					mPersenter.setEmailPos(position);
					// removeEmail uses the id and position set just above; the redraw then reads
					// the same list the presenter holds.
					mPersenter.removeEmail();
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}
}
