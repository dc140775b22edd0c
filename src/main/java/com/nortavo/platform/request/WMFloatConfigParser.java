/*
 * Turns a reply into a list of float panel entries. The base parse first fills the shared entity
 * from errno, the message and data. On success, the data.rows array is then mapped row by row into
 * panel models, stored as the entity's object. The listener hears at most once: onFailed if data
 * or rows is missing, otherwise onCompleted, including for replies whose errno is not zero.
 */
package com.nortavo.platform.request;

import com.nortavo.platform.common.WMLog;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMFloatPanelModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMFloatConfigParser extends WMHttpRequestParser {
    
    @Override
    protected void onParse(JSONObject obj) {
        // Must run first: it sets isCompleted, and after a malformed envelope it nulls mListener,
        // which silences every guarded listener call below.
        super.onParse(obj);
        
        // Only errno 0 sets isCompleted; any other errno skips row parsing and hands the entity,
        // with its code and message, straight to onCompleted.
        if (mHttpEntity.isCompleted) {
            WMLog.e("fucking");
            try {
                JSONObject data = obj.getJSONObject("data");
                WMLog.e(data.toString());
                JSONArray list = data.getJSONArray("rows");
                WMLog.e(list.toString());
                ArrayList<WMFloatPanelModel> wmFloatPanelModels = panelModelsFormat(list);
                // Stored before the listener runs so that onCompleted receives the list; an empty
                // list still counts as success.
                mHttpEntity.object = wmFloatPanelModels;
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onFailed(WMError.getRequestParseError());
                }
                // Returns so that the failure is not also followed by onCompleted.
                return;
            }
            // A reply without data.rows has already been reported above as a parse failure.
            if (mListener != null) {
                mListener.onCompleted(mHttpEntity);
            }
        } else {
            // A server-side error still arrives as onCompleted, so callers tell success from
            // failure by isCompleted or code, not by which callback fires.
            if (mListener != null) {
                mListener.onCompleted(mHttpEntity);
            }
        }
    }
    
    /**
     * A null or empty array gives an empty list. A bad row is skipped, and the rows around it are
     * kept.
     */
    private ArrayList<WMFloatPanelModel> panelModelsFormat(JSONArray jsonArray) {
        // Prefixed to each row's activity, so "X" becomes "com.nortavo.platform.activity.X".
        String kind = "com.nortavo.platform.activity.";
        ArrayList<WMFloatPanelModel> list = new ArrayList<WMFloatPanelModel>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    WMFloatPanelModel block = new WMFloatPanelModel();
                    // A row that is not an object throws ClassCastException here, which the catch
                    // below handles like any other row error.
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    // The id is read as text and parsed, so "12" gives 12, while "x" throws
                    // NumberFormatException and drops only this row.
                    block.setId(Integer.valueOf(obj.getString("id")));
                    block.setName(obj.getString("title"));
                    block.setPic(obj.getString("icon"));
                    block.setPath(obj.getString("webUrl"));
                    block.setActivity(kind + obj.getString("activity"));
                    // Unlike id, width, height and hasNew go through getInt, so a number or a
                    // numeric string is accepted and anything else drops the row.
                    block.setWidth(obj.getInt("width"));
                    block.setHeight(obj.getInt("height"));
                    block.setHasNew(obj.getInt("hasNew"));
                    list.add(block);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
