/*
 * Drives the litigation fee screen under Robolectric: each test opens it, waits for its type lists
 * to arrive from the local server that ScreenTest starts, sets inputs, taps calculate and reads
 * the rows back through results(). Expected amounts follow the server's banded scales. For
 * example, 120000 gives an acceptance fee of 50 + 90000 × 2.5% + 20000 × 2% = 2700. Replies come
 * on other threads, so every check that needs one goes through waitFor.
 */
package com.dalteren.anqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteren.anqi.view.nicespinner.NiceSpinner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LitigationTest extends ScreenTest {

	/**
	 * Both type spinners are filled only when their lists arrive, so picks and calculations made
	 * before this wait would meet empty lists.
	 */
	private LitigationActivity open(Intent intent) {
		LitigationActivity screen = Robolectric.buildActivity(LitigationActivity.class, intent).setup().get();
		waitFor(() -> text(screen.findViewById(R.id.ll_shouli), R.id.ns_type).length() > 0
				&& ((TextView) screen.findViewById(R.id.ns_application_fee_type)).length() > 0);
		return screen;
	}

	private static boolean shown(LitigationActivity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void acceptanceFeeWithPreservationAndLawyerFee() {
		LitigationActivity screen = open(null);
		ViewGroup result = (ViewGroup) screen.findViewById(R.id.ll_result);
		// The first acceptance type is the default and takes an amount, so the amount row and the
		// preservation box show, while area and complexity stay hidden.
		assertEquals("财产案件", text(screen.getWindow().getDecorView(), R.id.ns_type));
		assertTrue(shown(screen, R.id.rl_price) && shown(screen, R.id.cb_caichan));
		assertTrue(!shown(screen, R.id.ns_area) && !shown(screen, R.id.cb_important));

		screen.findViewById(R.id.btn_calculation).performClick();
		// The toast is expected at once, with no waitFor, and no row is added for an empty amount.
		assertEquals("标的额为空~", toast());
		assertEquals(0, result.getChildCount());

		((CheckBox) screen.findViewById(R.id.cb_lvshi)).setChecked(true);
		NiceSpinner area = (NiceSpinner) screen.findViewById(R.id.ns_area);
		// Checking the lawyer box shows the area spinner, which starts on 北京; that area allows a
		// complex case, so cb_important shows.
		waitFor(() -> "北京".equals(area.getText().toString()));
		assertTrue(shown(screen, R.id.ns_area) && shown(screen, R.id.cb_important));
		pick(area, 1);
		assertEquals("上海", area.getText().toString());
		// 上海 allows no complex case, so the box hides again.
		assertTrue(!shown(screen, R.id.cb_important));

		((EditText) screen.findViewById(R.id.edt_price)).setText("120000");
		((CheckBox) screen.findViewById(R.id.cb_caichan)).setChecked(true);
		screen.findViewById(R.id.btn_calculation).performClick();
		waitFor(() -> result.getChildCount() == 4);
		// Preservation is 30 + 99000 × 1% + 20000 × 0.5% = 1120. The lawyer fee is (100000 × 6% +
		// 20000 × 5%) × 上海's 0.9 = 6300. The total is 2700 + 1120 + 6300 = 10120.
		assertEquals(Arrays.asList("诉讼费:|财产案件：2,700.00元", "保全费:|财产保全：1,120.00元",
				"律师费:|上海：6,300.00元", "合计费:|10,120.00元"), results(result));

		screen.findViewById(R.id.btn_reset).performClick();
		assertEquals(0, result.getChildCount());
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.edt_price));
		assertTrue(!((CheckBox) screen.findViewById(R.id.cb_caichan)).isChecked()
				&& !((CheckBox) screen.findViewById(R.id.cb_lvshi)).isChecked());

		// 劳动争议案件 takes no amount, so amount and preservation hide, and the flat fee of 10 is the
		// whole total.
		pick((NiceSpinner) screen.findViewById(R.id.ns_type), 1);
		assertTrue(!shown(screen, R.id.rl_price) && !shown(screen, R.id.cb_caichan));
		screen.findViewById(R.id.btn_calculation).performClick();
		waitFor(() -> result.getChildCount() == 2);
		assertEquals(Arrays.asList("诉讼费:|劳动争议案件：10.00元", "合计费:|10.00元"), results(result));
	}

	@Test
	public void applicationFeeTab() {
		LitigationActivity screen = open(null);
		ViewGroup result = (ViewGroup) screen.findViewById(R.id.ll_result);
		((EditText) screen.findViewById(R.id.edt_price)).setText("5000");
		// Switching tabs empties the acceptance amount typed just before.
		screen.findViewById(R.id.shenqing).performClick();
		assertTrue(shown(screen, R.id.ll_shenqing) && !shown(screen, R.id.ll_shouli));
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.edt_price));
		NiceSpinner type = (NiceSpinner) screen.findViewById(R.id.ns_application_fee_type);
		assertEquals("申请执行", type.getText().toString());
		assertTrue(shown(screen, R.id.rl_price_application_fee));

		((EditText) screen.findViewById(R.id.edt_price_shenqing)).setText("600000");
		screen.findViewById(R.id.btn_calculation).performClick();
		waitFor(() -> result.getChildCount() == 1);
		// 50 + 490000 × 1.5% + 100000 × 1% = 8400; the row's name is empty, hence the leading bar.
		assertEquals(Arrays.asList("|申请执行费：8,400.00元"), results(result));

		pick(type, 3);
		assertTrue(!shown(screen, R.id.rl_price_application_fee));
		screen.findViewById(R.id.btn_calculation).performClick();
		// The fourth type takes no amount and costs a flat 400; the wait looks for that row itself
		// rather than for a row count.
		waitFor(() -> results(result).contains("|申请撤销仲裁裁决费：400.00元"));

		screen.findViewById(R.id.shouli).performClick();
		assertEquals(0, result.getChildCount());
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.edt_price_shenqing));
	}

	@Test
	public void listsNotYetLoadedOrFailedAskForAChoiceInsteadOfCrashing() {
		LitigationActivity screen = open(null);
		((EditText) screen.findViewById(R.id.edt_price)).setText("120000");
		((CheckBox) screen.findViewById(R.id.cb_lvshi)).setChecked(true);
		screen.findViewById(R.id.btn_calculation).performClick();
		// The area list was not waited for, so calculating asks for an area.
		assertEquals("请选择地区~", toast());

		// With every request refused, the lists never load: the failure shows status 0, then both
		// tabs ask for a type. The toasts are reset in between so the second check cannot pass on
		// the first toast.
		withRefusedRequests(() -> {
			LitigationActivity failed = Robolectric.buildActivity(LitigationActivity.class).setup().get();
			waitFor(() -> "0 服务器出错~".equals(toast()));
			failed.findViewById(R.id.btn_calculation).performClick();
			assertEquals("请选择类型~", toast());
			failed.findViewById(R.id.shenqing).performClick();
			ShadowToast.reset();
			failed.findViewById(R.id.btn_calculation).performClick();
			assertEquals("请选择类型~", toast());
		});
	}

	@Test
	public void quickCalcShowsTheResultWithoutATap() {
		// The money extra fills the amount, checks both boxes and calculates untapped; the default
		// area 北京 has factor 1.0, so the lawyer fee is 7000 and the total 10820.
		LitigationActivity screen = open(new Intent().putExtra("money", "120000"));
		assertEquals("120000", text(screen.getWindow().getDecorView(), R.id.edt_price));
		assertTrue(((CheckBox) screen.findViewById(R.id.cb_caichan)).isChecked()
				&& ((CheckBox) screen.findViewById(R.id.cb_lvshi)).isChecked());
		ViewGroup result = (ViewGroup) screen.findViewById(R.id.ll_result);
		waitFor(() -> result.getChildCount() == 4);
		assertEquals("律师费:|北京：7,000.00元", results(result).get(2));
		assertEquals("合计费:|10,820.00元", results(result).get(3));
	}
}
