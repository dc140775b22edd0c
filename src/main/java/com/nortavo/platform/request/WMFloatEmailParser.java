/*
 * Reads a reply whose data.list holds messages and turns it into a list of email models, set as
 * the shared entity's object. Control follows the base parse, then row mapping only on errno 0,
 * then one listener callback if a listener remains.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMEmail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMFloatEmailParser extends WMHttpRequestParser {

	@Override
	protected void onParse(JSONObject obj) {
		// Runs first so that isCompleted is set, and so that a malformed envelope has already
		// cleared mListener.
		super.onParse(obj);
		
		if (mHttpEntity.isCompleted) {
			WMLog.e("fucking");
			try {
				JSONObject data = obj.getJSONObject("data");
				WMLog.e(data.toString());
				// The array key here is list, not rows; a reply without it ends in onFailed and
				// returns before onCompleted.
				JSONArray list = data.getJSONArray("list");
				WMLog.e(list.toString());
				ArrayList<WMEmail> wmEmails = emialModelsFormat(list);
				// Set before onCompleted so that the listener can read the list from the entity.
				mHttpEntity.object = wmEmails;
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
			// A non-zero errno skips parsing and still ends in onCompleted, carrying the server's
			// code and message.
			if (mListener != null) {
				mListener.onCompleted(mHttpEntity);
			}
		}
	}
	
	/**
	 * Null or empty input gives an empty list. A row with a missing key or a non-numeric id or
	 * has_read is skipped, and the other rows are kept.
	 */
	private ArrayList<WMEmail> emialModelsFormat(JSONArray jsonArray) {
		ArrayList<WMEmail> list = new ArrayList<WMEmail>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
			    	WMEmail block = new WMEmail();
					JSONObject obj = (JSONObject) jsonArray.get(i);
			    	block.setId(Integer.valueOf(obj.getString("id")));
			    	block.setTitle(obj.getString("title"));
			    	block.setContent(obj.getString("content"));
			    	// has_read is parsed from text like id, so "1" gives 1.
			    	block.setHas_read(Integer.valueOf(obj.getString("has_read")));
			    	block.setAdd_time(obj.getString("add_time"));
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
