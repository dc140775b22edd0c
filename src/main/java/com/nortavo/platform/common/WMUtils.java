/*
 * Gathers static helpers used across the SDK: query-string parsing and building, input format
 * checks, MD5 and token generation, main-thread posting, dialogs and toasts, device and app info,
 * screenshots and service checks. The UI helpers post their work to the main looper through
 * doRunnableOnMainLooper, which drops the work when the context is null. One progress dialog is
 * kept in a static field. doShowProgressDialog cancels any previous dialog before posting the new
 * one, so the dismissal runs first on the main queue. Several helpers read the shared context,
 * user or secret key from WMDataCenter.
 */
package com.nortavo.platform.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * <p>Title: WMUtils.java</p> 
 * <p>Description: 工具类 </p>
 */
public class WMUtils {

	/**
	 * Holds at most one progress dialog at a time; it is created and cleared only inside runnables
	 * posted to the main looper.
	 */
	private static AlertDialog mProgressDialog = null;

	/**
	 * 把键值对字符串转换成map对象，参数设置是否要对键值解码
	 * <p>
	 *  	string格式为：key=value&amp;key=value&amp;key=value
	 * </p> 
	 */
	public static HashMap<String, String> parsStringToMap(String data, boolean isDecode) {
		// Stays null when data is null or empty, so callers get null rather than an empty map in
		// that case.
		HashMap<String, String> map = null;
		if (data != null && data.length() > 0) {
			map = new HashMap<String, String>();
			try {
				String[] keyValues = data.split("&");
				for (String string : keyValues) {
					// Limit 2 splits only at the first '=', so "a=x=y" gives key a and value
					// "x=y". A pair with no '=', such as "b", becomes key b with an empty value. A
					// repeated key keeps its last value.
					String[] str = string.split("=", 2);
					if (str.length == 1) {
						String key = str[0];
						map.put(key, "");
					} else if (str.length == 2) {
						String key = str[0];
						String value = str[1];
						if (isNullOrEmpty(value)) {
							value = "";
						} else if (isDecode) {// 需要解码
							// Uri.decode turns percent escapes back into characters; empty values
							// skip decoding.
							value = Uri.decode(value);
						}
						map.put(key, value);
					} else {
						map.put(string, "");
					}
				}
				return map;
			} catch (Exception ex) {
				// On failure the partly filled map is cleared, so the caller gets an empty map,
				// not a partial one.
				WMLog.e("parsStringToMap异常，error=" + ex.getMessage());
				if (map != null) {
					map.clear();
				}
				return map;
			}
		}
		return map;
	}

	/**
	 * 把map对象转换成键值字符串<p> string格式为：key=value&amp;key=value&amp;key=value
	 * </p>
	 * 	注意：跟上面的方法相对应 ,值是否编码由参数决定
	 */
	public static String mapToParsString(Map<String, String> map, boolean isEncode) {
		String string = null;
		// A null or empty map yields null, not an empty string.
		if (map != null && !map.isEmpty()) {
			int i = 0;
			string = "";
			// Pairs follow the map's own iteration order, so a HashMap gives no fixed order.
			for (String key : map.keySet()) {
				string += key
						+ "="
						+ (isEncode ? Uri.encode(map.get(key))
								: map.get(key));// 编码
				// The counter i leaves out the separator after the last pair, e.g. {a=1, b=2}
				// gives "a=1&b=2" or "b=2&a=1".
				if (i == map.size() - 1) {
				} else {
					string += "&";
				}
				i++;
			}
		}
		return string;
	}

