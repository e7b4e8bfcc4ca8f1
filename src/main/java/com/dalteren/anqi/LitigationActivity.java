/*
 * Runs the litigation-fee calculator, with two tabs: an acceptance-fee form (mode 1) and an
 * application-fee form (mode 2). onCreate wires the spinners and the counsel-fee checkbox, then
 * fetches type lists over HTTP. Every response comes back to onSuccess, which dispatches on the
 * request code to a parser that fills a list, refreshes its adapter and picks a selection.
 * calculation() posts a form built from those selections, and the reply is shown as ResultItemView
 * rows in ll_result. When the activity is started with a "money" extra, the form is prefilled and
 * calculated once the type and area lists are available.
 */
package com.dalteren.anqi;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalteren.anqi.base.BaseActiviy;
import com.dalteren.anqi.entity.ApplicationFeeTypeObj;
import com.dalteren.anqi.entity.AreaObj;
import com.dalteren.anqi.entity.CounselFeeType;
import com.dalteren.anqi.util.HttpUtils;
import com.dalteren.anqi.view.CustomTab;
import com.dalteren.anqi.view.ResultItemView;
import com.dalteren.anqi.view.nicespinner.NiceSpinner;
import com.dalteren.anqi.view.nicespinner.NiceSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 诉讼费计算器
 * 
 */
