/*
 * Runs an interest calculator screen with three tabs: general interest, overdue interest, and a
 * scenario of borrowings and repayments. It sends each tab's inputs to a remote service for the
 * result. The tab callback sets mode and clears every input through reSet, and calculation then
 * dispatches on mode to a validate, prepare and post sequence: form parameters for the general
 * tab, a JSON body with a record array for the other two. Radio listeners keep the two rate
 * choices in shared arrays and toggle panels, so they are attached in init before the initial
 * checks. Replies return through onSuccess by request code and are drawn into ll_result, whose
 * mail icon rebuilds the same request from the current inputs with a recipient added.
 */
package com.dalteren.anqi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalteren.anqi.base.BaseActiviy;
import com.dalteren.anqi.entity.DetailsObj;
import com.dalteren.anqi.entity.PerformRecordObj;
import com.dalteren.anqi.entity.SceneRecordObj;
import com.dalteren.anqi.util.CommonUtils;
import com.dalteren.anqi.util.HttpUtils;
import com.dalteren.anqi.view.CustomDatePickTextView;
import com.dalteren.anqi.view.CustomTab;
import com.dalteren.anqi.view.FlowLayout;
import com.dalteren.anqi.view.ResultItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestActivity extends BaseActiviy implements
		CustomTab.OnTabSelecteListener, CustomDatePickTextView.OnDateSelectListener,
		CompoundButton.OnCheckedChangeListener, HttpUtils.CallBack {

	// 一般利息：
	@ViewInject(R.id.edt_price_interest_normal)
	private EditText edt_price_interest_normal;

	@ViewInject(R.id.cdp_from_interest_normal)
	private CustomDatePickTextView cdp_from_interest_normal;

	@ViewInject(R.id.cdp_to_interest_normal)
	private CustomDatePickTextView cdp_to_interest_normal;

	@ViewInject(R.id.flowlayout_interest_normal)
	private FlowLayout flowlayout_interest_normal;

	/**
	 * Normal-tab rate choices; they sit inside flowlayout_interest_normal rather than one
	 * RadioGroup, so onCheckedChanged keeps them exclusive by hand.
	 */
	@ViewInject(R.id.rbtn_1)
	private RadioButton rbtn_1;
	@ViewInject(R.id.rbtn_2)
	private RadioButton rbtn_2;
	@ViewInject(R.id.rbtn_4)
	private RadioButton rbtn_4;
	@ViewInject(R.id.rbtn_24)
	private RadioButton rbtn_24;
	@ViewInject(R.id.rbtn_nianxi)
	private RadioButton rbtn_nianxi;
	@ViewInject(R.id.edt_nianxi)
	private EditText edt_nianxi;

	@ViewInject(R.id.ll_result)
	private LinearLayout ll_result;

	/**
	 * Mail and detail icons over the result area; this activity assigns their click listeners only
	 * in parseNormal and parseScene, so each acts on the latest parsed result.
	 */
	@ViewInject(R.id.lv_mail)
	private ImageView lv_mail;

	@ViewInject(R.id.lv_detail)
	private ImageView lv_detail;

	/**
	 * Scene-tab rate choices, the same scheme as the normal ones plus a no-interest option that
	 * stores kind "no" with value "0".
	 */
	@ViewInject(R.id.rbtn_1_scene)
	private RadioButton rbtn_1_scene;
	@ViewInject(R.id.rbtn_2_scene)
	private RadioButton rbtn_2_scene;
	@ViewInject(R.id.rbtn_4_scene)
	private RadioButton rbtn_4_scene;
	@ViewInject(R.id.rbtn_24_scene)
	private RadioButton rbtn_24_scene;
	@ViewInject(R.id.rbtn_no_scene)
	private RadioButton rbtn_no_scene;
	@ViewInject(R.id.rbtn_nianxi_scene)
	private RadioButton rbtn_nianxi_scene;
	@ViewInject(R.id.edt_nianxi_scene)
	private EditText edt_nianxi_scene;

	/**
	 * Scene-tab rate choice as {kind, value}, where kind is "multiple", "rate" or "no". Each radio
	 * change overwrites it, so stored records must take a copy (see getSceneMultipleOrRate).
	 */
	private String[] sceneMultipleOrRate = new String[2];
	/**
	 * Normal-tab rate choice as {kind, value}, kind "multiple" or "rate"; preCalcNormal sends it
	 * as one form field keyed by kind, e.g. multiple=2.
	 */
	private String[] normalMultipleOrRate = new String[2];
	@ViewInject(R.id.flowlayout_interest_scene)
	private FlowLayout flowlayout_interest_scene;

	// 变更
	@ViewInject(R.id.rbtn_jie)
	private RadioButton rbtn_jie;
	@ViewInject(R.id.rbtn_huan)
	private RadioButton rbtn_huan;

	// 约定
	@ViewInject(R.id.rbtn_lixi)
	private RadioButton rbtn_lixi;
	@ViewInject(R.id.rbtn_benjin)
	private RadioButton rbtn_benjin;
	@ViewInject(R.id.rbtn_anyueding)
	private RadioButton rbtn_anyueding;

	/**
	 * Amount row of the scene tab; JieHuan and Anyueding show it for borrowing and for
	 * interest-first or principal-first repayment, and hide it for repayment by agreement.
	 */
	@ViewInject(R.id.rl_price_scene)
	private RelativeLayout rl_price_scene;
	@ViewInject(R.id.ll_yueding_scene)
	private LinearLayout ll_yueding_scene;
	@ViewInject(R.id.rg_yueding)
	private RadioGroup rg_yueding;

	@ViewInject(R.id.edt_yueding_lixi_scene)
	private EditText edt_yueding_lixi_scene;
	@ViewInject(R.id.edt_yueding_benjin_scene)
	private EditText edt_yueding_benjin_scene;

	// 情景计算
	@ViewInject(R.id.cdp_scene)
	private CustomDatePickTextView cdp_scene;

	@ViewInject(R.id.cdp_record_scene)
	private CustomDatePickTextView cdp_record_scene;

	@ViewInject(R.id.ll_records_scene)
	private LinearLayout ll_records_scene;

	@ViewInject(R.id.btn_add_scene)
	private Button btn_add_scene;

	@ViewInject(R.id.edt_price_scene)
	private EditText edt_price_scene;

	/**
	 * Scene rate block, visible only while borrowing is chosen.
	 */
	@ViewInject(R.id.ll_lilv_scene)
	private LinearLayout ll_lilv_scene;

	// 逾期计算
	@ViewInject(R.id.cdp_from_over)
	private CustomDatePickTextView cdp_from_over;

	@ViewInject(R.id.cdp_to_over)
	private CustomDatePickTextView cdp_to_over;

	@ViewInject(R.id.cdp_record_over)
	private CustomDatePickTextView cdp_record_over;

	@ViewInject(R.id.ll_records_over)
	private LinearLayout ll_records_over;

	@ViewInject(R.id.edt_price_over)
	private EditText edt_price_over;

	@ViewInject(R.id.btn_add_over)
	private Button btn_add_over;

	/**
	 * Amount for the next overdue performance record; addPerformRecord reads it and only reSet
	 * clears it.
	 */
	@ViewInject(R.id.edt_price_record_over)
	private EditText edt_price_record_over;

	/**
	 * Overdue-tab performance records in entry order; addPerformRecord appends, the row delete tap
	 * removes, and preCalcOver sends them as the "performings" array.
	 */
	private List<PerformRecordObj> performRecords = new ArrayList<PerformRecordObj>();

	/**
	 * Scene-tab borrow and repay records in entry order, each holding its own copy of the rate;
	 * preCalcScene serializes them as "performings".
	 */
	private List<SceneRecordObj> sceneRecords = new ArrayList<SceneRecordObj>();

	/**
	 * Tab label to tab view id; a LinkedHashMap keeps iteration in the order put: normal, overdue,
	 * scene. Being static, it is filled once when the class loads, by the initializer below.
	 */
	private static final Map<String, Integer> data = new LinkedHashMap<String, Integer>();

	@ViewInject(R.id.customtab)
	private CustomTab customTab;

	@ViewInject(R.id.ll_normal)
	private LinearLayout ll_normal;

	@ViewInject(R.id.ll_over)
	private LinearLayout ll_over;

	@ViewInject(R.id.ll_scene)
	private LinearLayout ll_scene;

	static {
		data.put("一般利息", R.id.normal);
		data.put("逾期利息", R.id.over);
		data.put("情景计算", R.id.scene);
	}

	/**
	 * Values of mode, also passed to showEmailInputDialog to pick the mail endpoint.
	 */
	private static final int ACTION_NORMAL = 1;
	private static final int ACTION_OVER = 2;
	private static final int ACTION_SCENE = 3;
	/**
	 * Current tab; changed only by onSelect and read by calculation.
	 */
	private int mode = ACTION_NORMAL;

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.activity_interest, null);
	}

	@Override
	protected String getTitleName() {
		return "利息计算器";
	}

	@Override
	protected void calculation() {
		// Runs the calculation of the visible tab; a mode outside the three constants does
		// nothing.
		switch (mode) {
			case ACTION_NORMAL:
				calcNormal();
				break;
			case ACTION_OVER:
				calcOver();
				break;
			case ACTION_SCENE:
				calcScene();
				break;

		}
	}

	@Override
	protected void reset() {
		// Delegates to reSet, which the tab switch also calls.
		reSet();
	}

	/**
	 * Clears every input, record and result view, then restores the default rate and borrow
	 * choices through their listeners.
	 */
	private void reSet() {
		edt_nianxi.setText("");
		edt_nianxi_scene.setText("");
		edt_price_interest_normal.setText("");
		edt_price_over.setText("");
		edt_price_record_over.setText("");
		edt_price_scene.setText("");
		edt_yueding_benjin_scene.setText("");
		edt_yueding_lixi_scene.setText("");
		Calendar calendar = Calendar.getInstance();
		// Sets the scenario end date to today, with the month made 1-based and unpadded, so the
		// seventh of March reads year-3-7; the other date fields are emptied instead.
		cdp_scene.setText(calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		cdp_from_interest_normal.setText("");
		cdp_from_over.setText("");
		cdp_record_over.setText("");
		cdp_record_scene.setText("");
		cdp_to_interest_normal.setText("");
		cdp_to_over.setText("");
		// Lists and their row containers are cleared together so the shown records match what will
		// be sent.
		performRecords.clear();
		sceneRecords.clear();
		ll_records_over.removeAllViews();
		ll_records_scene.removeAllViews();
		ll_result.removeAllViews();
		// A button that is already checked fires no change callback here, so normalMultipleOrRate
		// and sceneMultipleOrRate keep their current values.
		rbtn_1.setChecked(true);
		rbtn_jie.setChecked(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// Listeners must be attached before the setChecked(true) calls below. Otherwise the
		// initial checks fire nothing, leaving normalMultipleOrRate, sceneMultipleOrRate and the
		// scene visibility unset.
		setRadioGroupNormal();

		// Each date field reports its pick to onDateSelect, which tells them apart by view id.
		cdp_from_interest_normal.setOnDateSelectListener(this);

		cdp_to_interest_normal.setOnDateSelectListener(this);

		// With the listener now attached, this check runs onCheckedChanged and stores multiple 1
		// in normalMultipleOrRate.
		rbtn_1.setChecked(true);

		// 情景计算
		cdp_scene.setOnDateSelectListener(this);

		cdp_record_scene.setOnDateSelectListener(this);

		// One JieHuan instance serves both buttons and branches on the view id; the same holds for
		// Anyueding below.
		JieHuan jieHuan = new JieHuan();

		rbtn_jie.setOnCheckedChangeListener(jieHuan);
		rbtn_huan.setOnCheckedChangeListener(jieHuan);

		Anyueding anyueding = new Anyueding();

		rbtn_lixi.setOnCheckedChangeListener(anyueding);
		rbtn_benjin.setOnCheckedChangeListener(anyueding);
		rbtn_anyueding.setOnCheckedChangeListener(anyueding);

		// Checking borrow runs JieHuan, which also checks rbtn_1_scene and so fills
		// sceneMultipleOrRate with multiple 1.
		rbtn_jie.setChecked(true);

		// Both add buttons route to this activity's onClick.
		btn_add_scene.setOnClickListener(this);

		// 逾期利息
		cdp_from_over.setOnDateSelectListener(this);

		cdp_to_over.setOnDateSelectListener(this);

		cdp_record_over.setOnDateSelectListener(this);

		btn_add_over.setOnClickListener(this);

		// The tab selects its first page through onSelect, whose reSet checks rbtn_1 and rbtn_jie,
		// so it comes after the listeners and the initial checks above.
		customTab.setOnSelecteListener(this);
		customTab.setData(data);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first, then only the two add buttons are handled here; other ids fall
		// through.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_add_over:
				addPerformRecord();
				break;
			case R.id.btn_add_scene:

				addSceneRecord();

				break;
		}
	}

	/**
	 * 添加一条履行记录
	 */
	private void addPerformRecord() {
		// A new record per tap; the date is checked before the amount, and the amount is stored as
		// typed text without numeric parsing.
		PerformRecordObj pObj = new PerformRecordObj();
		if (!TextUtils.isEmpty(cdp_record_over.getText().toString())
				&& !"".equals(cdp_record_over.getText().toString())) {
			if (TextUtils.isEmpty(edt_price_record_over.getText().toString())) {
				Toast.makeText(InterestActivity.this,
						("请填写履行金额~"), Toast.LENGTH_SHORT).show();
			} else {
				pObj.setDate(cdp_record_over.getText().toString());
				pObj.setAmount(edt_price_record_over.getText().toString());
				performRecords.add(pObj);
				// The row list is rebuilt from performRecords after each add.
				notifyOverViewShow();
			}
		} else {
			Toast.makeText(InterestActivity.this,
					("请选择履行日期~"), Toast.LENGTH_SHORT).show();
		}
	}

	private void notifyOverViewShow() {
		// Redraws all rows from performRecords, numbering them from 1 by position, so removing the
		// second of three renumbers the third as 2.
		ll_records_over.removeAllViews();
		int i = 1;
		for (final PerformRecordObj per : performRecords) {
			List<String> list = new ArrayList<String>();
			list.add("记录" + (i++) + " : " + per.getDate());
			ResultItemView view = new ResultItemView(this, "", list);
			view.getTv_del().setVisibility(TextView.VISIBLE);
			// The delete view shows the record's amount as its text and removes the record when
			// tapped.
			view.getTv_del().setText(per.getAmount());
			view.getTv_del().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// List.remove(Object) drops the first record equal to per, then the rows are
					// drawn again.
					performRecords.remove(per);
					notifyOverViewShow();
				}
			});
			ll_records_over.addView(view);
		}
	}

	private void addSceneRecord() {
		SceneRecordObj sceneRecordObj = new SceneRecordObj();

		// Checks run in order: record date, amount, agreed principal and interest, then custom
		// rate; the first failure shows a toast and nothing is added.
		if (!TextUtils.isEmpty(cdp_record_scene.getText().toString())
				&& !"".equals(cdp_record_scene.getText().toString())) {
			// The amount is required when borrowing, and when repaying unless repayment follows
			// the agreement, where principal and interest are asked for instead.
			if ((TextUtils.isEmpty(edt_price_scene.getText().toString()) && rbtn_jie
					.isChecked())
					|| (rbtn_huan.isChecked()
					&& TextUtils
					.isEmpty(edt_price_scene.getText()
							.toString()) && !rbtn_anyueding
					.isChecked())) {
				Toast.makeText(InterestActivity.this,
						("请填写金额~"), Toast.LENGTH_SHORT)
						.show();
			} else if (rbtn_anyueding.isChecked()
					&& (TextUtils.isEmpty(edt_yueding_lixi_scene.getText()
					.toString()) || TextUtils.isEmpty(edt_yueding_benjin_scene
					.getText().toString()))) {
				Toast.makeText(InterestActivity.this,
						("请填写金额~"), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils
					.isEmpty(edt_nianxi_scene.getText().toString())
					&& edt_nianxi_scene.isEnabled()) {
				// The custom rate is required whenever its field is enabled, whether borrowing or
				// repaying.
				Toast.makeText(InterestActivity.this,
						("请填写利率~"), Toast.LENGTH_SHORT)
						.show();
			} else {
				sceneRecordObj.setDate(cdp_record_scene.getText().toString());
				sceneRecordObj.setMoney(edt_price_scene.getText().toString());
				// Every record gets a copy of the rate, repayments included, though only
				// borrowings show or send it.
				sceneRecordObj.setRate(getSceneMultipleOrRate());
				sceneRecordObj.setRepay(!rbtn_jie.isChecked());
				// True only for interest-first; principal-first and by-agreement both store false.
				sceneRecordObj.setInterestPrior(rbtn_lixi.isChecked());
				// Agreed principal and interest are kept only for a repayment by agreement; the
				// amount text is stored either way, possibly empty.
				if (rbtn_huan.isChecked() && rbtn_anyueding.isChecked()) {
					sceneRecordObj.setAnyueding(true);
					sceneRecordObj.setBenjin(edt_yueding_benjin_scene.getText()
							.toString());
					sceneRecordObj.setLixi(edt_yueding_lixi_scene.getText()
							.toString());
				} else {
					sceneRecordObj.setAnyueding(false);
				}

				sceneRecords.add(sceneRecordObj);

				notifyViewShow();
			}
		} else {
			Toast.makeText(InterestActivity.this, ("请选择日期~"),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void notifyViewShow() {
		ll_records_scene.removeAllViews();
		int i = 1;
		for (final SceneRecordObj sro : sceneRecords) {
			List<String> list = new ArrayList<String>();
			// Each row lists number, borrow or repay, and date, then fields by kind: agreed
			// principal and interest, amount with priority, or amount with rate.
			list.add("记录" + (i++) + " ：" + (sro.isRepay() ? "还款" : "借款"));
			list.add("日期 ： " + sro.getDate());

			if (sro.isRepay()) {
				if (sro.isAnyueding()) {
					list.add("按约定");
					list.add("本金 ： " + sro.getBenjin());
					list.add("利息 ： " + sro.getLixi());
				} else {
					list.add("金额 ： " + sro.getMoney());
					list.add(sro.isInterestPrior() ? "优先偿还利息"
							: "优先偿还本金");
				}
			} else {
				list.add("金额 ： " + sro.getMoney());

				String[] rate = sro.getRate();

				String r;

				// Multiples show as times, e.g. "2" shows 2倍; the "rate" and "no" kinds show as an
				// annual percent, e.g. "0.24" becomes 24.0 and "0" becomes 0.0.
				if ("multiple".equals(rate[0])) {
					r = rate[1] + "倍";
				} else {
					r = "年息" + (Double.parseDouble(rate[1]) * 100);
				}

				list.add("利率 ： " + r);
			}

			ResultItemView view = new ResultItemView(InterestActivity.this, "",
					list);
			// Scene rows use an empty delete label, unlike overdue rows, which show the amount
			// there.
			view.getTv_del().setText("");
			view.getTv_del().setVisibility(TextView.VISIBLE);

			view.getTv_del().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sceneRecords.remove(sro);
					notifyViewShow();
				}
			});

			ll_records_scene.addView(view);
		}
	}

	private void setRadioGroupNormal() {
		// The activity listens to all eleven rate buttons of both tabs; onCheckedChanged tells the
		// tabs apart by id.
		rbtn_1.setOnCheckedChangeListener(this);
		rbtn_2.setOnCheckedChangeListener(this);
		rbtn_4.setOnCheckedChangeListener(this);
		rbtn_24.setOnCheckedChangeListener(this);
		rbtn_nianxi.setOnCheckedChangeListener(this);

		rbtn_1_scene.setOnCheckedChangeListener(this);
		rbtn_2_scene.setOnCheckedChangeListener(this);
		rbtn_4_scene.setOnCheckedChangeListener(this);
		rbtn_24_scene.setOnCheckedChangeListener(this);
		rbtn_no_scene.setOnCheckedChangeListener(this);
		rbtn_nianxi_scene.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checks are handled; the unchecks caused by the loops below arrive with isChecked
		// false and are ignored. CompoundButton does not notify again while it is already
		// notifying, so clearing and re-checking buttonView inside its own callback does not
		// recurse.
		if (isChecked) {
			// 按钮分布在 FlowLayout 中，需手动取消同组其他按钮实现单选
			if (buttonView.getId() == R.id.rbtn_nianxi
					|| buttonView.getId() == R.id.rbtn_1
					|| buttonView.getId() == R.id.rbtn_2
					|| buttonView.getId() == R.id.rbtn_4
					|| buttonView.getId() == R.id.rbtn_24) {
				// Children are either RadioButtons or LinearLayouts whose first child is a
				// RadioButton; any other first child would fail the cast with ClassCastException.
				for (int i = 0; i < flowlayout_interest_normal.getChildCount(); i++) {
					if (flowlayout_interest_normal.getChildAt(i) instanceof RadioButton) {
						((RadioButton) flowlayout_interest_normal.getChildAt(i))
								.setChecked(false);
					}
					if (flowlayout_interest_normal.getChildAt(i) instanceof LinearLayout) {
						((RadioButton) ((LinearLayout) flowlayout_interest_normal
								.getChildAt(i)).getChildAt(0))
								.setChecked(false);
					}
				}

				((RadioButton) buttonView).setChecked(true);

				// The loop also cleared buttonView, which is why it is checked again just above.
				// Choosing the custom rate leaves normalMultipleOrRate as it was; the typed value is
				// read at request time.
				if (buttonView.getId() == R.id.rbtn_nianxi) {
					edt_nianxi.setEnabled(true);
					edt_nianxi.requestFocus();

					// The keyboard is shown only if the field actually took focus.
					if (edt_nianxi.requestFocus()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edt_nianxi, InputMethodManager.SHOW_IMPLICIT);
					}
					return;
				} else {
					// Picking a fixed rate disables the custom field, which getMultipleOrRate and
					// validateCalcNormal read as the sign that no custom rate is in use.
					edt_nianxi.setEnabled(false);
					// Fixed choices map to kind and value, e.g. rbtn_24 stores rate 0.24 and
					// rbtn_4 stores multiple 4.
					switch (buttonView.getId()) {
						case R.id.rbtn_1:
							normalMultipleOrRate[0] = "multiple";
							normalMultipleOrRate[1] = "1";
							break;
						case R.id.rbtn_2:
							normalMultipleOrRate[0] = "multiple";
							normalMultipleOrRate[1] = "2";
							break;
						case R.id.rbtn_4:
							normalMultipleOrRate[0] = "multiple";
							normalMultipleOrRate[1] = "4";
							break;
						case R.id.rbtn_24:
							normalMultipleOrRate[0] = "rate";
							normalMultipleOrRate[1] = "0.24";
							break;
					}
				}
			} else {
				// Every id not in the normal group is treated as a scene button, and the same
				// clearing runs over flowlayout_interest_scene.
				for (int i = 0; i < flowlayout_interest_scene.getChildCount(); i++) {
					if (flowlayout_interest_scene.getChildAt(i) instanceof RadioButton) {
						((RadioButton) flowlayout_interest_scene.getChildAt(i))
								.setChecked(false);
					}
					if (flowlayout_interest_scene.getChildAt(i) instanceof LinearLayout) {
						((RadioButton) ((LinearLayout) flowlayout_interest_scene
								.getChildAt(i)).getChildAt(0))
								.setChecked(false);
					}
				}

				((RadioButton) buttonView).setChecked(true);

				if (buttonView.getId() == R.id.rbtn_nianxi_scene) {
					edt_nianxi_scene.setEnabled(true);
					edt_nianxi_scene.requestFocus();

					if (edt_nianxi_scene.requestFocus()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edt_nianxi_scene, InputMethodManager.SHOW_IMPLICIT);
					}

					return;
				} else {
					// The disabled field is how addSceneRecord and getSceneMultipleOrRate know a
					// fixed choice is active.
					edt_nianxi_scene.setEnabled(false);
					switch (buttonView.getId()) {
						case R.id.rbtn_1_scene:
							sceneMultipleOrRate[0] = "multiple";
							sceneMultipleOrRate[1] = "1";
							break;
						case R.id.rbtn_2_scene:
							sceneMultipleOrRate[0] = "multiple";
							sceneMultipleOrRate[1] = "2";
							break;
						case R.id.rbtn_4_scene:
							sceneMultipleOrRate[0] = "multiple";
							sceneMultipleOrRate[1] = "4";
							break;
						case R.id.rbtn_24_scene:
							sceneMultipleOrRate[0] = "rate";
							sceneMultipleOrRate[1] = "0.24";
							break;
						// The no-interest choice is later sent as rate "0".
						case R.id.rbtn_no_scene:
							sceneMultipleOrRate[0] = "no";
							sceneMultipleOrRate[1] = "0";
							break;
					}
				}
			}
		}
	}

	/**
	 * 获取倍数或利率
	 */
	private String[] getSceneMultipleOrRate() {
		// A new array per call keeps stored records independent of sceneMultipleOrRate. The typed
		// percent becomes a fraction, e.g. "24" gives "0.24". Non-numeric text throws
		// NumberFormatException; addSceneRecord blocks the empty case first.
		String[] multipleOrRate = new String[2];
		if (edt_nianxi_scene.isEnabled()) {
			multipleOrRate[0] = "rate";
			multipleOrRate[1] = (Double.parseDouble(edt_nianxi_scene.getText().toString()) / 100)
					+ "";
		} else {
			System.arraycopy(sceneMultipleOrRate, 0, multipleOrRate, 0, 2);
		}
		return multipleOrRate;
	}

	/**
	 * 获取倍数或利率
	 */
	private String[] getMultipleOrRate() {
		// Returns the shared field normalMultipleOrRate, not a copy. rbtn_1 is written here
		// because normalMultipleOrRate is otherwise filled only by a change callback.
		if (rbtn_1.isChecked()) {
			normalMultipleOrRate[0] = "multiple";
			normalMultipleOrRate[1] = "1";
		}

		// An enabled custom field overrides whatever the radio callbacks stored, e.g. typed "5"
		// gives rate "0.05".
		if (edt_nianxi.isEnabled()) {
			normalMultipleOrRate[0] = "rate";
			normalMultipleOrRate[1] = (Double.parseDouble(edt_nianxi.getText().toString()) / 100)
					+ "";
		}

		return normalMultipleOrRate;
	}

	@Override
	public void onSelect(View v) {
		// Each tab shows its own panel, hides the other two and sets mode, then reSet clears the
		// inputs of all tabs, so nothing carries over between tabs.
		switch (v.getId()) {
			case R.id.normal:
				ll_normal.setVisibility(View.VISIBLE);
				ll_over.setVisibility(View.GONE);
				ll_scene.setVisibility(View.GONE);
				mode = ACTION_NORMAL;
				reSet();
				break;
			case R.id.over:
				ll_normal.setVisibility(View.GONE);
				ll_over.setVisibility(View.VISIBLE);
				ll_scene.setVisibility(View.GONE);
				mode = ACTION_OVER;
				reSet();
				break;
			case R.id.scene:
				ll_normal.setVisibility(View.GONE);
				ll_over.setVisibility(View.GONE);
				ll_scene.setVisibility(View.VISIBLE);
				mode = ACTION_SCENE;
				reSet();
				break;
		}
	}

	@Override
	public void onDateSelect(View v, int year, int month, int dayOfMonth) {
		// month is written unchanged, while reSet adds 1 to Calendar.MONTH. For the two
		// formats to agree, the picker must deliver a 1-based month. Dates are unpadded, as in
		// year-3-7.
		switch (v.getId()) {
			case R.id.cdp_from_interest_normal:
				cdp_from_interest_normal.setText(year + "-" + (month)
						+ "-" + (dayOfMonth));
				break;
			case R.id.cdp_to_interest_normal:
				cdp_to_interest_normal.setText(year + "-" + (month) + "-"
						+ (dayOfMonth));
				break;
			case R.id.cdp_from_over:
				cdp_from_over.setText(year + "-" + (month) + "-"
						+ (dayOfMonth));
				break;
			case R.id.cdp_to_over:
				cdp_to_over.setText(year + "-" + (month) + "-"
						+ (dayOfMonth));
				break;
			case R.id.cdp_record_over:
				cdp_record_over.setText(year + "-" + (month) + "-"
						+ (dayOfMonth));
				break;
			case R.id.cdp_record_scene:
				cdp_record_scene.setText(year + "-" + (month) + "-"
						+ (dayOfMonth));
				break;
			// A pick here replaces the default of today set by reSet.
			case R.id.cdp_scene:
				cdp_scene.setText(year + "-" + (month) + "-"
						+ (dayOfMonth));
				break;
		}
	}

	/**
	 * 计算方法 ：一般利息计算
	 */
	private void calcNormal() {
		// Nothing is sent unless validation passes; the body is built as form parameters, and the
		// reply reaches onSuccess under REQUESTCODE_GENERALINTEREST.
		if (validateCalcNormal()) {
			HttpUtils.doPost(
					this,
					("正在计算..."),
					"http://calc.example/api/generalInterest",
					MyApplication.getRequestParams(preCalcNormal()),
					REQUESTCODE_GENERALINTEREST, this);
		}
	}

	/**
	 * 准备提交数据
	 */
	private Map<String, Object> preCalcNormal() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Amount and dates go out as typed text.
		map.put("amount", edt_price_interest_normal.getText().toString());

		map.put("start", cdp_from_interest_normal.getText().toString());
		map.put("end", cdp_to_interest_normal.getText().toString());

		// A RadioButton click only checks and never unchecks, so this leaves rbtn_1 checked;
		// getMultipleOrRate then writes multiple 1 directly.
		if (rbtn_1.isChecked()) {
			rbtn_1.performClick();
		}

		String[] multipleOrRate = getMultipleOrRate();
		// The kind becomes the key, so the map ends with one of multiple=1, multiple=2,
		// multiple=4, or rate plus a fraction such as rate=0.24.
		map.put(multipleOrRate[0], multipleOrRate[1]);

		return map;
	}

	/**
	 * 校验数据
	 */
	private boolean validateCalcNormal() {
		// Checks amount, then both dates, then a custom rate when its field is enabled; the first
		// failure toasts and returns false. Values are not checked as numbers.
		boolean valid = false;
		if (TextUtils.isEmpty(edt_price_interest_normal.getText().toString())) {
			Toast.makeText(InterestActivity.this,
					("请输入本金~"), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cdp_from_interest_normal.getText()
				.toString())
				|| "".equals(cdp_from_interest_normal.getText().toString())
				|| TextUtils.isEmpty(cdp_to_interest_normal.getText()
				.toString())
				|| "".equals(cdp_to_interest_normal.getText().toString())) {
			Toast.makeText(InterestActivity.this,
					("请选择日期~"), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(edt_nianxi.getText().toString())
				&& edt_nianxi.isEnabled()) {
			Toast.makeText(InterestActivity.this,
					("请填写利率~"), Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 计算方法 ：逾期利息计算
	 */
	private void calcOver() {
		// Only amount and the two dates are required; an empty record list still sends an empty
		// performings array.
		if (validateCalcOver()) {
			JSONObject jo = preCalcOver();
			new HttpUtils().post(InterestActivity.this,
					"http://calc.example/api/overdueInterest", jo.toString(),
					REQUESTCODE_OVERDUEINTEREST, this);
		}
	}

	/**
	 * 准备提交数据
	 */
	private JSONObject preCalcOver() {
		JSONObject jo = new JSONObject();
		// Builds {"amount", "start", "end", "performings": [{"date", "amount"}, ...]} with all
		// values as strings; a JSON error is printed and the object built so far is returned.
		try {
			jo.put("amount", edt_price_over.getText().toString());
			jo.put("start", cdp_from_over.getText().toString());
			jo.put("end", cdp_to_over.getText().toString());

			JSONArray ja = new JSONArray();
			for (PerformRecordObj pe : performRecords) {
				JSONObject joPer = new JSONObject();
				joPer.put("date", pe.getDate());
				joPer.put("amount", pe.getAmount());
				ja.put(joPer);
			}
			jo.put("performings", ja);
			return jo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jo;
	}

	/**
	 * 校验数据
	 */
	private boolean validateCalcOver() {
		// Amount first, then both dates; performance records are not required.
		boolean valid = false;
		if (TextUtils.isEmpty(edt_price_over.getText().toString())) {
			Toast.makeText(InterestActivity.this,
					("请填写金额~"), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(cdp_from_over.getText().toString())
				|| "".equals(cdp_from_over.getText().toString())
				|| TextUtils.isEmpty(cdp_to_over.getText().toString())
				|| "".equals(cdp_to_over.getText().toString())) {
			Toast.makeText(InterestActivity.this,
					("请选择日期~"), Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 计算方法 ：情景计算
	 */
	private void calcScene() {
		// No validation runs here; the body is sent even with no records, with the end date
		// defaulting to today from reSet.
		JSONObject jo = preCalcScene();
		new HttpUtils().post(InterestActivity.this,
				"http://calc.example/api/caseInterest", jo.toString(),
				REQUESTCODE_CASEINTEREST, this);
	}

	/**
	 * 准备提交数据
	 */
	private JSONObject preCalcScene() {
		JSONObject jo = new JSONObject();
		try {
			// Each record carries date, amount and repay; the other keys depend on its kind.
			jo.put("end", cdp_scene.getText().toString());
			JSONArray ja = new JSONArray();
			for (SceneRecordObj s : sceneRecords) {
				JSONObject joPer = new JSONObject();

				joPer.put("date", s.getDate());
				joPer.put("amount", s.getMoney());
				joPer.put("repay", s.isRepay());
				// interestPrior goes only with a repayment not by agreement.
				if (s.isRepay() && !s.isAnyueding()) {
					joPer.put("interestPrior", s.isInterestPrior());

				}
				// Agreement records carry principal and interest besides the amount text, which
				// may be empty.
				if (s.isAnyueding()) {
					joPer.put("principal", s.getBenjin());
					joPer.put("interest", s.getLixi());
				}

				// Borrowings send their rate under "rate" for the rate and no kinds, e.g. rate
				// "0", or under "multiple", e.g. multiple "2"; repayments send neither.
				if (!s.isRepay()) {
					if ("no".equals(s.getRate()[0])
							|| "rate".equals(s.getRate()[0])) {
						joPer.put("rate", s.getRate()[1]);
					} else {
						joPer.put("multiple", s.getRate()[1]);
					}
				}

				ja.put(joPer);
			}
			jo.put("performings", ja);
			return jo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jo;
	}

	@Override
	public void onSuccess(int requestCode, String result) {
		try {
			// The reply is JSON with an integer code: 1 routes by request code, 0 shows the
			// server's info text, and other codes change nothing. Missing fields or parse failures
			// are printed and swallowed, so an error while reading details can leave the summary
			// rows drawn without details.
			JSONObject jo = new JSONObject(result);
			if (jo.getInt("code") == 1) {

				switch (requestCode) {
					case REQUESTCODE_GENERALINTEREST:
						parseNormal(jo);
						break;
					case REQUESTCODE_CASEINTEREST:
						parseScene(jo, true);
						break;
					case REQUESTCODE_OVERDUEINTEREST:
						parseOver(jo);
						break;
					// Both mail replies just confirm with a toast.
					case REQUESTCODE_OVER_MAIL:
					case REQUESTCODE_SCENE_MAIL:
						Toast.makeText(InterestActivity.this,
								("已发送~"), Toast.LENGTH_SHORT).show();
						break;
				}
			}

			if (jo.getInt("code") == 0) {
				String info = jo.getString("info");
				Toast.makeText(InterestActivity.this, info,
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int requestCode, int status, String msg) {
		// Transport failures print the status and show it in a toast; the result area is left as
		// it was.
		System.out.println(status + "");
		Toast.makeText(InterestActivity.this, status + " 服务器出错~",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 解析返回json
	 *
	 * @param jo
	 */
	private void parseNormal(JSONObject jo) throws Exception {
		// All three totals are read before the old result is removed, so a reply missing one of
		// them leaves the previous result in place.
		JSONObject data = jo.getJSONObject("data");
		String principal = data.getString("principal");
		String interest = data.getString("interest");
		String total = data.getString("total");

		ll_result.removeAllViews();

		// Summary rows come first: principal with interest, then total.
		List<String> list1 = new ArrayList<String>();
		list1.add("本金：" + principal);
		list1.add("利息：" + interest);
		ResultItemView view1 = new ResultItemView(InterestActivity.this, "",
				list1);
		ll_result.addView(view1);

		List<String> list2 = new ArrayList<String>();
		list2.add("合计：" + total);
		ResultItemView view2 = new ResultItemView(InterestActivity.this, "",
				list2);
		ll_result.addView(view2);

		TextView detail = new TextView(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding here are in pixels.
		params.setMargins(50, 0, 10, 0);
		detail.setText("结果详情");
		detail.setTextColor(detail.getResources().getColor(R.color.color_black));
		detail.setLayoutParams(params);
		detail.setPadding(0, 10, 0, 5);

		// Holds the details heading and rows; it starts hidden and lv_detail toggles it between
		// visible and gone.
		final LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(p);
		ll.setVisibility(View.GONE);

		// Replaces any earlier listener, so the icon controls only the container of this latest
		// result.
		lv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll.setVisibility(ll.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
			}
		});

		lv_mail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mail sends the general request rebuilt from the current inputs, not from this
				// reply.
				showEmailInputDialog(ACTION_NORMAL);
			}
		});

		ll.addView(detail);
		ll_result.addView(ll);

		Gson gson = new Gson();
		// getString returns the details value as JSON text, which Gson turns into a DetailsObj
		// list; each object becomes one row block of key : value lines.
		List<DetailsObj> list = gson.fromJson(data.getString("details"),
				new TypeToken<List<DetailsObj>>() {
				}.getType());

		for (DetailsObj obj : list) {
			List<DetailsObj.KeyValueObj> values = obj.getValues();
			List<String> list3 = new ArrayList<String>();
			for (DetailsObj.KeyValueObj v : values) {
				list3.add(v.getKey() + " : " + v.getValue());
			}

			ResultItemView view = new ResultItemView(InterestActivity.this, "",
					list3);
			ll.addView(view);

		}
	}

	/**
	 * 解析返回json
	 *
	 * @param jo
	 * @param isScene
	 */
	private void parseScene(JSONObject jo, final boolean isScene)
			throws Exception {
		// Same layout as parseNormal with slightly larger heading padding; only the mail target
		// differs, chosen by isScene.
		JSONObject data = jo.getJSONObject("data");
		String principal = data.getString("principal");
		String interest = data.getString("interest");
		String total = data.getString("total");

		ll_result.removeAllViews();

		List<String> list1 = new ArrayList<String>();
		list1.add("本金：" + principal);
		list1.add("利息：" + interest);
		ResultItemView view1 = new ResultItemView(InterestActivity.this, "",
				list1);
		ll_result.addView(view1);

		List<String> list2 = new ArrayList<String>();
		list2.add("合计：" + total);
		ResultItemView view2 = new ResultItemView(InterestActivity.this, "",
				list2);
		ll_result.addView(view2);

		TextView detail = new TextView(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(50, 0, 10, 0);
		detail.setText("结果详情");
		detail.setTextColor(detail.getResources().getColor(R.color.color_black));
		detail.setLayoutParams(params);
		detail.setPadding(0, 10, 0, 10);

		final LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(p);
		ll.setVisibility(View.GONE);

		lv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll.setVisibility(ll.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
			}
		});

		lv_mail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true mails the scenario request and false the overdue one, which is why
				// parseOver passes false.
				showEmailInputDialog(isScene ? ACTION_SCENE
						: ACTION_OVER);
			}
		});

		ll.addView(detail);
		ll_result.addView(ll);

		Gson gson = new Gson();
		List<DetailsObj> list = gson.fromJson(data.getString("details"),
				new TypeToken<List<DetailsObj>>() {
				}.getType());

		for (DetailsObj obj : list) {
			List<DetailsObj.KeyValueObj> values = obj.getValues();
			List<String> list3 = new ArrayList<String>();
			for (DetailsObj.KeyValueObj v : values) {
				list3.add(v.getKey() + " : " + v.getValue());
			}

			ResultItemView view = new ResultItemView(InterestActivity.this, "",
					list3);
			ll.addView(view);

		}
	}

	/**
	 * 解析返回json
	 *
	 * @param jo
	 */
	private void parseOver(JSONObject jo) throws Exception {
		// Overdue replies share the scenario layout; false routes the mail icon to the overdue
		// endpoint.
		parseScene(jo, false);
	}

	/**
	 * Shows the fields each repayment mode needs: interest-first and principal-first use the
	 * amount row, while by agreement swaps it for the agreed principal and interest fields. The
	 * mode group is shown on every check.
	 */
	class Anyueding implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
		                             boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
					case R.id.rbtn_lixi:
						ll_yueding_scene.setVisibility(View.GONE);
						rg_yueding.setVisibility(View.VISIBLE);
						rl_price_scene.setVisibility(View.VISIBLE);
						break;
					case R.id.rbtn_benjin:
						ll_yueding_scene.setVisibility(View.GONE);
						rg_yueding.setVisibility(View.VISIBLE);
						rl_price_scene.setVisibility(View.VISIBLE);
						break;
					case R.id.rbtn_anyueding:
						ll_yueding_scene.setVisibility(View.VISIBLE);
						rg_yueding.setVisibility(View.VISIBLE);
						rl_price_scene.setVisibility(View.GONE);
						break;
				}
			}
		}
	}

	/**
	 * Borrow resets the scene rate to rbtn_1_scene, which fills sceneMultipleOrRate, and hides the
	 * repayment options. Repay forces rbtn_lixi, which through Anyueding shows the amount field,
	 * and it hides the rate choices.
	 */
	class JieHuan implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
		                             boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
					case R.id.rbtn_jie:
						// Checking rbtn_1_scene also disables any custom scene rate through
						// onCheckedChanged.
						rbtn_1_scene.setChecked(true);
						ll_lilv_scene.setVisibility(View.VISIBLE);
						rl_price_scene.setVisibility(View.VISIBLE);
						rg_yueding.setVisibility(View.GONE);
						ll_yueding_scene.setVisibility(View.GONE);
						break;
					case R.id.rbtn_huan:
						// If rbtn_lixi is already checked, no callback fires and the amount row
						// keeps the visibility the borrow branch gave it.
						rbtn_lixi.setChecked(true);
						ll_lilv_scene.setVisibility(View.GONE);
						rg_yueding.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
	}

	/**
	 * These codes route replies in onSuccess.
	 */
	private static final int REQUESTCODE_GENERALINTEREST = 0;
	private static final int REQUESTCODE_CASEINTEREST = 1;
	private static final int REQUESTCODE_OVERDUEINTEREST = 2;
	/**
	 * The two mail codes share a single toast branch in onSuccess.
	 */
	private static final int REQUESTCODE_OVER_MAIL = 3;
	private static final int REQUESTCODE_SCENE_MAIL = 4;

	/**
	 * Asks for a recipient, prefilled from the "Email" entry of the "SETTINGS" preferences, which
	 * this method reads but never writes. On send, a blank address only toasts; otherwise the
	 * request for action is rebuilt from the current inputs with "tolist" added and posted to the
	 * matching mail path.
	 */
	protected void showEmailInputDialog(final int action) {
		LayoutInflater li = LayoutInflater.from(this);
		View promptView = li.inflate(R.layout.email_input_dialog, null);

		final EditText editText = (EditText) promptView
				.findViewById(R.id.et_email_input);
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		String email_stored = settings.getString("Email", "");
		editText.setText(email_stored);

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						String email_input = editText.getText().toString();
						// The trim check refuses both empty and whitespace-only entries.
						if (email_input == null
								|| email_input.trim().length() == 0)
							Toast.makeText(InterestActivity.this,
									("请检查邮件地址!"),
									Toast.LENGTH_SHORT).show();
						else {
							// 发送邮件的接口路径
							String actionURL = null;
							switch (action) {
								case ACTION_NORMAL: {
									actionURL = "api/sendgeneralInterest";

									// The general mail goes through MyApplication.client directly
									// with form parameters instead of HttpUtils, so its reply
									// never reaches the activity's onSuccess.
									Map<String, Object> map = preCalcNormal();
									map.put("tolist", email_input.trim());

									MyApplication.client.post("http://calc.example/"
											+ actionURL,
											MyApplication.getRequestParams(map),
											new AsyncHttpResponseHandler() {
												@Override
												public void onStart() {
													super.onStart();
												}

												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														byte[] responseBody) {
													Toast.makeText(
															InterestActivity.this,
															("已发送~"),
															Toast.LENGTH_SHORT)
															.show();
													// Success shows the sent toast and closes the
													// progress dialog through CommonUtils; failure only
													// closes it, with no message.
													CommonUtils
															.cancelProgressDialog();
												}

												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														byte[] responseBody,
														Throwable error) {
													CommonUtils
															.cancelProgressDialog();
												}
											});

									break;
								}
								case ACTION_OVER: {
									actionURL = "api/sendoverdueInterest";
									// A JSON error while adding the recipient is printed and the
									// body is sent without it.
									JSONObject jo = preCalcOver();
									try {
										jo.put("tolist", email_input.trim());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Posted with the base context and a mail request code, so the
									// reply comes back to this activity's onSuccess.
									new HttpUtils().post(InterestActivity.this.getBaseContext(),
											"http://calc.example/" + actionURL,
											jo.toString(),
											REQUESTCODE_OVER_MAIL, InterestActivity.this);
									break;
								}
								case ACTION_SCENE: {
									actionURL = "api/sendcaseInterest";
									JSONObject jo = preCalcScene();
									try {
										jo.put("tolist", email_input.trim());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									new HttpUtils().post(InterestActivity.this.getBaseContext(),
											"http://calc.example/" + actionURL,
											jo.toString(),
											REQUESTCODE_SCENE_MAIL, InterestActivity.this);
									break;
								}
							}
						}
						break;
					// Cancel does nothing beyond the dismissal AlertDialog performs after any
					// button.
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Cancelable, so back dismisses the dialog without sending.
		alertDialogBuilder.setView(promptView).setCancelable(true)
				.setPositiveButton("发送", dialogClickListener)
				.setNegativeButton("取消", dialogClickListener);
		final AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

}
