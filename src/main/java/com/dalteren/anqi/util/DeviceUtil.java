/*
 * Two display helpers: the current window width in pixels and a dp-to-pixel conversion.
 */
package com.dalteren.anqi.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {

	/** 窗口宽度（像素） */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 gives 4.5 + 0.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
