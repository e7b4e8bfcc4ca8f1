/*
 * Keeps one loading dialog for the whole app in a static field and reads a device identifier.
 * showProgressDialog always closes the previous dialog first, so at most one is open, and
 * cancelProgressDialog is the only code here that closes it.
 */
package com.dalteren.anqi.util;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dalteren.anqi.R;

/**
 * 设备标识和加载对话框。
 */
public class CommonUtils {
	/** 同一时间只显示一个加载对话框 */
	private static Dialog progressDialog;

	/**
	 * 设备的 IMEI；系统不允许读取时改用 ANDROID_ID。
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns null on devices without a phone id. That case, and a SecurityException
			// thrown without permission, both fall through to ANDROID_ID.
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (Exception e) {
			// 无 READ_PHONE_STATE 权限或没有电话功能
		}
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static void showProgressDialog(Context context, String msg) {
		cancelProgressDialog();
		View view = View.inflate(context, R.layout.loading_dialog, null);
		((TextView) view.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		progressDialog = new Dialog(context, R.style.progress_dialog);
		// Not cancelable, so the back key cannot close it; only cancelProgressDialog does.
		progressDialog.setCancelable(false);
		progressDialog.setContentView(view);
		progressDialog.show();
	}

	public static void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
