/*
 * HTTP helpers that report results through callbacks. Zip, started by downloadZip, streams a zip
 * archive from a URL, unpacks it under Constant.SD_CARD_ANQI and then calls isOk or isNotOk.
 * MTask, started by post, posts a string body through HttpClientUtils and sorts replies by their
 * JSON code. The static doGet and doPost overloads send requests through MyApplication.client and
 * pass back the raw body with a request code, with an optional progress dialog around the call.
 * downloadZip, post, Zip and MTask need an HttpUtils instance.
 */
package com.dalteren.anqi.util;

import android.content.Context;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalteren.anqi.MyApplication;
import com.dalteren.anqi.comm.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * <p>
 * Title: HttpUtils.java
 * </p>
 * <p>
 * Description: 封装http请求
 * </p>
 */



public class HttpUtils {

	/**
	 * isOk is called once every entry has been read, isNotOk when an IOException stopped the
	 * download or unpacking.
	 */
	public interface DownLoadZipCallBack {
		/**
		 * success
		 */
		void isOk();

		/**
		 * fail
		 */
		void isNotOk();
	}
	/**
	 * Returns at once; callBack is called later from onPostExecute.
	 */
	public void downloadZip(String strUrl,DownLoadZipCallBack callBack){
		new Zip(callBack).execute(strUrl);
	}
	public class Zip extends AsyncTask<String, Void, Integer>{
		private DownLoadZipCallBack callBack;
		public Zip(DownLoadZipCallBack callBack){
			this.callBack = callBack;
		}
		@Override
		protected Integer doInBackground(String... params) {
			// Entry names are appended to this slash-ended folder, so "img/a.png" becomes
			// SD_CARD_ANQI + "img/a.png".
			final String BASE = Constant.SD_CARD_ANQI;
			FileOutputStream fileOut = null;
			ZipInputStream zipIn = null;
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				// 30000 ms: connecting gives up after 30 seconds with an IOException, which makes
				// the task return 0.
				conn.setConnectTimeout(30000);
				zipIn = new ZipInputStream(conn.getInputStream());
				ZipEntry entry = null;
				while ((entry = zipIn.getNextEntry()) != null) {
					String name = entry.getName();
					if (entry.isDirectory()) {
						// Directory entries end with "/". Cutting it turns "img/" into "img"
						// before the folders are created.
						name = name.substring(0, name.length() - 1);
						File dir = new File(BASE + name);
						dir.mkdirs();

					} else {

						String path = BASE + name;
						File file = new File(path);
						// skip entries that would be written outside the target directory
						if (!file.getCanonicalPath().startsWith(new File(BASE).getCanonicalPath() + File.separator)) {
							continue;
						}
						// createNewFile throws if the parent folder is missing, so a file entry
						// needs its folder to exist already, for example from an earlier directory
						// entry.
						file.createNewFile();
						fileOut = new FileOutputStream(file);

						byte[] buffer = new byte[1024];
						int len;
						// read returns -1 at the end of the current entry, so this loop copies one
						// entry and the outer loop then moves to the next.
						while ((len = zipIn.read(buffer)) > 0) {
							fileOut.write(buffer, 0, len);
						}
						// Each stream is closed before the next entry opens its own; the finally
						// block covers a stream left open by an exception.
						fileOut.close();

					}

				}
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOut != null) {
					try {
						fileOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (zipIn != null) {
					try {
						zipIn.closeEntry();
						zipIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after an IOException was caught above.
			return 0;
		}
        @Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread; 1 and 0 are the only values doInBackground returns.
			switch (result) {
			case 0:
				callBack.isNotOk();
				break;
			case 1:
				callBack.isOk();
				break;
			}
		}
	}

	/**
	 * requestCode is echoed back unchanged, so one listener can serve several requests.
	 */
	public static interface CallBack {
		void onSuccess(int requestCode, String result);

		void onFailure(int requestCode, int status, String msg);
	}

	public void post(Context context, String url, String content,
			int requestCode, CallBack callBack) {
		new MTask(context, requestCode, callBack).execute(url, content);
	}

	public class MTask extends AsyncTask<String, Void, String> {
		private int requestCode;
		private Context context;
		private CallBack callBack;

		public MTask(Context context, int requestCode, CallBack callBack) {
			this.context = context;
			this.callBack = callBack;
			this.requestCode = requestCode;
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background work starts and cancelled in onPostExecute whatever the
			// outcome.
			super.onPreExecute();
			// 显示进度条
			CommonUtils.showProgressDialog(context, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String content = params[1];
			// Sends content in the platform default charset; the returned string goes to
			// onPostExecute.
			return HttpClientUtils.post(url, content, Charset.defaultCharset());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			CommonUtils.cancelProgressDialog();
			try {
				JSONObject jo = new JSONObject(result);
				String status = jo.getString("code");

				// Codes "1" and "0" both go to onSuccess. Any other code goes to onFailure with
				// its number and message. No reply (null), a reply that is not JSON and a
				// non-numeric code go to onFailure with status 0.
				if ("1".equals(status)) {
					callBack.onSuccess(requestCode, result);
				} else if ("0".equals(status)) {
					callBack.onSuccess(requestCode, result);
				} else {
					// Example: {"code":"-2","message":"x"} gives onFailure(-2, "x"). If "message"
					// is missing, getString throws and the catch reports status 0 with the whole
					// reply.
					callBack.onFailure(requestCode,
							Integer.parseInt(status), jo.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				callBack.onFailure(requestCode, 0, result == null ? "" : result);
			}

		}
	}
	
	
    public static void doGet(String url,int requestCode, final CallBack callBack) {
        // Null context and message mean onStart shows no progress dialog.
        doGet(null,null,url, requestCode, callBack);
    }

    public static void doGet(final Context context,final String msg, String url, final int requestCode, final CallBack callBack) {
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog needs both a context and a message; cancelProgressDialog below is
				// called either way.
				if(msg != null && context != null)
					CommonUtils.showProgressDialog(context,msg);
			}
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	CommonUtils.cancelProgressDialog();
                // The body is decoded with the platform default charset and passed on unparsed;
                // callers check its JSON code themselves.
                callBack.onSuccess(requestCode, new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	CommonUtils.cancelProgressDialog();
            	// statusCode is the HTTP status; a missing body arrives as "" instead of null.
            	callBack.onFailure(requestCode, statusCode, responseBody == null ? "" : new String(responseBody));
            }
        });
    }
    
    public static void doPost(String url, RequestParams params,int requestCode, final CallBack callBack) {
            doPost(null,null,url, params,requestCode,callBack);
    }
    /**
     * Sends params with the POST. The dialog and callbacks behave as in doGet.
     */
    public static void doPost(final Context context,final String msg, String url, RequestParams params,final int requestCode, final CallBack callBack) {
        MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
        	@Override
            public void onStart() {
                super.onStart();
                if(msg != null && context != null) 
                	CommonUtils.showProgressDialog(context,msg);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	CommonUtils.cancelProgressDialog();
            	callBack.onSuccess(requestCode, new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	CommonUtils.cancelProgressDialog();
                callBack.onFailure(requestCode, statusCode, responseBody == null ? "" : new String(responseBody));
            }
        });
    }
    public static void doPost(String url,int requestCode, final CallBack callBack) {
        doPost(null,null,url, requestCode,callBack);
    }
    /**
     * Same as the overload above but without RequestParams.
     */
    public static void doPost(final Context context,final String msg, String url,final int requestCode, final CallBack callBack) {
        MyApplication.client.post(url, new AsyncHttpResponseHandler() {
        	@Override
            public void onStart() {
                super.onStart();
                if(msg != null && context != null) 
                	CommonUtils.showProgressDialog(context,msg);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	CommonUtils.cancelProgressDialog();
            	callBack.onSuccess(requestCode, new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	CommonUtils.cancelProgressDialog();
                callBack.onFailure(requestCode, statusCode, responseBody == null ? "" : new String(responseBody));
            }
        });
    }
}
