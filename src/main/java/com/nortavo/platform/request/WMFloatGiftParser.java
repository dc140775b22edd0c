/*
 * Reads a reply whose data.rows holds gifts and turns it into a list of gift models, set as the
 * shared entity's object. After the base parse, rows are mapped only on errno 0. A missing data or
 * rows gives onFailed, and every other path gives onCompleted.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMGift;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMFloatGiftParser extends WMHttpRequestParser {

	@Override
	protected void onParse(JSONObject obj) {
		// Must come first, because it decides isCompleted and may null mListener on a malformed
		// envelope.
		super.onParse(obj);
		
		if (mHttpEntity.isCompleted) {
			WMLog.e("fucking");
			try {
				JSONObject data = obj.getJSONObject("data");
				WMLog.e(data.toString());
				// A reply without rows throws here, so the catch reports onFailed and returns.
				JSONArray list = data.getJSONArray("rows");
				WMLog.e(list.toString());
				ArrayList<WMGift> wmGifts = giftModelsFormat(list);
				mHttpEntity.object = wmGifts;
			} catch (JSONException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onFailed(WMError.getRequestParseError());
				}
				return;
			}
			if (mListener != null) {
				mListener.onCompleted(mHttpEntity);
			}
		} else {
			// A non-zero errno gets no gift list but still completes.
			if (mListener != null) {
				mListener.onCompleted(mHttpEntity);
			}
		}
	}
	
	/**
	 * Null or empty input gives an empty list. A bad row is skipped, and the other rows are
	 * returned.
	 */
	private ArrayList<WMGift> giftModelsFormat(JSONArray jsonArray) {   
		ArrayList<WMGift> list = new ArrayList<WMGift>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					WMGift block = new WMGift();
					JSONObject obj = (JSONObject) jsonArray.get(i);
					// The id arrives as text and is parsed, so "7" gives 7; a non-numeric id drops
					// only this row, through the catch below.
					block.setId(Integer.valueOf(obj.getString("id")));
					block.setTitle(obj.getString("title"));
					block.setContent(obj.getString("content"));
					block.setUseMethod(obj.getString("descr"));
					WMLog.e(block.toString());
					list.add(block);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

}
