/*
 * Personal injury calculator screen that supplies only its layout and title; its calculation and
 * reset hooks do nothing.
 */
package com.dalteren.anqi;

import android.view.View;

import com.dalteren.anqi.base.BaseActiviy;

public class LifeDamageActivity extends BaseActiviy {

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.activity_life_damage, null);
	}

	@Override
	protected String getTitleName() {
		return "人生损伤计算器";
	}

	@Override
	protected void calculation() {

	}

	@Override
	protected void reset() {

	}

}
