/*
 * Drives InterestActivity through its general, overdue and scene modes. It covers input checks by
 * toast, record lists with deletion and renumbering, results in ll_result, a details toggle and
 * mailing a result. Mailing uses the stub.outbox system property to send written mail to a
 * per-test temporary folder, and the SETTINGS preference Email to prefill the address.
 */
package com.dalteren.anqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalteren.anqi.view.ResultItemView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InterestTest extends ScreenTest {

	@Rule
	public TemporaryFolder outbox = new TemporaryFolder();

	private InterestActivity screen;
	private ViewGroup result;

	@Before
	public void open() {
		// Set before the activity is built and cleared in defaultOutbox, so no other test sees
		// this folder.
		System.setProperty("stub.outbox", outbox.getRoot().getPath());
		screen = Robolectric.buildActivity(InterestActivity.class).setup().get();
		result = (ViewGroup) screen.findViewById(R.id.ll_result);
		screen.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putString("Email", "a@b.cn").commit();
	}

	@After
	public void defaultOutbox() {
		System.clearProperty("stub.outbox");
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		// Runs the main-looper work posted by the click before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void calculateExpecting(String... rows) {
		click(R.id.btn_calculation);
		// Waits for the exact rows, so a stale result with the same row count does not pass.
		waitFor(() -> results(result).equals(Arrays.asList(rows)));
	}

	/** Mails the shown result through the mail icon's dialog; returns the mail the server wrote. */
	private String mail() throws Exception {
		click(R.id.lv_mail);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText address = (EditText) dialog.findViewById(R.id.et_email_input);
		assertEquals("a@b.cn", address.getText().toString());
		// A blank address must be refused with a toast and no mail; the later check for exactly
		// one file confirms that nothing was written.
		address.setText(" ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请检查邮件地址!", toast());

		click(R.id.lv_mail);
		// The reopened dialog is prefilled again, so this send uses the saved address.
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已发送~".equals(toast()));
		File[] mails = outbox.getRoot().listFiles();
		assertEquals(1, mails.length);
		// Read as UTF-8 so the Chinese amounts can be matched.
		return new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
	}

	private static String recordText(ViewGroup records, int i) {
		return results((ViewGroup) records).get(i);
	}

	@Test
	public void generalInterestWithDetailsAndMail() throws Exception {
		click(R.id.btn_calculation);
		assertEquals("请输入本金~", toast());
		type(R.id.edt_price_interest_normal, "100000");
		click(R.id.btn_calculation);
		assertEquals("请选择日期~", toast());
		pickDate(screen.findViewById(R.id.cdp_from_interest_normal), 2023, 1, 1);
		pickDate(screen.findViewById(R.id.cdp_to_interest_normal), 2024, 1, 1);
		// 4,350.00 is 4.35% of 100,000 for the year from 2023-1-1 to 2024-1-1.
		calculateExpecting("|本金：100,000.00元|利息：4,350.00元", "|合计：104,350.00元");

		click(R.id.rbtn_2);
		assertFalse(((RadioButton) screen.findViewById(R.id.rbtn_1)).isChecked());
		// rbtn_2 doubles the general result to 8,700.00.
		calculateExpecting("|本金：100,000.00元|利息：8,700.00元", "|合计：108,700.00元");
		// Child 2 is the details block, hidden until lv_detail toggles it.
		View details = result.getChildAt(2);
		assertEquals(View.GONE, details.getVisibility());
		click(R.id.lv_detail);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertTrue(((ViewGroup) details).getChildAt(1) instanceof ResultItemView);
		click(R.id.lv_detail);
		assertEquals(View.GONE, details.getVisibility());

		String mail = mail();
		assertTrue(mail, mail.startsWith("To: a@b.cn\n"));
		assertTrue(mail, mail.contains("利息：8,700.00元"));

		// rbtn_nianxi unchecks rbtn_2 and enables edt_nianxi; a rate of 24 on 100,000 for the year
		// then gives 24,000.00.
		click(R.id.rbtn_nianxi);
		assertFalse(((RadioButton) screen.findViewById(R.id.rbtn_2)).isChecked());
		assertTrue(screen.findViewById(R.id.edt_nianxi).isEnabled());
		click(R.id.btn_calculation);
		assertEquals("请填写利率~", toast());
		type(R.id.edt_nianxi, "24");
		calculateExpecting("|本金：100,000.00元|利息：24,000.00元", "|合计：124,000.00元");
	}

	@Test
	public void overdueInterestWithPerformanceRecordsAndMail() throws Exception {
		click(R.id.over);
		ViewGroup records = (ViewGroup) screen.findViewById(R.id.ll_records_over);
		click(R.id.btn_calculation);
		assertEquals("请填写金额~", toast());
		type(R.id.edt_price_over, "100000");
		click(R.id.btn_calculation);
		assertEquals("请选择日期~", toast());
		pickDate(screen.findViewById(R.id.cdp_from_over), 2024, 1, 1);
		pickDate(screen.findViewById(R.id.cdp_to_over), 2024, 1, 31);

		// Adding a record needs a date, then an amount, checked in that order.
		click(R.id.btn_add_over);
		assertEquals("请选择履行日期~", toast());
		pickDate(screen.findViewById(R.id.cdp_record_over), 2024, 1, 11);
		click(R.id.btn_add_over);
		assertEquals("请填写履行金额~", toast());
		type(R.id.edt_price_record_over, "40000");
		click(R.id.btn_add_over);
		pickDate(screen.findViewById(R.id.cdp_record_over), 2024, 1, 21);
		type(R.id.edt_price_record_over, "10000");
		click(R.id.btn_add_over);
		assertEquals("|记录2 : 2024-1-21", recordText(records, 1));
		// Deleting the first record renumbers the rest, so the 2024-1-21 record becomes 记录1.
		records.getChildAt(0).findViewById(R.id.tv_dele).performClick();
		assertEquals(1, records.getChildCount());
		assertEquals("|记录1 : 2024-1-21", recordText(records, 0));
		assertEquals("10000", text(records.getChildAt(0), R.id.tv_dele));

		// The principal of 90,000 is 100,000 less the one remaining 10,000 payment; the deleted
		// 40,000 plays no part.
		calculateExpecting("|本金：90,000.00元|利息：507.50元", "|合计：90,507.50元");
		assertTrue(mail().contains("合计：90,507.50元"));

		// Reset empties the records, so the next one is numbered 1 again.
		click(R.id.btn_reset);
		pickDate(screen.findViewById(R.id.cdp_record_over), 2024, 1, 5);
		type(R.id.edt_price_record_over, "5000");
		click(R.id.btn_add_over);
		assertEquals(Arrays.asList("|记录1 : 2024-1-5"), results(records));
	}

	@Test
	public void sceneWithBorrowAndRepayRecordsAndMail() throws Exception {
		click(R.id.scene);
		ViewGroup records = (ViewGroup) screen.findViewById(R.id.ll_records_scene);
		assertEquals(View.GONE, screen.findViewById(R.id.rg_yueding).getVisibility());
		click(R.id.btn_add_scene);
		assertEquals("请选择日期~", toast());
		pickDate(screen.findViewById(R.id.cdp_record_scene), 2023, 1, 1);
		click(R.id.btn_add_scene);
		assertEquals("请填写金额~", toast());
		type(R.id.edt_price_scene, "100000");
		click(R.id.btn_add_scene);
		// A new borrow record defaults to a 1× rate.
		assertEquals("|记录1 ：借款|日期 ： 2023-1-1|金额 ： 100000|利率 ： 1倍", recordText(records, 0));
		click(R.id.rbtn_nianxi_scene);
		click(R.id.btn_add_scene);
		assertEquals("请填写利率~", toast());
		type(R.id.edt_nianxi_scene, "10");
		click(R.id.btn_add_scene);
		assertEquals("|记录2 ：借款|日期 ： 2023-1-1|金额 ： 100000|利率 ： 年息10.0", recordText(records, 1));

		// rbtn_huan hides the rate row; rbtn_anyueding then hides the single amount and takes
		// separate benjin and lixi values.
		click(R.id.rbtn_huan);
		assertEquals(View.GONE, screen.findViewById(R.id.ll_lilv_scene).getVisibility());
		click(R.id.rbtn_anyueding);
		assertEquals(View.GONE, screen.findViewById(R.id.rl_price_scene).getVisibility());
		type(R.id.edt_yueding_benjin_scene, "30000");
		type(R.id.edt_yueding_lixi_scene, "4000");
		pickDate(screen.findViewById(R.id.cdp_record_scene), 2024, 1, 1);
		click(R.id.btn_add_scene);
		assertEquals("|记录3 ：还款|日期 ： 2024-1-1|按约定|本金 ： 30000|利息 ： 4000", recordText(records, 2));
		click(R.id.rbtn_benjin);
		type(R.id.edt_price_scene, "10000");
		click(R.id.btn_add_scene);
		assertEquals("|记录4 ：还款|日期 ： 2024-1-1|金额 ： 10000|优先偿还本金", recordText(records, 3));
		records.getChildAt(1).findViewById(R.id.tv_dele).performClick();
		assertEquals(3, records.getChildCount());
		assertEquals("|记录2 ：还款|日期 ： 2024-1-1|按约定|本金 ： 30000|利息 ： 4000", recordText(records, 1));

		pickDate(screen.findViewById(R.id.cdp_scene), 2024, 1, 1);
		// 60,000 is 100,000 less the 30,000 and 10,000 repaid. 350.00 is the 4,350.00 that one
		// year earns at 1×, as in the general test, less the 4,000 repaid as lixi.
		calculateExpecting("|本金：60,000.00元|利息：350.00元", "|合计：60,350.00元");
		assertTrue(mail().contains("本金：60,000.00元"));

		// Leaving and re-entering scene mode clears the records, so only the new one is counted.
		click(R.id.normal);
		click(R.id.scene);
		pickDate(screen.findViewById(R.id.cdp_record_scene), 2023, 1, 1);
		type(R.id.edt_price_scene, "100000");
		click(R.id.btn_add_scene);
		assertEquals(1, records.getChildCount());
		pickDate(screen.findViewById(R.id.cdp_scene), 2024, 1, 1);
		// One borrow at 1× for the year matches the general test: 4,350.00.
		calculateExpecting("|本金：100,000.00元|利息：4,350.00元", "|合计：104,350.00元");
	}

	@Test
	public void sceneTotalIsTheSumOfTheShownAmounts() {
		click(R.id.scene);
		pickDate(screen.findViewById(R.id.cdp_record_scene), 2023, 6, 1);
		type(R.id.edt_price_scene, "80000");
		click(R.id.rbtn_2_scene);
		click(R.id.btn_add_scene);
		click(R.id.rbtn_huan);
		pickDate(screen.findViewById(R.id.cdp_record_scene), 2023, 12, 1);
		type(R.id.edt_price_scene, "20000");
		click(R.id.btn_add_scene);
		assertEquals("|记录2 ：还款|日期 ： 2023-12-1|金额 ： 20000|优先偿还利息",
				recordText((ViewGroup) screen.findViewById(R.id.ll_records_scene), 1));

		pickDate(screen.findViewById(R.id.cdp_scene), 2024, 6, 1);
		// 66,258.89 is 63,489.53 plus 2,769.36, the sum the test name calls for.
		calculateExpecting("|本金：63,489.53元|利息：2,769.36元", "|合计：66,258.89元");
	}
}
