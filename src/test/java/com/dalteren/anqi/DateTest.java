/*
 * Drives DateActivity through its appeal-period, date-difference and date-shift modes and checks
 * the rows put into ll_result. The field initialisers build a fresh activity for each test,
 * because JUnit creates a new instance for each test method.
 */
package com.dalteren.anqi;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DateTest extends ScreenTest {

	private DateActivity screen = Robolectric.buildActivity(DateActivity.class).setup().get();
	private ViewGroup result = (ViewGroup) screen.findViewById(R.id.ll_result);

	/**
	 * Waits on the row count only, so it cannot tell a new result from an old one with the same
	 * count.
	 */
	private void calculate(int rows) {
		screen.findViewById(R.id.btn_calculation).performClick();
		waitFor(() -> result.getChildCount() == rows);
	}

	@Test
	public void appealPeriodEndsOnAWeekdayAfterItsDays() {
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.DAY_OF_MONTH), text(screen.findViewById(R.id.ll_shangsu), R.id.cdp_shangsu));
		// 21 Dec 2026 is the Monday after Saturday 19 Dec, which is fifteen days after Friday 4
		// Dec; ten days after 4 Dec is Monday 14 Dec.
		pickDate(screen.findViewById(R.id.cdp_shangsu), 2026, 12, 4);
		assertEquals("2026-12-4", text(screen.findViewById(R.id.ll_shangsu), R.id.cdp_shangsu));
		calculate(1);
		assertEquals(Arrays.asList("|上诉期最后一日：2026-12-21"), results(result));
		screen.findViewById(R.id.rbtn_10).performClick();
		calculate(1);
		// calculate(1) would return at once because one row is already shown, so the wait is on
		// the new text.
		waitFor(() -> results(result).equals(Arrays.asList("|上诉期最后一日：2026-12-14")));
	}

	@Test
	public void differenceOfTwoDates() {
		screen.findViewById(R.id.diff).performClick();
		screen.findViewById(R.id.btn_calculation).performClick();
		assertEquals("请选择日期~", toast());
		pickDate(screen.findViewById(R.id.cdp_start_diff), 2024, 1, 31);
		pickDate(screen.findViewById(R.id.cdp_end_diff), 2025, 3, 1);
		screen.findViewById(R.id.cb_diff).performClick();
		calculate(2);
		// 396 is one more than the 395 days from 31 Jan 2024 to 1 Mar 2025, with cb_diff checked.
		assertEquals(Arrays.asList("|1年1个月2日", "|396日"), results(result));

		pickDate(screen.findViewById(R.id.cdp_start_diff), 2025, 3, 2);
		screen.findViewById(R.id.btn_calculation).performClick();
		// A start after the end clears the result rows and the start field.
		waitFor(() -> result.getChildCount() == 0);
		assertEquals("截止日期不能早于起始日期", toast());
		assertEquals("", text(screen.findViewById(R.id.ll_diff), R.id.cdp_start_diff));
	}

	@Test
	public void dateMovedByYearsMonthsAndDays() {
		screen.findViewById(R.id.plus).performClick();
		pickDate(screen.findViewById(R.id.cdp_plus), 2024, 1, 31);
		((EditText) screen.findViewById(R.id.edt_m_plus)).setText("1");
		calculate(1);
		// One month after 31 Jan 2024 falls on 29 Feb, the last day of that leap-year month.
		assertEquals(Collections.singletonList("|2024-2-29"), results(result));
		screen.findViewById(R.id.rbtn_m).performClick();
		((EditText) screen.findViewById(R.id.edt_y_plus)).setText("1");
		((EditText) screen.findViewById(R.id.edt_d_plus)).setText("2");
		screen.findViewById(R.id.btn_calculation).performClick();
		// 2022-12-29 is 2024-1-31 moved back one year, one month and two days.
		waitFor(() -> results(result).equals(Collections.singletonList("|2022-12-29")));
	}
}
