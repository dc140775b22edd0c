/*
 * Compound view for one payment-channel row: an icon, a label and a selection marker, inflated
 * from the layout wm_channel_item with ids looked up by name through WMCPResourceUtil.
 */
package com.nortavo.platform.definedview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.platform.common.WMCPResourceUtil;

public class WMPayButton extends LinearLayout {

	private ImageView selectImageView = null;

	private ImageView mImageView = null;

	private TextView mTextView = null;

	private boolean mIsSelected = false;

	/**
	 * Inflates nothing, so the child views stay null; the setters below need an instance built
	 * through the attribute-set constructor.
	 */
	public WMPayButton(Context context) {
		super(context);
	}

	public WMPayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(WMCPResourceUtil.getLayoutId(context,
				"wm_channel_item"), this);
		selectImageView = (ImageView) this.findViewById(WMCPResourceUtil.getId(
				context, "mb_selected"));
		mImageView = (ImageView) this.findViewById(WMCPResourceUtil.getId(
				context, "wm_money_payway_image"));
		mTextView = (TextView) this.findViewById(WMCPResourceUtil.getId(
				context, "wm_money_payway_text"));
	}
	
	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setText(String strId) {
		mTextView.setText(strId);
	}

	/**
	 * Selection is kept in mIsSelected and shown by the marker's visibility; read it back with
	 * getSelected.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
		if (mIsSelected){
			selectImageView.setVisibility(View.VISIBLE);
		}else{
			selectImageView.setVisibility(View.GONE);
		}
	}

	public boolean getSelected() {
		return mIsSelected;
	}

}
