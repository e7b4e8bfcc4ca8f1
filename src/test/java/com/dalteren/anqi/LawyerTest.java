/*
 * Drives LawyerActivity, whose area and type spinners fill from server data. It checks the fee
 * text, the notices and which fields show for the chosen area and type. open waits until the type
 * spinner has text, so each test that uses it starts after the types have arrived.
 */
package com.dalteren.anqi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteren.anqi.view.nicespinner.NiceSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LawyerTest extends ScreenTest {

	private LawyerActivity open() {
		LawyerActivity screen = Robolectric.buildActivity(LawyerActivity.class).setup().get();
		waitFor(() -> ((TextView) screen.findViewById(R.id.ns_type)).length() > 0);
		return screen;
	}

	@Test
	public void feeForAnAmountInTheFirstArea() {
		LawyerActivity screen = open();
		TextView result = (TextView) screen.findViewById(R.id.tv_result);
		assertEquals("北京", ((TextView) screen.findViewById(R.id.ns_area)).getText().toString());
		assertEquals("注：按北京市律师服务收费标准计算", ((TextView) screen.findViewById(R.id.tv_notice)).getText().toString());
		assertEquals("民事案件", ((TextView) screen.findViewById(R.id.ns_type)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_price).getVisibility());
		// For the first area and the default type, both the amount row and the cb checkbox are
		// shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cb).getVisibility());

		((EditText) screen.findViewById(R.id.edt_price)).setText("200000");
		screen.findViewById(R.id.btn_calculation).performClick();
		waitFor(() -> result.length() > 0);
		assertEquals("民事案件律师费：11,000.00元, 地区：北京", result.getText().toString());
		((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
		screen.findViewById(R.id.btn_calculation).performClick();
		// Checking cb gives 16,500.00, which is 1.5 × 11,000.00. startsWith is needed because the
		// old result already has text, so waiting on its length would pass at once.
		waitFor(() -> result.getText().toString().startsWith("民事案件律师费：16,500.00元"));

		// Reset clears the result, the amount and cb.
		screen.findViewById(R.id.btn_reset).performClick();
		assertEquals("", result.getText().toString());
		assertEquals("", ((EditText) screen.findViewById(R.id.edt_price)).getText().toString());
		assertEquals(false, ((CheckBox) screen.findViewById(R.id.cb)).isChecked());
	}

	@Test
	public void calculateWithoutTypesAsksForAType() {
		// With requests refused, the error toast carries status 0 and the type spinner stays
		// empty, so calculating asks for a type.
		withRefusedRequests(() -> {
			LawyerActivity screen = Robolectric.buildActivity(LawyerActivity.class).setup().get();
			waitFor(() -> "0 服务器出错~".equals(toast()));
			screen.findViewById(R.id.btn_calculation).performClick();
			assertEquals("请选择类型~", toast());
		});
	}

	@Test
	public void areaOfTheProvinceSavedInSettingsIsSelected() {
		// Saved before the activity is built, so the area for province id 31 is chosen at start.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
				.putString("PROVINCE_ID", "31").commit();
		LawyerActivity screen = open();
		assertEquals("上海", ((TextView) screen.findViewById(R.id.ns_area)).getText().toString());
		assertEquals("注：无", ((TextView) screen.findViewById(R.id.tv_notice)).getText().toString());
		// This area hides cb.
		assertEquals(View.GONE, screen.findViewById(R.id.cb).getVisibility());
	}

	@Test
	public void typeWithoutAnAmountIsCalculatedAtOnce() {
		LawyerActivity screen = open();
		TextView result = (TextView) screen.findViewById(R.id.tv_result);
		// Index 1 is a type without an amount: the amount row hides, and a result appears without
		// pressing calculate.
		pick((NiceSpinner) screen.findViewById(R.id.ns_type), 1);
		assertEquals(View.GONE, screen.findViewById(R.id.rl_price).getVisibility());
		waitFor(() -> result.length() > 0);
		assertEquals("刑事案件律师费：10,000.00元, 地区：北京", result.getText().toString());
	}
}
