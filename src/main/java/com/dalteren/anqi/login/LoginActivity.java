/*
 * Login screen that supplies only its layout and an empty title to the base activity; its
 * calculation and reset handlers do nothing.
 */
package com.dalteren.anqi.login;

import android.view.View;

import com.dalteren.anqi.R;
import com.dalteren.anqi.base.BaseActiviy;

public class LoginActivity extends BaseActiviy {
	
	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.activity_login, null);
	}
	@Override
	protected String getTitleName() {
		return "";
	}
	@Override
	protected void calculation() {
	}
	@Override
	protected void reset() {
	}
	
}