	/**
	 * 检测字符串是否为空
	 * @param str
	 * @return
	 */
	public static boolean isNullOrEmpty(String str) {
		// True for null or a zero-length string; whitespace counts as content.
		if (str == null || str.length() <= 0 || str.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 检测手机号码格式
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// 以1开头的11位数字
		String telRegex = "[1]\\d{10}";

		// matches needs the whole string to fit, so exactly 11 digits with a leading 1. The null
		// check runs first so matches is never called on null.
		return !isNullOrEmpty(mobiles) && mobiles.matches(telRegex);
	}

	/**
	 * 检测真实姓名格式
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isName(String name) {
		/**
		 * \u4E00-\u9FA5 是汉字 限制汉字二到五个 [\\u4E00-\\u9FA5]{2,5}
		 * (?:·[\\u4E00-\\u9FA5]{2,5})* ，意思是说后续有·接汉字的可以重复0到多次
		 */
		String nameRegex = "[\\u4E00-\\u9FA5]{2,5}(?:·[\\u4E00-\\u9FA5]{2,5})*";
		// Needs a non-null name. Accepts 2 to 5 characters in the range U+4E00 to U+9FA5,
		// optionally followed by more such groups, each led by a middle dot.
		return name.matches(nameRegex);
	}

	/**
	 * 检测身份证号码格式
	 * 
	 * @param idcard
	 * @return
	 */
	public static boolean isIDCard(String idcard) {
		return WMIDCardValidator.isValidatedAllIdcard(idcard);
	}
	
	/**
	 * 验证用户名格式
	 * @param username
	 * @return
	 */
	public static boolean isUserName(String username){
		/**
		 * 允许使用空格，字母，数字，下划线
		 */
		String userRegex = "[ a-zA-Z\\d_]{4,20}";
		// Needs a non-null username: 4 to 20 characters of space, letters, digits or underscore.
		return username.matches(userRegex);
	}
	
	/**
	 * 验证密码格式
	 * 	字母，数字，下划线
	 * @param password
	 * @return
	 */
	public static boolean isPassword(String password){
		// Like isUserName but without the space, and with a length of 6 to 20; needs a non-null
		// password.
		String passwordRegex = "[a-zA-Z\\d_]{6,20}";
		return password.matches(passwordRegex);
	}

	/**
	 * 在主线程中执行代码
	 * @param context
	 * @param r
	 */
	public static void doRunnableOnMainLooper(final Context context, final Runnable r) {
		// With a null context the runnable is logged and dropped, never run.
		if (context == null) {
			WMLog.e("初始化Context为空");
			return;
		}

		Handler h = new Handler(context.getMainLooper());
		// post always queues the runnable, so it runs later even when the caller is already on the
		// main thread.
		h.post(r);
	}

	/**
	 * 描述：获取md5
	 * 			<br/>
	 * @param key
	 */
	public static final String getMD5(String key) {
		String cipherText = "";
		byte[] unencodedPassword = key.getBytes();

		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			// If MD5 is unavailable, the input string is returned unchanged instead of a hash.
			return key;
		}

		md.reset();

		// getBytes uses the platform default charset, so non-ASCII keys hash according to it.
		md.update(unencodedPassword);

