/*
 * Checks the home screen's navigation and that each screen shows its title and closes from its
 * back button. The grid has six entries: the first four start their calculator screens, while the
 * last two start nothing and only toast.
 */
package com.dalteren.anqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dalteren.anqi.login.LoginActivity;
import com.dalteren.anqi.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends ScreenTest {

	@Test
	public void gridMenuAndQuickCalcOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gv_home);
		String[] names = { "诉讼费计算器", "律师费计算器", "日期计算器", "利息费计算器", "人生损伤计算器", "工伤工亡计算器" };
		Class<?>[] screens = { LitigationActivity.class, LawyerActivity.class, DateActivity.class,
				InterestActivity.class };
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], text(grid.getAdapter().getView(i, null, grid), R.id.tv));
			// getNextStartedActivity also consumes the intent, so no later check sees an earlier
			// start.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			if (i < 4) {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			} else {
				assertEquals(null, started);
				assertEquals("此功能火速开发中...", toast());
			}
		}

		main.findViewById(R.id.iv_home_menu).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Quick calculation with an empty amount only toasts; with one it opens the fee screen and
		// passes the amount as the money extra.
		main.findViewById(R.id.btn_susuan).performClick();
		assertEquals("请输入金额", toast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		((EditText) main.findViewById(R.id.edt_money)).setText("120000");
		main.findViewById(R.id.btn_susuan).performClick();
		Intent quick = shadowOf(main).getNextStartedActivity();
		assertEquals(LitigationActivity.class.getName(), quick.getComponent().getClassName());
		assertEquals("120000", quick.getStringExtra("money"));
	}

	@Test
	public void everyScreenOpensWithItsTitleAndClosesOnBack() {
		// LoginActivity's title is expected empty, and the interest screen's title is checked as
		// 利息计算器, not its grid label.
		Object[][] screens = { { LitigationActivity.class, "诉讼费计算器" }, { LawyerActivity.class, "律师费计算器" },
				{ DateActivity.class, "日期计算器" }, { InterestActivity.class, "利息计算器" },
				{ SettingActivity.class, "设置" }, { LoginActivity.class, "" },
				{ InjuryDieActivity.class, "工伤工亡计算器" }, { LifeDamageActivity.class, "人生损伤计算器" } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
			assertEquals(screen[1], text(activity.getWindow().getDecorView(), R.id.title_name));
			activity.findViewById(R.id.btn_back).performClick();
			// isFinishing turns true once the back tap has finished the screen.
			assertTrue(activity.isFinishing());
		}
	}
}
