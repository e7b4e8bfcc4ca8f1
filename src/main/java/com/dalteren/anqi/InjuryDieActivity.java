/*
 * Injury and death calculator screen that supplies only its layout and title; its calculation and
 * reset hooks do nothing.
 */
package com.dalteren.anqi;

import android.view.View;

import com.dalteren.anqi.base.BaseActiviy;

public class InjuryDieActivity extends BaseActiviy {

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.activity_injury_die, null);
	}

	@Override
	protected String getTitleName() {
		return "工伤工亡计算器";
	}

	@Override
	protected void calculation() {

	}

	@Override
	protected void reset() {

	}

}