		byte[] encodedPassword = md.digest();

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < encodedPassword.length; i++) {
			// Each byte becomes two lowercase hex digits, and values below 0x10 get a leading
			// zero, so 0x0a gives "0a" and the digest is always 32 characters.
			if ((encodedPassword[i] & 0xff) < 0x10) {
				buf.append("0");
			}

			buf.append(Long.toString(encodedPassword[i] & 0xff, 16));
		}

		cipherText = buf.toString();

		return cipherText;
	}

	/**
	 * 显示TOAST
	 * @param msg
	 */
	public static void doShowToast(final String msg) {
		// Uses the shared context from WMDataCenter; if it is null, the toast is not shown.
		final Context context = WMDataCenter.getInstance().mContext;
		WMUtils.doRunnableOnMainLooper(context, new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * 确认框
	 * @param context
	 * @param title
	 * @param msg
	 * @param okText
	 * @param l
	 */
	public static void doShowConfirmDialog(final Context context, final String title, final String msg, final String okText, final DialogInterface.OnClickListener l) {
		WMUtils.doRunnableOnMainLooper(context, new Runnable() {
			@Override
			public void run() {
				// The layout, ids and style are looked up by name at run time through
				// WMCPResourceUtil, so these names must exist in the app's resources.
				View v = LayoutInflater.from(context).inflate(WMCPResourceUtil.getLayoutId(context, "wm_dialog_comfirm"), null);

				TextView tle = (TextView) v.findViewById(WMCPResourceUtil.getId(context, "dialog_title"));
				TextView message = (TextView) v.findViewById(WMCPResourceUtil.getId(context, "dialog_msg"));
				Button ok = (Button) v.findViewById(WMCPResourceUtil.getId(context, "dialog_ok"));
				Button cancel = (Button) v.findViewById(WMCPResourceUtil.getId(context, "dialog_cancel"));
				tle.setText(title);
				message.setText(msg);
				ok.setText(okText);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(context, WMCPResourceUtil.getStyleId(context, "WMAlertDialogStyle")));
				builder.setView(v);
				// Not cancelable, so a back press does not close it; only the listener can end the
				// dialog.
				builder.setCancelable(false);
				final AlertDialog dialog = builder.create();

				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Neither button dismisses the dialog itself; l receives the dialog and
						// must dismiss it.
						l.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel reports 1, which differs from BUTTON_POSITIVE (-1), so the
						// listener can tell the two buttons apart.
						l.onClick(dialog, 1);
					}
				});

				try {
					// show can throw, for example when the context's window is gone; the error is
					// uploaded instead of crashing.
					dialog.show();
				} catch (Exception ex) {
					WMExceptionUtil.uploadLog(ex);
				}

			}
		});
	}

	/**
	 * 普通模式Dialog
	 * @param context
	 * @param msg
	 * @param l
	 */
	public static void doShowDialog(final Context context, final String msg, final DialogInterface.OnClickListener l) {
		WMUtils.doRunnableOnMainLooper(context, new Runnable() {
			@Override
			public void run() {
				View v = LayoutInflater.from(context).inflate(WMCPResourceUtil.getLayoutId(context, "wm_dialog_alert"), null);

				TextView title = (TextView) v.findViewById(WMCPResourceUtil.getId(context, "dialog_title"));
				TextView message = (TextView) v.findViewById(WMCPResourceUtil.getId(context, "dialog_msg"));
				Button button = (Button) v.findViewById(WMCPResourceUtil.getId(context, "dialog_btn"));
				// This overload always shows a fixed title; the other overload takes the title as
				// a parameter.
				title.setText("提示");
				message.setText(msg);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(context, WMCPResourceUtil.getStyleId(context, "WMAlertDialogStyle")));
				builder.setView(v);
				builder.setCancelable(false);
				final AlertDialog dialog = builder.create();

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The single button reports 1 and leaves dismissal to l.
						l.onClick(dialog, 1);
					}
				});

				try {
					dialog.show();
				} catch (Exception ex) {
					WMExceptionUtil.uploadLog(ex);
				}

			}
		});

	}

	/**
	 * 普通模式Dialog
	 * @param context
	 * @param title
	 * @param msg
	 * @param l
	 */
	public static void doShowDialog(final Context context, final String title, final String msg, final DialogInterface.OnClickListener l) {
		WMUtils.doRunnableOnMainLooper(context, new Runnable() {
			@Override
			public void run() {
				View v = LayoutInflater.from(context).inflate(WMCPResourceUtil.getLayoutId(context, "wm_dialog_alert"), null);

				TextView tle = (TextView) v.findViewById(WMCPResourceUtil.getId(context, "dialog_title"));
				TextView message = (TextView) v.findViewById(WMCPResourceUtil.getId(context, "dialog_msg"));
				Button ok = (Button) v.findViewById(WMCPResourceUtil.getId(context, "dialog_btn"));
				tle.setText(title);
				message.setText(msg);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(context, WMCPResourceUtil.getStyleId(context, "WMAlertDialogStyle")));
				builder.setView(v);
				builder.setCancelable(false);
				final AlertDialog dialog = builder.create();
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// As in the other overload, the button reports 1 and l must dismiss the
						// dialog.
						l.onClick(dialog, 1);
					}
				});
				try {
					dialog.show();
				} catch (Exception ex) {
					WMExceptionUtil.uploadLog(ex);
				}
			}
		});
	}

	/**
	 * 显示遮罩层
	 * @param context
	 * @param Title
	 * @param msg
	 */
	public static void doShowProgressDialog(final Context context, final String Title, final String msg) {

		// The cancel and this show are both posted to the main looper in order, so the old dialog
		// is dismissed before the new one replaces mProgressDialog.
		doCancelProgressDialog(context);
		WMUtils.doRunnableOnMainLooper(context, new Runnable() {
			@Override
			public void run() {
				View v = LayoutInflater.from(context).inflate(WMCPResourceUtil.getLayoutId(context, "wm_dialog_progress"), null);

				TextView message = (TextView) v.findViewById(WMCPResourceUtil.getId(context, "dialog_msg"));
				message.setText(msg);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(context, WMCPResourceUtil.getStyleId(context, "WMAlertDialogStyle")));
				builder.setView(v);
				builder.setCancelable(false);
				// Storing the dialog here is what lets doCancelProgressDialog find and dismiss it
				// later.
				mProgressDialog = builder.create();
				try {
					mProgressDialog.show();
				} catch (Exception ex) {
					WMExceptionUtil.uploadLog(ex);
				}
			}
		});
	}

	/**
	 * 显示遮罩层
	 * @param msg
	 */
	public static void doShowProgressDialog(final Context context, final String msg) {
		doShowProgressDialog(context, null, msg);
	}

	/**
	 * 取消遮罩层
	 */
	public static void doCancelProgressDialog(final Context context) {

		// The outer check only avoids posting when nothing is shown. The inner check repeats it
		// because the field may change before the runnable runs.
		if (WMUtils.mProgressDialog != null) {
			WMUtils.doRunnableOnMainLooper(context, new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						if (context != null) {
							// context must be an Activity or null, else the cast throws. A
							// finishing Activity skips dismiss, but the field is still cleared.
							if (!((Activity) context).isFinishing()) {
								mProgressDialog.dismiss();
							}
						}
						mProgressDialog = null;
					}
				}
			});
		}

	}

	/**
	 * 获取自动生产的用户名：wm + 时间戳后7位 + 两位随机数
	 * @return
	 */
	public static String getAutoCreateUserName() {
		String timestampStr = String.valueOf(System.currentTimeMillis());
		// Keeps the last 7 digits of the millisecond time, e.g. ...8123456 gives "8123456".
		timestampStr = timestampStr.substring((timestampStr.length() - 7), timestampStr.length());
		Random rm = new Random();
		// nextInt(90)+10 gives 10 to 99, always two digits, so a name like "wm" + "8123456" + "42"
		// is 11 characters.
		int randomNum = rm.nextInt(90) + 10;
		return "wm" + timestampStr + randomNum;
	}

	/**
	 * 获取六位随机密码
	 * @return
	 */
	public static String getRandomPassword() {
		Random rm = new SecureRandom();
		// nextInt(900000)+100000 gives 100000 to 999999, always six digits.
		int randomNum = rm.nextInt(900000) + 100000;
		return randomNum + "";
	}

	/**
	 *
	 * 描述：时间戳生成token
	 * 			<br/>
	 * @param timestamp
	 * @return
	 */
	public static String genTokenFromTimestamp(String timestamp) {
		String secretkey = WMDataCenter.getInstance().mSecretKey;
		String retValue = timestamp + secretkey;
		// MD5 yields 32 hex characters. substring(5, 21) takes the 16 at indexes 5 to 20, which
		// are hashed again to give a 32-character token. A null secret key is joined as the text
		// "null".
		return getMD5(getMD5(retValue).substring(5, 21));
	}

	/**
	 * 
	 * 描述：获取当前客户端硬件信息
	 *		<br/>
	 */
	public static Map<String,String> getDevicesInfo(Context context){
		
		// Every key below is always put, holding its default when the lookup fails.
		Map<String,String> devicesInfo = new HashMap<String,String>();
		String imei = "";
		String resolution = "";
		String nettype = "";
		String carrier = "未知运营商";
		String displayname = ""; //应用名称
		String version = ""; //版本名称
		String identifier = ""; //包名
		
		// All lookups share one try. An exception at any step leaves that value and each later one
		// at its default, and the exception is swallowed.
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE );
			// Without the phone-state permission this can throw SecurityException, leaving every
			// value at its default.
			imei = tm.getDeviceId();

			// Stored as TelephonyManager's numeric network type code, as text.
			nettype = tm.getNetworkType() + "";
			
    	    // context must be an Activity here, otherwise the cast throws and resolution and the
    	    // later values keep their defaults; e.g. a result is "1080*1920".
    	    Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
    		int width = display.getWidth();
    		int height = display.getHeight();
    		resolution = width + "*" + height;

			
    		PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			displayname = (String)packageManager.getApplicationLabel(applicationInfo);

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
			
	        String IMSI = tm.getSubscriberId();  
	        if (IMSI != null) {  
	            // Only these IMSI prefixes set a carrier name; any other prefix, or a null IMSI,
	            // keeps the default label.
	            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {  
	            	carrier = "中国移动";  
	            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {  
	            	carrier = "中国联通";  
	            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")){  
	            	carrier = "中国电信";  
	            }  
	        }  
	        
	        identifier = context.getPackageName();
		}catch(Exception ex){
		}
			
			devicesInfo.put("imei", imei); //imei
			devicesInfo.put("device", Build.MODEL); //设备型号
			devicesInfo.put("osversion", Build.VERSION.RELEASE); //操作系统版本
			// Always reported as "0".
			devicesInfo.put("ispirated", "0");//设备是否越狱
			devicesInfo.put("resolution", resolution);//设备分辨率
			devicesInfo.put("nettype", nettype); //网络类型
			devicesInfo.put("carrier", carrier); //运营商
			devicesInfo.put("displayname", displayname); //应用名称
			devicesInfo.put("version", version); //版本名称
			devicesInfo.put("identifier",identifier); //包名
			
			// devicetoken 暂为空
			devicesInfo.put("devicetoken", ""); 

		return devicesInfo;	
	}

	/**
	 * 获取设备IMEI
	 * @return
	 */
	public static String getDeviceId() {
			
		final Context context = WMDataCenter.getInstance().mContext;

		if(context == null){
			WMLog.e("获取设备ID Context为空");
			return "";
			
		}else{
			
			String id = null;
			
			try{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					id = tm.getDeviceId();
				}
			}catch(Exception ex){
				
			}
			
			// A null context, a missing TelephonyManager, a thrown exception and a null or empty
			// id all give an empty string, never null.
			if(isNullOrEmpty(id)){
				return "";
			}
			 
			return id;
		}
	}

	/**
	 * 截屏
	 * 
	 * @param activity
	 * @param strName
	 * @return
	 */
	public static boolean snapshoot(Activity activity, String strName) {
		// Zeros and -1 mean defaults: full display width, display height minus the top offset, x
		// of 0, and the visible frame's top as y.
		return snapshoot(activity, strName, 0, 0, 0, -1);
	}

	public static boolean snapshoot(Activity activity, String strName, int activity_width, int activity_height, int activity_x, int activity_y) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// With y of -1 the crop starts at the visible frame's top, skipping the status bar area;
		// e.g. a top of 72 on a 1920 display gives a height of 1848 when height is 0.
		int stautsHeight = (activity_y == -1) ? frame.top : activity_y;

		activity_width = (activity_width == 0) ? activity.getWindowManager().getDefaultDisplay().getWidth() : activity_width;
		activity_height = (activity_height == 0) ? activity.getWindowManager().getDefaultDisplay().getHeight() - stautsHeight : activity_height;

		WMLog.e("width:" + activity_width + ",height:" + activity_height + "x:" + activity_x + ",y:" + stautsHeight + ",bitmap.w:" + bitmap.getWidth()
				+ ",bitmap.h:" + bitmap.getHeight());
		// createBitmap throws IllegalArgumentException if the region extends past the captured
		// bitmap.
		bitmap = Bitmap.createBitmap(bitmap, activity_x, stautsHeight, activity_width, activity_height);

		// Saved under a folder in external storage, created if missing; mkdir does not create
		// parent folders.
		File appDir = new File(Environment.getExternalStorageDirectory(), "游戏注册快照");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		try {
			File file = new File(appDir, strName);
			FileOutputStream fos = new FileOutputStream(file);
			if (null != fos) {
				// PNG is lossless, so the quality value 90 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}

			try {
				// The file is also added to the media store; a failure here returns false even
				// though the PNG was written.
				MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), strName, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}

			// The broadcast asks the media scanner to pick up the folder; true is returned only
			// after all steps succeed.
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.fromFile(appDir)));

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 判断APP
	 * @param context
	 * @param packagename
	 * @return fasle则表示未安装，true则表示已安装
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo;
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, which maps to
			// false.
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 自适应像素
	 * @param context
	 * @param px
	 * @return
	 */
	public static int pxCalibrate(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		WMLog.e("scale=" + density);
		// Above density 2.75, px is scaled up by density/2.75, then raised to at least 640, then
		// capped at 1280 only when density exceeds 2.7. E.g. density 3.0 and px 1000 give 1090;
		// density 2.0 and px 500 give 640; density 3.5 and px 1200 give 1527, then 1280.
		if (density > 2.75) {
			px = (int) (px * density / 2.75);
		}
		if (px < 640) {
			px = 640;
		}
		// 高密度屏幕上限制最大值
		if (density > 2.7 && px > 1280) {
			px = 1280;
		}
		return px;
	}


	/**
	 * 判断设备版本
	 * @return
	 */
	public static boolean shouldAskPermission() {
		// True from API 23 on, where dangerous permissions are granted at run time.
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}
	
	/**
	 * 从当前用户信息获取token
	 * @return
	 */
	public static HashMap getToken(){
		// If reading the user throws, the keys already put stay and the rest are missing, so a
		// null mUser gives an empty map.
		HashMap map = new HashMap<>();
		try {
			map.put("uid",WMDataCenter.getInstance().mUser.getUserId());
			map.put("client",WMDataCenter.getInstance().mUser.getClient());
			map.put("token",WMDataCenter.getInstance().mUser.getToken());
			map.put("tokenTime",WMDataCenter.getInstance().mUser.getTokenTime()+"");
		}catch (Exception e){
			e.printStackTrace();
		}
		return map;

	}
	
    /**
     * 检查Service 是否在运行。
     * @param context
     * @param serviceName
     * @return
     */
    public static boolean isServiceWorked(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            // Compares the full class name, so serviceName must be fully qualified; returns at the
            // first match. Since API 26 the list holds only this app's own services.
            if (runningService.get(i).service.getClassName()
                    .equals(serviceName)) {
                return true;
            }
        }
        return false;
    }


	/**
	 * Returns null when the shared context is missing or the lookup throws.
	 */
	public static String getAndroidId() {
		String androidId = null;
		try {
			Context context = WMDataCenter.getInstance().mContext;
			if (context != null) {
				androidId = Settings.Secure.getString(WMDataCenter.getInstance().mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidId;

	}
}