public class LitigationActivity extends BaseActiviy implements
		CustomTab.OnTabSelecteListener, HttpUtils.CallBack {

	@ViewInject(R.id.customtab)
	private CustomTab customTab;

	@ViewInject(R.id.ns_type)
	private NiceSpinner ns_type;

	@ViewInject(R.id.ns_area)
	private NiceSpinner ns_area;

	@ViewInject(R.id.edt_price)
	private EditText edt_price;

	@ViewInject(R.id.edt_price_shenqing)
	private EditText edt_price_shenqing;

	@ViewInject(R.id.cb_caichan)
	private CheckBox cb_caichan;

	@ViewInject(R.id.cb_lvshi)
	private CheckBox cb_lvshi;

	@ViewInject(R.id.cb_important)
	private CheckBox cb_important;

	@ViewInject(R.id.ll_result)
	private LinearLayout ll_result;
	
	@ViewInject(R.id.ll_shenqing)
	private LinearLayout ll_shenqing;

	@ViewInject(R.id.ll_shouli)
	private LinearLayout ll_shouli;
	
	@ViewInject(R.id.rl_price)
	private RelativeLayout rl_price;
	
	@ViewInject(R.id.rl_price_application_fee)
	private RelativeLayout rl_price_application_fee;
	
	@ViewInject(R.id.ns_application_fee_type)
	private NiceSpinner ns_application_fee_type;
	
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	
	@ViewInject(R.id.tv_price_appliction_fee)
	private TextView tv_price_appliction_fee;

	/**
	 * Request codes passed to HttpUtils.doPost and handed back to onSuccess and onFailure; they
	 * are how one callback tells the five requests apart.
	 */
	private final static int REQUESTCODE_GET_AREA = 0;
	private final static int REQUESTCODE_GET_COUNSELFEETYPE = 1;
	private final static int REQUESTCODE_GET_APPLICATIONFEETYPE = 2;
	private final static int REQUESTCODE_CALC_SHOULIFEE = 3;
	private final static int REQUESTCODE_CALC_SHENQINGFEE = 4;
	/**
	 * Amount passed in the "money" extra by the quick-calc button; null when the activity is
	 * opened without it.
	 */
	String money;
	/** Set when the quick calculation found a list still loading. */
	private boolean calcPending;

	private int mode = 1;// 1受理费 2申请费
	/**
	 * LinkedHashMap keeps insertion order, so the tab labels reach setData as 受理费 then 申请费; the
	 * values are the view ids onSelect switches on.
	 */
	private final static Map<String, Integer> data = new LinkedHashMap<String, Integer>();
	static {
		data.put("受理费", R.id.shouli);
		data.put("申请费", R.id.shenqing);
	}
	/**
	 * Backing lists shared with the adapters below; the parsers clear and refill these same
	 * instances and then notify, so the adapters are never replaced.
	 */
	private List<AreaObj> areaData = new ArrayList<AreaObj>();
	private List<CounselFeeType> typeData = new ArrayList<CounselFeeType>();
	private List<ApplicationFeeTypeObj> applicationFeeTypeData = new ArrayList<ApplicationFeeTypeObj>();
	private NiceSpinnerAdapter<AreaObj> areaAdapter;
	private NiceSpinnerAdapter<CounselFeeType> typeAdapter;
	private NiceSpinnerAdapter<ApplicationFeeTypeObj> applicationFeeTypeAdapter;

	/**
	 * Current choices, null until a list loads and a default or first item is selected; the calc
	 * methods refuse to send while the one they need is null.
	 */
	private CounselFeeType selectedType;
	private AreaObj selectedArea;
	private ApplicationFeeTypeObj selectedApplicationFeeType;

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.activity_litigation, null);
	}

	@Override
	protected String getTitleName() {
		return "诉讼费计算器";
	}

	@Override
	protected void calculation() {
		// Any mode other than 1 or 2 does nothing; onSelect only ever sets these two.
		switch (mode) {
		case 1:
			calcShouLiFee();
			break;
		case 2:
			calcShenQingFee();
			break;
		}

	}

	private void calcShenQingFee() {
		// No type is selected while the list is loading, or when it flags no default.
		if (selectedApplicationFeeType == null) {
			Toast.makeText(this, "请选择类型~", Toast.LENGTH_SHORT).show();
			return;
		}
		// Request body: typeId always, and amount only when the chosen type takes an amount and
		// the field is not empty.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("typeId", selectedApplicationFeeType.getId());
		if (selectedApplicationFeeType.isAmountEnabled()) {
			if (TextUtils.isEmpty(edt_price_shenqing.getText().toString())) {
				Toast.makeText(this, "标的额为空~", Toast.LENGTH_SHORT).show();
				return;
			}
			map.put("amount", edt_price_shenqing.getText().toString());
		}
		HttpUtils.doPost(this, "正在计算...", "http://calc.example/api/applicationFee",
				MyApplication.getRequestParams(map), REQUESTCODE_CALC_SHENQINGFEE,
				this);
	}

	private void calcShouLiFee() {
		if (selectedType == null) {
			Toast.makeText(this, "请选择类型~", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// propertyPreservation and counselFee are sent as booleans from the two checkboxes whether
		// or not those boxes are visible.
		map.put("typeId", selectedType.getId());
		map.put("propertyPreservation", cb_caichan.isChecked());
		map.put("counselFee", cb_lvshi.isChecked());
		if (selectedType.isAmountEnabled()) {
			if (TextUtils.isEmpty(edt_price.getText().toString())) {
				Toast.makeText(this, "标的额为空~", Toast.LENGTH_SHORT).show();
				return;
			}
			map.put("amount", edt_price.getText().toString());
		}
		// selectedArea is filled only after the area list loads, which checking this box starts;
		// until then no request is sent.
		if (cb_lvshi.isChecked()) {
			if (selectedArea == null) {
				Toast.makeText(this, "请选择地区~", Toast.LENGTH_SHORT).show();
				return;
			}
			map.put("areaId", selectedArea.getId());
		}
		// reSet and unchecking cb_lvshi leave selectedArea set, so once any area has loaded, the
		// complex flag is added whenever that area enables it, even with the counsel-fee box
		// unchecked.
		if (selectedArea != null && selectedArea.isComplexEnabled()) {
			map.put("complex", cb_important.isChecked());
		}
		HttpUtils.doPost(this, "正在计算...", "http://calc.example/api/acceptanceFee",
				MyApplication.getRequestParams(map),
				REQUESTCODE_CALC_SHOULIFEE, this);
	}

	@Override
	protected void reset() {
		reSet();
	}

	private void reSet() {
		// Clears the results and inputs but keeps the spinner selections and the selected* fields.
		// Unchecking cb_lvshi, if it was checked, fires its listener and hides the area spinner
		// and the complex-case box.
		ll_result.removeAllViews();
		edt_price.setText("");
		edt_price_shenqing.setText("");
		cb_caichan.setChecked(false);
		cb_important.setChecked(false);
		cb_lvshi.setChecked(false);
	}

	/**
	 * Created with the activity on the UI thread, so the delayed quick-calc Runnable runs there
	 * and may touch views.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customTab.setOnSelecteListener(this);
		customTab.setData(data);

		// The adapters wrap the shared lists, which start empty and fill when the requests below
		// return.
		areaAdapter = new NiceSpinnerAdapter<AreaObj>(this, areaData);
		typeAdapter = new NiceSpinnerAdapter<CounselFeeType>(this, typeData);
		applicationFeeTypeAdapter = new NiceSpinnerAdapter<ApplicationFeeTypeObj>(this, applicationFeeTypeData);
		
		ns_area.setAdapter(areaAdapter);
		ns_type.setAdapter(typeAdapter);
		ns_application_fee_type.setAdapter(applicationFeeTypeAdapter);

		ns_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position indexes the backing list directly; areaListSelect stores
				// the item and syncs the spinner and the complex box.
				areaListSelect(areaData.get(position), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ns_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				counselFeeTypeSelect(typeData.get(position), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ns_application_fee_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				applicationFeeTypeSelect(applicationFeeTypeData.get(position), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Checking the counsel-fee box shows the area controls and requests the area list again,
		// so each check reloads the areas and parseAreaData resets the choice to the first area.
		cb_lvshi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ns_area.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				cb_important.setVisibility(isChecked ? View.VISIBLE
						: View.GONE);
				if (isChecked) {
					getArea();
				}
			}
		});

		// Both type lists are requested on every start; in quick-calc mode they are in flight
		// alongside the area request that susuan starts.
		cb_lvshi.setChecked(false);
		getAcceptanceFeeType();
		getApplicationFeeType();

		// 获取传值 进行初始化
		if (getIntent() != null && getIntent().getExtras() != null) {
			money = getIntent().getExtras().getString("money");
			
			// The quick-calc path prefills the form, then calculates after 300 ms so the type and
			// area lists can load first. If either is still loading then, onSuccess calculates once
			// both have arrived.
			if (money != null && money.length() > 0) {
				susuan();
				// 初始化完毕后 再计算
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Both are required here, although calcShouLiFee needs an area only when
						// cb_lvshi is checked; susuan has just checked it, so the area is needed
						// anyway.
						if (selectedType == null || selectedArea == null) {
							calcPending = true;
							return;
						}
						try {
							calcShouLiFee();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 300);
				
			}
		}
	}

	// 算算 先初始化
	private void susuan() {
		try {
			if (getIntent() != null && getIntent().getExtras() != null) {
				money = getIntent().getExtras().getString("money");
				// Checking cb_lvshi fires its listener, which calls getArea, so the area list
				// starts loading here.
				edt_price.setText(money);
				cb_caichan.setChecked(true);
				cb_lvshi.setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getAcceptanceFeeType() {
		// Sent without a loading message, unlike the other two list requests.
		HttpUtils.doPost("http://calc.example/api/acceptanceFeeType",
				REQUESTCODE_GET_COUNSELFEETYPE, this);
	}

	private void getArea() {
		HttpUtils.doPost(this, "加载数据...", "http://calc.example/api/area",
				REQUESTCODE_GET_AREA, this);
	}
	
	private void getApplicationFeeType() {
		HttpUtils.doPost(this, "加载数据...", "http://calc.example/api/applicationFeeType",
				REQUESTCODE_GET_APPLICATIONFEETYPE, this);
	}

	@Override
	public void onSuccess(int requestCode, String result) {
		try {
			// Only responses whose "code" is 1 are parsed. Any other code is dropped without a
			// message. Any JSON or parsing exception is printed and swallowed, which leaves the
			// earlier lists and selections as they were.
			JSONObject jo = new JSONObject(result);
			if (jo.getInt("code") == 1) {
				switch (requestCode) {
				case REQUESTCODE_GET_AREA:
					parseAreaData(jo);
					break;
				case REQUESTCODE_GET_COUNSELFEETYPE:
					parseCounselfeetypeData(jo);
					break;
				case REQUESTCODE_GET_APPLICATIONFEETYPE:
					parseApplicationFeeType(jo);
					break;
				case REQUESTCODE_CALC_SHOULIFEE:
					parseCalcShouLiResult(jo);
					break;
				case REQUESTCODE_CALC_SHENQINGFEE:
					parseCalcShenQingResult(jo);
					break;
				}
				// Runs after every successful response, so a pending quick calculation fires on
				// whichever list completes the pair. Clearing the flag first limits it to one run,
				// and the calculation's own reply then finds it false.
				if (calcPending && selectedType != null && selectedArea != null) {
					calcPending = false;
					calcShouLiFee();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int requestCode, int status, String msg) {
		// Only the status and a toast reach the user; selections and calcPending stay unchanged,
		// so a pending quick calculation waits for a later successful list response.
		System.out.println(status);
		Toast.makeText(this, status + " 服务器出错~", Toast.LENGTH_SHORT).show();
	}

	private void parseAreaData(JSONObject jo) throws Exception {
		Gson gson = new Gson();
		// "data" holds a JSON array string, which Gson maps onto AreaObj instances field by field.
		List<AreaObj> list = gson.fromJson(jo.getString("data"),
				new TypeToken<List<AreaObj>>() {
				}.getType());
		areaData.clear();
		areaData.addAll(list);

		areaAdapter.notifyDataSetChanged();
		// Always selects the first area. An empty list makes get(0) throw; onSuccess catches it,
		// so selectedArea keeps its earlier value.
		areaListSelect(areaData.get(0), 0);
	}
	
	
	private void parseApplicationFeeType(JSONObject jo) throws Exception {
		Gson gson = new Gson();
		List<ApplicationFeeTypeObj> list = gson.fromJson(jo.getString("data"),
				new TypeToken<List<ApplicationFeeTypeObj>>() {
				}.getType());
		applicationFeeTypeData.clear();
		applicationFeeTypeData.addAll(list);

		applicationFeeTypeAdapter.notifyDataSetChanged();
		// Selects the first type flagged default; if none is flagged, the previous selection
		// stays, which on first load means none. The object comes from list, which was just copied
		// into the backing list, so indexOf gives its spinner position.
		for (ApplicationFeeTypeObj type : list) {
			if (type.isDefault()) {
				applicationFeeTypeSelect(type,
						applicationFeeTypeData.indexOf(type));
				break;
			}
		}
	}

	private void parseCounselfeetypeData(JSONObject jo) throws Exception {
		Gson gson = new Gson();
		List<CounselFeeType> list = gson.fromJson(jo.getString("data"),
				new TypeToken<List<CounselFeeType>>() {
				}.getType());
		typeData.clear();
		typeData.addAll(list);

		typeAdapter.notifyDataSetChanged();
		// Same rule as for the application-fee types: the first isDefault entry wins, and if there
		// is none, selectedType stays as it was.
		for (CounselFeeType type : list) {
			if (type.isDefault()) {
				counselFeeTypeSelect(type, typeData.indexOf(type));
				break;
			}
		}
	}

	private void areaListSelect(AreaObj area, int position) {
		selectedArea = area;
		ns_area.setSelectedIndex(position);
		// The complex-case box's visibility follows the chosen area and overrides what the
		// cb_lvshi listener set.
		cb_important.setVisibility(selectedArea.isComplexEnabled() ? View.VISIBLE
				: View.GONE);
	}

	private void counselFeeTypeSelect(CounselFeeType type, int position) {
		selectedType = type;
		ns_type.setSelectedIndex(position);
		// The amount field, its label and the property-preservation box all follow
		// isAmountEnabled, which is also what decides whether calcShouLiFee requires and sends an
		// amount.
		rl_price.setVisibility(selectedType.isAmountEnabled() ? View.VISIBLE : View.GONE);
		tv_price.setVisibility(selectedType.isAmountEnabled() ? View.VISIBLE : View.GONE);
		cb_caichan.setVisibility(selectedType.isAmountEnabled() ? View.VISIBLE : View.GONE);
	}

	private void applicationFeeTypeSelect(ApplicationFeeTypeObj type, int position) {
		selectedApplicationFeeType = type;
		ns_application_fee_type.setSelectedIndex(position);
		// The amount row follows isAmountEnabled, which is also what decides whether
		// calcShenQingFee asks for an amount.
		tv_price_appliction_fee.setVisibility(selectedApplicationFeeType.isAmountEnabled() ? View.VISIBLE : View.GONE);
		rl_price_application_fee.setVisibility(selectedApplicationFeeType.isAmountEnabled() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSelect(View v) {
		switch (v.getId()) {
		case R.id.shouli:
			// Switching tabs changes mode and clears the form through reSet, so results from the
			// other mode do not stay on screen.
			ll_shouli.setVisibility(View.VISIBLE);
			ll_shenqing.setVisibility(View.GONE);
			mode = 1;
			reSet();
			break;
		case R.id.shenqing:
			ll_shouli.setVisibility(View.GONE);
			ll_shenqing.setVisibility(View.VISIBLE);
			mode = 2;
			reSet();
			break;
		}
	}

	private void parseCalcShouLiResult(JSONObject jo) throws Exception {
		ll_result.removeAllViews();
		// "data" is an object with four fields, each a JSON array string of text lines. A missing
		// field makes getString throw and stops the later rows; rows already added stay.
		JSONObject joData = jo.getJSONObject("data");
		Gson gson = new Gson();

		List<String> acceptanceFee = gson.fromJson(
				joData.getString("acceptanceFee"),
				new TypeToken<List<String>>() {
				}.getType());
		// Rows appear in a fixed order: 诉讼费, then 保全费 (from applicationFee), 律师费 and 合计费. Null or
		// empty lists are skipped.
		if (acceptanceFee != null && acceptanceFee.size() > 0) {
			ResultItemView view = new ResultItemView(this, "诉讼费:",
					acceptanceFee);
			ll_result.addView(view);
		}

		List<String> applicationFee = gson.fromJson(
				joData.getString("applicationFee"),
				new TypeToken<List<String>>() {
				}.getType());
		if (applicationFee != null && applicationFee.size() > 0) {
			ResultItemView view = new ResultItemView(this, "保全费:",
					applicationFee);
			ll_result.addView(view);
		}

		List<String> counselFee = gson.fromJson(
				joData.getString("counselFee"), new TypeToken<List<String>>() {
				}.getType());
		if (counselFee != null && counselFee.size() > 0) {
			ResultItemView view = new ResultItemView(this, "律师费:", counselFee);
			ll_result.addView(view);
		}

		List<String> total = gson.fromJson(joData.getString("total"),
				new TypeToken<List<String>>() {
				}.getType());
		if (total != null && total.size() > 0) {
			ResultItemView view = new ResultItemView(this, "合计费:", total);
			ll_result.addView(view);
		}
	}
	
	private void parseCalcShenQingResult(JSONObject jo) throws Exception {
		ll_result.removeAllViews();
		Gson gson = new Gson();
		// Here "data" is itself the string array, shown as a single row with an empty label.
		List<String> data = gson.fromJson(jo.getString("data"),
				new TypeToken<List<String>>() {
				}.getType());
		if (data != null && data.size() > 0) {
			ResultItemView view = new ResultItemView(this, "", data);
			ll_result.addView(view);
		}
	}
	
}
