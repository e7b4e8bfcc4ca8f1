/*
 * App-wide constants: preferences name, external-storage root, the download folder beneath it
 * (slash-terminated so file names append) and the server base URL.
 */
package com.dalteren.anqi.comm;

import android.os.Environment;

public class Constant {
	public static final String ANQI = "com.dalteren.anqi";
	public static final String SD_CARD = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public static String SD_CARD_ANQI = SD_CARD + "/anqi/";
	public static final String BASE_URL = "http://api.example/";
	public static final String DATE_EMPTY_STRING = "";
}
