/*
 * Runs a runtime-permission gate for phone-state and external-storage read access. initPermission
 * checks both and, if either is missing, asks the system for them under request code 10001.
 * onRequestPermissionsResult inspects the answer and, on any denial, moves flag to 2 and builds
 * the settings dialog without showing it. onResume then rechecks both grants on API 23+ and either
 * dismisses the dialog and sets flag to 3 or shows the dialog again. The host calls these from its
 * matching Activity callbacks, and the Context must be an Activity because it is cast to one.
 */
package com.lanvadex.means;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.tgsdkUi.view.com.dialog.SimpleBaseDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

	/**
	 * Only the value 2 makes onResume recheck. Values 1 and 3 make it do nothing, so the onResume
	 * that fires when the first system prompt closes shows no dialog.
	 */
	private int flag = 1;// 1:最开始进入权限管理，2:第一次是失败后再次拉去，返回不为0， 3:成功拉去权限

	private Context context;

	public PermissionUtil(Context context) {
		this.context = context;

	}

	/**
	 * Ties the system's result back to this class; onRequestPermissionsResult ignores results that
	 * carry any other code.
	 */
	private final int mRequestCode = 10001;
	String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE };
	List<String> mPermissionList = new ArrayList<String>();// 权限的list
	private SimpleBaseDialog simpleBaseDialog;

	private boolean hasPermissionDismiss = false;// true: 权限都已通过
	/**
	 * Receives the dialog's button codes. Code 1 opens this app's system settings page, and
	 * onResume rechecks the grants when the user comes back. Code 2 ends the process.
	 */
	public TgSdkResultListener dialogButLister = new TgSdkResultListener() {
		@Override
		public void onCallback(int what, Bundle bundle) {
			switch (what) {
			case 1:// 去设置
				Intent intent = getAppDetailSettingIntent(context);
				context.startActivity(intent);
				break;
			case 2:// 退出游戏
				System.exit(0);

				((Activity) context).finish();
				break;

			default:
				break;
			}
		}
	};

	public int onResume() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (flag == 2) {// 做个判断，第一次打开游戏的时候有弹窗，此时会走onReume方法，就不能提示了，等第一次拉权限弹窗返回了，执行此方法
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					if (simpleBaseDialog != null) {
						simpleBaseDialog.dismiss();
					}
					//返回权限成功后，退出权限管理
					flag = 3;
					Toast.makeText(context, "设置成功了", Toast.LENGTH_LONG).show();
				} else {
					flag = 2;
					Toast.makeText(context, "设置失败了", Toast.LENGTH_LONG).show();
					if (simpleBaseDialog == null) {
						simpleBaseDialog = new SimpleBaseDialog(context, "需要开启权限后才能正常进入游戏", "去设置", "退出游戏", dialogButLister);
					}
					simpleBaseDialog.show();
				}
			}
		}
		System.out.println("权限onResume-----flag=" + flag);

		return flag;

	}

	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		System.out.println("------------requestCode=" + requestCode);
		if (mRequestCode == requestCode) {
			// 只要有一个权限禁止，则提示用户
			for (int i = 0; i < grantResults.length; i++) {
				// The first denial settles the result as false. For example, {GRANTED, DENIED}
				// sets true and then false and stops. Empty results skip the loop and keep the
				// false left by initPermission, so the dialog is still prepared.
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					hasPermissionDismiss = false; // 有权限没有通过
					break;
				} else {
					hasPermissionDismiss = true;
				}
			}
			if (!hasPermissionDismiss) {
				System.out.println("还有权限还没获取");
				showPermissionDialog();
			} else {
				hasPermissionDismiss = true;
			}
		}
		System.out.println("权限onRequestPermissionsResult-----hahasPermissionDismiss=" + hasPermissionDismiss);
		return hasPermissionDismiss;

	}

	/*
	 * 判断权限是否已经授权过，没有的话就申请权限。
	 */
	public boolean initPermission() {
		mPermissionList.clear();// 清空没有通过的权限
		// 逐个判断是否已经授予了权限。
		// 将没有通过的权限放在 mPermissionList 中
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}

		if (mPermissionList.size() > 0) {// 有权限没有通过，需要申请
			System.out.println("有权限没有通过，需要申请");
			// Requests the whole array, not just the missing entries, so permissions that are
			// already granted come back granted in grantResults.
			ActivityCompat.requestPermissions((Activity) context, permissions, mRequestCode);
			hasPermissionDismiss = false;
		} else {
			// 说明权限都已经通过，可以做你想做的事情去。
			hasPermissionDismiss = true;
		}
		System.out.println("权限initPermission-----hahasPermissionDismiss=" + hasPermissionDismiss);
		return hasPermissionDismiss;

	}

	// 只创建弹窗，由 onResume 负责显示
	private void showPermissionDialog() {

		// Setting flag to 2 is what makes the next onResume recheck the grants and show this
		// dialog.
		flag = 2;
	
		if (simpleBaseDialog == null) {
			simpleBaseDialog = new SimpleBaseDialog(context, "需要开启权限后才能正常进入游戏", "去设置", "退出游戏", dialogButLister);
		}
	}

	/**
	 * 获取应用详情页面intent 跳转系统权限界面
	 */
	public static Intent getAppDetailSettingIntent(Context context) {
		Intent localIntent = new Intent();
		// Needed because the intent may be started from a Context that is not an Activity.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// 大于等于9
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {// 小于等于8
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		return localIntent;
	}

}
