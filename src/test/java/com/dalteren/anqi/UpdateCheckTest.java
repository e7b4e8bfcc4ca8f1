/*
 * Covers the update check that MainActivity runs on start. The server reports the versionCode from
 * the stub.versionCode property, or the manifest's own when the property is unset. With 2
 * reported, a notice appears, and its update button downloads the apk and starts its install. With
 * the manifest's code, the check only toasts.
 */
package com.dalteren.anqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;

import com.dalteren.anqi.comm.Constant;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UpdateCheckTest extends ScreenTest {

	@After
	public void sameVersionAgain() {
		// The server reads the property on each request, so clearing it returns later tests to the
		// manifest's code.
		System.clearProperty("stub.versionCode");
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		System.setProperty("stub.versionCode", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		View content = notice.findViewById(R.id.tv_title).getRootView();
		assertEquals("软件更新", text(content, R.id.tv_title));
		assertEquals("检测到新版本，立即更新吗？", text(content, R.id.tv_main));
		assertEquals("稍后更新", text(content, R.id.tv_dialog_right));
		assertEquals("更新", text(content, R.id.tv_dialog_left));
		// tv_dialog_left holds 更新; tapping it closes the notice and opens a progress dialog titled
		// 正在更新.
		content.findViewById(R.id.tv_dialog_left).performClick();
		assertFalse(notice.isShowing());
		AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在更新", shadowOf(download).getTitle().toString());
		assertEquals("取消", download.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// The install intent starts only after the download finishes, and the progress dialog is
		// closed by then.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertFalse(download.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Constant.SD_CARD_ANQI, "anqi.apk"), apk);
		// 64 KiB is the exact size of the apk body the server sends.
		assertEquals(64 * 1024, apk.length());
	}

	@Test
	public void sameVersionOnlySaysSo() {
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> toast() != null);
		assertEquals("已经是最新版本", toast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void laterClosesTheNotice() {
		System.setProperty("stub.versionCode", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.tv_dialog_right).performClick();
		assertFalse(notice.isShowing());
		// The notice is still the latest dialog, so no download dialog was opened and no activity
		// was started.
		assertTrue(ShadowDialog.getLatestDialog() == notice);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
