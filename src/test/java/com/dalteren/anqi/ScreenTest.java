package com.dalteren.anqi;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteren.anqi.view.ResultItemView;
import com.dalteren.anqi.view.nicespinner.NiceSpinner;
import com.loopj.android.http.AsyncHttpClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StandInServer;

/** Screens run against the stand-in server; replies come on other threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/** Runs the main looper, its clock going with real time, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action while the app's requests are refused (plain http goes to port 1). */
	static void withRefusedRequests(Runnable action) {
		AsyncHttpClient client = MyApplication.client;
		MyApplication.client = new AsyncHttpClient(1);
		MyApplication.client.setMaxRetriesAndTimeout(0, 0);
		try {
			action.run();
		} finally {
			MyApplication.client = client;
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows of a result layout, each as "name" then its lines, joined by "|". */
	static List<String> results(ViewGroup resultLayout) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < resultLayout.getChildCount(); i++) {
			View row = resultLayout.getChildAt(i);
			if (row instanceof ResultItemView) {
				StringBuilder line = new StringBuilder(text(row, R.id.tv_left_name));
				ViewGroup right = (ViewGroup) row.findViewById(R.id.ll_item_right_result);
				for (int j = 0; j < right.getChildCount(); j++) {
					line.append('|').append(((TextView) right.getChildAt(j)).getText());
				}
				rows.add(line.toString());
			}
		}
		return rows;
	}

	/** Picks a date through the view's date dialog; month from 1. */
	static void pickDate(View dateView, int year, int month, int day) {
		dateView.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the spinner's list with a tap and picks the item at position. */
	static void pick(NiceSpinner spinner, int position) {
		spinner.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
