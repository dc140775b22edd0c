/*
 * Builds two lists of row maps for a top-up screen, and no request is made here. initPayChannel
 * turns the current float user's comma-separated channel ids into payment-method rows, each with
 * keys title, image, key, desc and selected. getData refills data_list with the preset amounts
 * plus one free-input row.
 */
package com.nortavo.platform.presenter.Float;

import android.content.Context;

import com.nortavo.platform.common.WMCPResourceUtil;
import com.nortavo.platform.common.WMDataCenter;
import com.nortavo.platform.pay.center.WMSDKPayCenter;
import com.nortavo.platform.presenter.WMBasePresenter;
import com.nortavo.platform.viewinterface.Float.WMFloatMoneyViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMFloatMoneyPresenter extends WMBasePresenter<WMFloatMoneyViewInterface> {
    /**
     * The last label is matched by exact string in getData to mark the free-input row. Renaming it
     * here without changing that comparison would make it a plain amount.
     */
    public String[] nums = {"10", "20", "50", "100", "200", "500", "1000", "2000", "其他金额"};
    /**
     * It must be assigned before getData runs, because getData clears and refills this same list
     * and does not create it.
     */
    public List<Map<String, Object>> data_list;

    public List<Map<String, Object>> initPayChannel(Context context) {
        // Each comma-separated piece is parsed as an int. "3,8" gives ids 3 and 8, but an empty
        // string or a piece with spaces or letters makes parseInt throw NumberFormatException.
        String[] supports = WMDataCenter.getInstance().foatUser.getMbPayChannel().split(",");
        // The map is used as a set of ids, and the stored value 1 is never read.
        HashMap<Integer, Integer> support = new HashMap<>();
        for (String channelId : supports) {
            support.put(Integer.parseInt(channelId), 1);
        }
        List<Map<String, Object>> list = new ArrayList<>();

        // One WeChat row is built here. Ids 3, 8 and 16 are checked in that order, and each later
        // match replaces the map, so the last match wins: "3,16" gives weixinwap. With no match
        // the map stays empty and no WeChat row is added.
        Map<String, Object> map = new HashMap<>();


        if (support.containsKey(3)) {
            map.put("title", "微信");
            map.put("image", WMCPResourceUtil.getDrawableId(context, "wm_pay_channel_wechat"));
            map.put("key", WMSDKPayCenter.PayChannel.weixin);
            map.put("desc", "");
            map.put("selected", true);
        }

        if (support.containsKey(8)) {
            map = new HashMap<>();
            map.put("title", "微信");
            map.put("image", WMCPResourceUtil.getDrawableId(context, "wm_pay_channel_wechat"));
            map.put("key", WMSDKPayCenter.PayChannel.sftweixin);
            map.put("desc", "");
            map.put("selected", true);
        }

        if (support.containsKey(16)) {
            map = new HashMap<>();
            map.put("title", "微信");
            map.put("image", WMCPResourceUtil.getDrawableId(context, "wm_pay_channel_wechat"));
            map.put("key", WMSDKPayCenter.PayChannel.weixinwap);
            map.put("desc", "");
            map.put("selected", true);
        }


        // The WeChat entry, when one of its ids is listed, goes first and is the only one marked
        // selected.
        if (!map.isEmpty()) {
            list.add(map);
        }
        //支付宝
        map = new HashMap<>();
        // Alipay and online banking rows are always added and never selected. For "5" the list
        // holds only these two rows, and none of them is selected.
        map.put("title", "支付宝");
        map.put("image", WMCPResourceUtil.getDrawableId(context, "wm_pay_channel_alipay"));
        map.put("key", WMSDKPayCenter.PayChannel.alipay);
        map.put("desc", "");
        map.put("selected", false);
        list.add(map);

        //网银
        map = new HashMap<>();
        map.put("title", "网银");
        map.put("image", WMCPResourceUtil.getDrawableId(context, "wm_pay_channel_union"));
        map.put("key", WMSDKPayCenter.PayChannel.unionpay);
        map.put("desc", "");
        map.put("selected", false);
        list.add(map);
        return list;
    }

    /**
     * Gives nine rows in nums order, each with text and an input flag. It returns data_list
     * itself, so callers holding it see the new contents.
     */
    public List<Map<String, Object>> getData() {
        data_list.clear();

        for (int i = 0; i < nums.length; i++) {
            Map<String, Object> map = new HashMap<>();
            if ("其他金额".equals(nums[i])) {
                map.put("text", nums[i]);
                map.put("input", true);
                data_list.add(map);
            } else {
                map.put("text", nums[i]);
                map.put("input", false);
                data_list.add(map);
            }
        }
        return data_list;
    }
}
