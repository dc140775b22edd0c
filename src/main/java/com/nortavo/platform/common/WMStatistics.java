/*
 * Builds a statistics report with the fixed first-level channel "sdk", a second-level channel and
 * a stat key, signs it, and sends it as a GET through WMNullResponeParser. Each doStatistics
 * overload falls back to the instance fields. secretMap adds a client, a time and an MD5 token
 * before sending, and results are only logged.
 */
package com.nortavo.platform.common;

import com.nortavo.platform.listener.WMRequestListener;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.WMNullResponeParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 
* <p>Title: WMStatistics.java</p>
* <p>Description: 统计上报，带一级渠道、二级渠道及统计类型，签名后提交
* </p>
*/
public class WMStatistics {
	private String channel = "sdk"; // 一级渠道
	private String channel2;  //二级渠道
	private String stat_key;  // 统计类型
	
	/**
	 * 注意：
	 * 一级渠道固定为 sdk
	 * 二级渠道在构造时传递，统计类型在进行注册等动作时传递
	 * @param channel2
	 */
	
	public WMStatistics(String channel2) {
		super();
		this.channel2 = channel2;
		// channel2 must not be null here, since toString is called on it.
		WMLog.e("WMStatistics:"+channel2.toString());
	}

	public WMStatistics(String channel2, String stat_key) {
		super();
		this.channel2 = channel2;
		this.stat_key = stat_key;
	}

	public void setChannel2(String channel2) {
		this.channel2 = channel2;
	}

	public void setStat_key(String stat_key) {
		this.stat_key = stat_key;
	}

	
	/**
	 * 指定渠道和统计类型
	 * @param channel2
	 * @param stat_key
	 */
	public void doStatistics(String channel2, String stat_key){
		WMNullResponeParser parser = new WMNullResponeParser();

		Map<String, String> map = new HashMap<String, String>();
		map.put("channel1", channel);
		map.put("channel2", channel2);
		map.put("stat_key", stat_key);
		
		WMLog.e("doStatistics_map:"+map.toString());

		// secretMap adds its keys to this same map, so the map that is sent carries eight keys.
		parser.get(WMConsts.STATISTICS_URL, secretMap(map), false, new WMRequestListener() {
			
			@Override
			public void onCompleted(WMHttpEntity httpEntity) {
				if (httpEntity.isCompleted) {
					WMLog.e("doStatistics isCompleted:"+httpEntity.message);
				}else{
					WMLog.e("doStatistics no isCompleted:"+httpEntity.message);
				}
			}
			
			@Override
			public void onFailed(WMError error) {
				WMLog.e("doStatistics:"+error.toString());
			}
		});
	}
	
	/**
	 * 指定统计类型
	 * @param stat_key
	 */
	public void doStatistics(String stat_key){
		doStatistics(this.channel2, stat_key);
	}
	
	/**
	 * 默认统计类型
	 */
	public void doStatistics(){		
		// stat_key stays null unless the two-argument constructor or setStat_key set it.
		doStatistics(this.stat_key);
	}
	
	/**
	 * 提交数据前进行签名处理
	 * @param map
	 */
	private Map<String, String> secretMap(Map<String, String> map) {
		map.put("appClient", "Android");
		// Seconds since the epoch, cast to int.
		map.put("appTime", (int) (System.currentTimeMillis() / 1000) + "");
		Object arr[] = map.keySet().toArray();
		// Sorting makes the signed string independent of HashMap order, e.g.
		// "appClient=Android&appTime=…&channel1=sdk&…&", which keeps its trailing ampersand.
		Arrays.sort(arr);

		String md5String = "";
		for (Object key : arr) {
			md5String += key + "=" + map.get(key) + "&";
		}
		// appToken is added after the loop, so it is not part of its own hash.
		map.put("appToken", WMUtils.getMD5(md5String + "t4a"));
		WMLog.e("doStatistics+map:"+map.toString());
		return map;
	}
}
