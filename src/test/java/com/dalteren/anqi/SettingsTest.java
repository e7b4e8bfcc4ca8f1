/*
 * Checks two flows. On start, the application obtains a token that request parameters then carry.
 * The settings screen saves province, city and email to the SETTINGS preferences and shows them
 * again when reopened.
 */
package com.dalteren.anqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dalteren.anqi.setting.SettingActivity;
import com.dalteren.anqi.view.nicespinner.NiceSpinner;

import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends ScreenTest {

	@Test
	public void startGetsATokenThatLaterRequestsCarry() {
		// Both statics are cleared before onCreate runs again, so the token awaited below comes
		// from this start.
		MyApplication.client = null;
		MyApplication.token = null;
		((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
		waitFor(() -> MyApplication.token != null);
		// Throws unless the token has the UUID form the server hands out.
		UUID.fromString(MyApplication.token);
		assertTrue(MyApplication.getRequestParams(new HashMap<String, Object>()).toString()
				.contains("tokenId=" + MyApplication.token));
	}

	@Test
	public void savedProvinceCityAndEmailComeBack() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		NiceSpinner province = (NiceSpinner) settings.findViewById(R.id.cdp_province);
		NiceSpinner city = (NiceSpinner) settings.findViewById(R.id.cdp_city);
		// Waiting on the first city of the first province covers both lists.
		waitFor(() -> "东城区".equals(city.getText().toString()));
		assertEquals("北京市", province.getText().toString());

		pick(province, 2);
		// Picking 广东省 reloads the cities and shows its first, 广州市.
		waitFor(() -> "广州市".equals(city.getText().toString()));
		assertEquals("广东省", province.getText().toString());
		pick(city, 1);
		assertEquals("深圳市", city.getText().toString());
		((EditText) settings.findViewById(R.id.edt_email)).setText("a@b.cn");
		settings.findViewById(R.id.btn_save).performClick();
		assertEquals("保存成功", toast());
		assertTrue(settings.isFinishing());
		SharedPreferences sp = settings.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		// Ids rather than names are saved: 44 for 广东省 and 4403 for 深圳市.
		assertEquals("44", sp.getString("PROVINCE_ID", null));
		assertEquals("4403", sp.getString("CITY_ID", null));
		assertEquals("a@b.cn", sp.getString("Email", null));

		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		EditText email = (EditText) again.findViewById(R.id.edt_email);
		waitFor(() -> "a@b.cn".equals(email.getText().toString()));
		assertEquals("广东省", ((NiceSpinner) again.findViewById(R.id.cdp_province)).getText().toString());
		assertEquals("深圳市", ((NiceSpinner) again.findViewById(R.id.cdp_city)).getText().toString());
	}
}
