/*
 * Date calculator screen with three modes, each backed by a server request: the difference between
 * two dates, a date moved forward or back by years, months and days, and an appeal deadline
 * counted from a date. Picking a tab in onSelect sets the mode, shows the matching input panel and
 * resets the pickers and options. The calculation override then builds and posts the request for
 * the current mode, with dates sent as the year-month-day text held in the picker views. Replies
 * come back through onSuccess, tagged by request code, and are drawn as rows in ll_result, which
 * is emptied before each new result.
 */
package com.dalteren.anqi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalteren.anqi.base.BaseActiviy;
import com.dalteren.anqi.util.HttpUtils;
import com.dalteren.anqi.view.CustomDatePickTextView;
import com.dalteren.anqi.view.CustomTab;
import com.dalteren.anqi.view.ResultItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own tab listener, date-picker listener and HTTP callback, so every picker and
 * request reports back into this one object.
 */
public class DateActivity extends BaseActiviy implements
		CustomTab.OnTabSelecteListener, CustomDatePickTextView.OnDateSelectListener,
		HttpUtils.CallBack {

	@ViewInject(R.id.customtab)
	private CustomTab customTab;
	@ViewInject(R.id.ll_result)
	private LinearLayout ll_result;
	@ViewInject(R.id.ll_diff)
	private LinearLayout ll_diff;
	@ViewInject(R.id.ll_plus)
	private LinearLayout ll_plus;
	@ViewInject(R.id.ll_shangsu)
	private LinearLayout ll_shangsu;
	@ViewInject(R.id.cdp_start_diff)
	private CustomDatePickTextView cdp_start_diff;
	@ViewInject(R.id.cdp_end_diff)
	private CustomDatePickTextView cdp_end_diff;
	@ViewInject(R.id.cb_diff)
	private CheckBox cb_diff;
	@ViewInject(R.id.cdp_plus)
	private CustomDatePickTextView cdp_plus;
	@ViewInject(R.id.rg_plus)
	private RadioGroup rg_plus;
	@ViewInject(R.id.rbtn_p)
	private RadioButton rbtn_p;// +
	@ViewInject(R.id.rbtn_m)
	private RadioButton rbtn_m;// -
	@ViewInject(R.id.cdp_shangsu)
	private CustomDatePickTextView cdp_shangsu;

	@ViewInject(R.id.rg_shangsu)
	private RadioGroup rg_shangsu;
	@ViewInject(R.id.rbtn_15)
	private RadioButton rbtn_15;
	@ViewInject(R.id.rbtn_10)
	private RadioButton rbtn_10;
	@ViewInject(R.id.edt_y_plus)
	private EditText edt_y_plus;
	@ViewInject(R.id.edt_m_plus)
	private EditText edt_m_plus;
	@ViewInject(R.id.edt_d_plus)
	private EditText edt_d_plus;

	/**
	 * Selects which calculation runs: 1 is date difference, 2 is add or subtract, 3 is appeal
	 * period. Only onSelect changes it, so it stays 1 until a tab is chosen.
	 */
	private int mode = 1;// 计算的模式

	/**
	 * Tab labels mapped to the view ids that onSelect switches on; LinkedHashMap keeps insertion
	 * order, so CustomTab receives the tabs in the order listed here.
	 */
	private static final Map<String, Integer> data = new LinkedHashMap<String, Integer>();
	static {
		data.put("上诉期计算", R.id.shangsu);
		data.put("计算两个日期之差", R.id.diff);
		data.put("加,减指定天数之后的日期", R.id.plus);
	}

	/**
	 * Tags each POST so onSuccess can route the reply to the matching parser; the three values
	 * must stay distinct.
	 */
	private static final int REQUESTCODE_DATEDIFF = 0;
	private static final int REQUESTCODE_CALDATE = 1;
	private static final int REQUESTCODE_APPEALPERIOD = 2;

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.activity_date, null);
	}

	@Override
	protected String getTitleName() {
		return "日期计算器";
	}

	@Override
	protected void calculation() {
		// An unknown mode value falls through and sends nothing.
		switch (mode) {
		case 1:
			calcDiff();
			break;
		case 2:
			calcPlus();
			break;
		case 3:
			calcShangsu();
			break;
		default:
			break;
		}
	}

	@Override
	protected void reset() {
		reSet();
	}

	/**
	 * Clears the diff and plus pickers and the result rows, and restores the default options:
	 * include-start off, add, 15 days. The appeal date is set to today instead of cleared, so that
	 * mode can compute at once. The year, month and day text fields are left as they are.
	 */
	private void reSet() {
		cdp_start_diff.setText("");
		cdp_end_diff.setText("");
		cdp_plus.setText("");
		Calendar cl = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. Nothing is zero-padded, so the fifth day of
		// the fourth month is written with "4" and "5", not "04" and "05".
		cdp_shangsu.setText(new StringBuilder().append(cl.get(Calendar.YEAR))
				.append("-").append(cl.get(Calendar.MONTH) + 1).append("-")
				.append(cl.get(Calendar.DAY_OF_MONTH)).toString());
		cb_diff.setChecked(false);
		rbtn_p.setChecked(true);
		rbtn_15.setChecked(true);
		ll_result.removeAllViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// Listeners are attached before setData, so any selection event raised while the tabs are
		// built already reaches onSelect.
		customTab.setOnSelecteListener(this);
		customTab.setData(data);
		cdp_start_diff.setOnDateSelectListener(this);
		cdp_end_diff.setOnDateSelectListener(this);
		cb_diff.setChecked(false);
		cdp_plus.setOnDateSelectListener(this);
		rbtn_p.setChecked(true);
		cdp_shangsu.setOnDateSelectListener(this);
		rbtn_15.setChecked(true);
	}

	@Override
	public void onSelect(View v) {
		// Each branch shows one input panel, records the mode and calls reSet, so switching tabs
		// drops the dates and results of the previous mode.
		switch (v.getId()) {
		case R.id.diff:
			ll_diff.setVisibility(View.VISIBLE);
			ll_plus.setVisibility(View.GONE);
			ll_shangsu.setVisibility(View.GONE);
			mode = 1;
			reSet();
			break;
		case R.id.plus:
			ll_diff.setVisibility(View.GONE);
			ll_plus.setVisibility(View.VISIBLE);
			ll_shangsu.setVisibility(View.GONE);
			mode = 2;
			reSet();
			break;
		case R.id.shangsu:
			ll_diff.setVisibility(View.GONE);
			ll_plus.setVisibility(View.GONE);
			ll_shangsu.setVisibility(View.VISIBLE);
			mode = 3;
			reSet();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSelect(View v, int year, int month, int dayOfMonth) {
		// Writes the picked date into the picker that raised it. The month is appended as
		// received, with no +1, unlike reSet.
		switch (v.getId()) {
		case R.id.cdp_start_diff:
			cdp_start_diff.setText(new StringBuilder().append(year).append("-")
					.append(month).append("-").append(dayOfMonth)
					.toString());
			break;
		case R.id.cdp_end_diff:
			cdp_end_diff.setText(new StringBuilder().append(year).append("-")
					.append(month).append("-").append(dayOfMonth)
					.toString());
			break;
		case R.id.cdp_plus:
			cdp_plus.setText(new StringBuilder().append(year).append("-")
					.append(month).append("-").append(dayOfMonth)
					.toString());
			break;
		case R.id.cdp_shangsu:
			cdp_shangsu.setText(new StringBuilder().append(year).append("-")
					.append(month).append("-").append(dayOfMonth)
					.toString());
			break;
		default:
			break;
		}
	}

	/** 计算日期差 */
	private void calcDiff() {
		// Both dates must be chosen; otherwise only a toast is shown and no request is made.
		if (TextUtils.isEmpty(cdp_start_diff.getText().toString())
				|| "".equals(cdp_start_diff.getText().toString())
				|| TextUtils.isEmpty(cdp_end_diff.getText().toString())
				|| "".equals(cdp_end_diff.getText().toString())) {
			Toast.makeText(this, "请选择日期~", Toast.LENGTH_SHORT).show();
		} else {
			// includeStartDate is sent as a boolean, and the dates are sent as the displayed text.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("start", cdp_start_diff.getText().toString());
			params.put("end", cdp_end_diff.getText().toString());
			params.put("includeStartDate", cb_diff.isChecked());
			HttpUtils.doPost(this, "正在计算...", "http://calc-api.example/api/dateDiff",
					MyApplication.getRequestParams(params),
					REQUESTCODE_DATEDIFF, this);
		}
	}

	/** 计算加减天数后的日期 */
	private void calcPlus() {
		if (TextUtils.isEmpty(cdp_plus.getText().toString())
				|| "".equals(cdp_plus.getText().toString())) {
			Toast.makeText(this, "请选择日期~", Toast.LENGTH_SHORT).show();
		} else {
			if (!TextUtils.isEmpty(edt_y_plus.toString())
					&& !TextUtils.isEmpty(edt_m_plus.toString())
					&& !TextUtils.isEmpty(edt_d_plus.toString())) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("date", cdp_plus.getText().toString());
				// Starts as "+" and becomes "-" only when rbtn_m is checked, so with neither
				// button checked the request adds.
				String operation = "+";
				if (rbtn_p.isChecked()) {
					operation = "+";
				}
				if (rbtn_m.isChecked()) {
					operation = "-";
				}
				params.put("operation", operation);
				// The year, month and day amounts are sent as raw text; no number check is done
				// here.
				params.put("year", edt_y_plus.getText().toString());
				params.put("month", edt_m_plus.getText().toString());
				params.put("day", edt_d_plus.getText().toString());
				HttpUtils.doPost(this, "正在计算...", "http://calc-api.example/api/calDate",
						MyApplication.getRequestParams(params),
						REQUESTCODE_CALDATE, this);
			}
		}
	}

	/** 计算上诉期 */
	private void calcShangsu() {
		if (TextUtils.isEmpty(cdp_shangsu.getText().toString())
				|| "".equals(cdp_shangsu.getText().toString())) {
			Toast.makeText(this, "请选择日期~", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("date", cdp_shangsu.getText().toString());
			// Defaults to 15 and becomes 10 only when rbtn_10 is checked.
			int period = 15;
			if (rbtn_15.isChecked()) {
				period = 15;
			}
			if (rbtn_10.isChecked()) {
				period = 10;
			}
			params.put("period", period);
			HttpUtils.doPost(this, "正在计算...", "http://calc-api.example/api/appealPeriod",
					MyApplication.getRequestParams(params),
					REQUESTCODE_APPEALPERIOD, this);
		}
	}

	@Override
	public void onSuccess(int requestCode, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// Code 1 routes the reply by request code. Code 0 shows the server's info and resets
			// the inputs. Any other code is ignored without a message.
			if (jo.getInt("code") == 1) {
				switch (requestCode) {
				case REQUESTCODE_DATEDIFF:// 日期计算
					parseDateDiff(jo);
					break;
				case REQUESTCODE_CALDATE:// 计算加减天数后的日期
					parsePlusDate(jo);
					break;
				case REQUESTCODE_APPEALPERIOD:// 计算上诉期
					parseShangsu(jo);
					break;
				default:
					break;
				}
			}
			if (jo.getInt("code") == 0) {
				String info = jo.getString("info");
				Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
				reSet();
			}
		} catch (Exception e) {
			// A reply that is not JSON, or that lacks a key a parser reads, is only printed. The
			// user sees no message, and the old result rows stay because the parsers read every
			// key before clearing the layout.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int requestCode, int responseCode, String error_msg) {
		// Shows only the HTTP response code; error_msg is not shown.
		Toast.makeText(this,
				new StringBuilder().append(responseCode).append(" 服务器出错~")
						.toString(), Toast.LENGTH_SHORT).show();
	}

	/** [DateDiff] 计算日期差 */
	private void parseDateDiff(JSONObject jo) throws Exception {
		// This local data hides the static tab map of the same name inside this method.
		JSONObject data = jo.getJSONObject("data");
		String year = data.getString("year");
		String month = data.getString("month");
		String day = data.getString("day");
		String totalDays = data.getString("totalDays");

		ll_result.removeAllViews();
		List<String> list1 = new ArrayList<String>();
		// For example, year 1, month 2 and day 3 give "1年2个月3日", and totalDays 430 gives a second
		// row "430日".
		list1.add(new StringBuilder().append(year).append("年").append(month)
				.append("个月").append(day).append("日").toString());
		ResultItemView riv1 = new ResultItemView(this, "", list1);
		ll_result.addView(riv1);

		List<String> list2 = new ArrayList<String>();
		list2.add(new StringBuilder().append(totalDays).append("日").toString());
		ResultItemView riv2 = new ResultItemView(this, "", list2);
		ll_result.addView(riv2);
	}

	/** [CalDate]计算加指定天数后的日期 */
	private void parsePlusDate(JSONObject jo) throws Exception {
		JSONObject data = jo.getJSONObject("data");
		// Shows the server's text as a single row; the client does not parse the resulting date.
		String text = data.getString("text");

		ll_result.removeAllViews();
		List<String> list2 = new ArrayList<String>();
		list2.add(text);
		ResultItemView riv2 = new ResultItemView(this, "", list2);
		ll_result.addView(riv2);
	}

	/** 计算上诉期 */
	private void parseShangsu(JSONObject jo) throws Exception {
		JSONObject data = jo.getJSONObject("data");
		// Like parsePlusDate, this shows the server's text unchanged as the only result row.
		String text = data.getString("text");

		ll_result.removeAllViews();
		List<String> list2 = new ArrayList<String>();
		list2.add(text);
		ResultItemView riv2 = new ResultItemView(this, "", list2);
		ll_result.addView(riv2);
	}
}
