/*
 * Checks the server's version endpoint and compares its versionCode with the installed one. When
 * the server's is higher, it asks the user, downloads the APK on a background thread and starts
 * the installer. checkUpdate is the entry point; the notice dialog leads to showDownloadDialog,
 * which starts downloadApk. The download thread and the UI share apkUrl, progress and
 * cancelUpdate, and the thread reaches the UI only through messages to mHandler on the main
 * looper.
 */
package com.dalteren.anqi.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteren.anqi.R;
import com.dalteren.anqi.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 软件更新：向服务器查询最新版本，比安装的版本新时提示下载并安装。
 */
public class UpdateManager {
	private static final String VERSION_URL = Constant.BASE_URL + "api/version";
	/**
	 * The name is fixed, so downloadApk and installApk use the same path under
	 * Constant.SD_CARD_ANQI, and each download overwrites the previous file.
	 */
	private static final String APK_NAME = "anqi.apk";
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private String apkUrl;
	private int progress;
	/**
	 * volatile so the download thread sees a cancel set on the main thread by the dialog's
	 * negative button.
	 */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper, so the progress bar and the dialogs are touched only on the UI
	 * thread, whichever thread sends the message. DOWNLOAD copies the latest progress value;
	 * DOWNLOAD_FINISH closes the dialog and hands over to installApk.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		HttpUtils.doGet(VERSION_URL, 0, new HttpUtils.CallBack() {
			@Override
			public void onSuccess(int requestCode, String result) {
				try {
					JSONObject jo = new JSONObject(result);
					// Any code other than 1 ends the check silently, with no toast.
					if (jo.getInt("code") != 1) {
						return;
					}
					// Stored before the version comparison; downloadApk reads it later from its
					// own thread.
					apkUrl = jo.getString("url");
					// Example: a server versionCode of 12 against an installed 11 shows the
					// notice, and 11 or lower gives the no-update toast. A missing key, bad JSON
					// or a getVersionCode failure lands in the catch and shows nothing.
					if (jo.getInt("versionCode") > getVersionCode()) {
						showNoticeDialog();
					} else {
						Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int requestCode, int status, String msg) {
				System.out.println(status);
			}
		});
	}

	private int getVersionCode() throws Exception {
		return mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0).versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		final Dialog noticeDialog = new Dialog(mContext, R.style.dialogStyle);
		View view = View.inflate(mContext, R.layout.comm_dialog, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.soft_update_title);
		((TextView) view.findViewById(R.id.tv_main)).setText(R.string.soft_update_info);
		TextView update = (TextView) view.findViewById(R.id.tv_dialog_left);
		TextView later = (TextView) view.findViewById(R.id.tv_dialog_right);
		update.setText(R.string.soft_update_updatebtn);
		later.setText(R.string.soft_update_later);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				showDownloadDialog();
			}
		});
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
		noticeDialog.setContentView(view);
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		View view = View.inflate(mContext, R.layout.progress_bar, null);
		mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(view)
				.setNegativeButton(R.string.soft_update_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// 设置取消状态
								cancelUpdate = true;
							}
						}).create();
		mDownloadDialog.show();
		// Called after show(), so the dialog and mProgress exist before the first DOWNLOAD message
		// arrives.
		downloadApk();
	}

	/**
	 * 在后台线程下载 apk 到 Constant.SD_CARD_ANQI
	 */
	private void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(30000);
					// This is -1 when the server sends no length; progress then stays 0 for the
					// whole download.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File dir = new File(Constant.SD_CARD_ANQI);
					dir.mkdirs();
					FileOutputStream fos = new FileOutputStream(new File(dir, APK_NAME));
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					// 点击取消就停止下载
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						// Reached once per chunk. The cancel flag is checked before each read, so
						// a cancel stops the loop at the next 1 KB chunk and leaves the part
						// already written on disk.
						fos.write(buf, 0, numread);
						count += numread;
						// Example: 512,000 of 2,048,000 bytes gives 0.25 × 100 = 25. A message is
						// sent for each chunk, so the bar updates once per read.
						progress = length > 0 ? (int) ((float) count / length * 100) : 0;
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					// A cancelled download sends no finish message, so installApk is not reached.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 安装 apk
	 */
	private void installApk() {
		File apkfile = new File(Constant.SD_CARD_ANQI, APK_NAME);
		// Without the file, nothing is started.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Needed for startActivity to work when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
