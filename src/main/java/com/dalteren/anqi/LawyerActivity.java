/*
 * Counsel-fee calculator screen that loads its choices from the server in a chain: first the
 * areas, then the fee types of the chosen area, then the fee itself. Each reply returns through
 * onSuccess and is routed by request code. Choosing an area, whether from the saved setting or the
 * spinner, requests that area's types. Choosing a type either shows the amount field or, when no
 * amount is needed, calculates at once. The area and type lists are the same objects the spinner
 * adapters were built on, so they are refilled in place rather than replaced.
 */
package com.dalteren.anqi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalteren.anqi.base.BaseActiviy;
import com.dalteren.anqi.entity.AreaObj;
import com.dalteren.anqi.entity.CounselFeeType;
import com.dalteren.anqi.util.HttpUtils;
import com.dalteren.anqi.view.nicespinner.NiceSpinner;
import com.dalteren.anqi.view.nicespinner.NiceSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class LawyerActivity extends BaseActiviy implements HttpUtils.CallBack {
	@ViewInject(R.id.ns_area)
	private NiceSpinner ns_area;
	@ViewInject(R.id.ns_type)
	private NiceSpinner ns_type;
	@ViewInject(R.id.tv_notice)
	private TextView tv_notice;
	@ViewInject(R.id.edt_price)
	private EditText edt_price;
	@ViewInject(R.id.cb)
	private CheckBox cb;
	@ViewInject(R.id.tv_result)
	private TextView tv_result;
	@ViewInject(R.id.tv_area)
	private TextView tv_area;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_price_yuan)
	private TextView tv_price_yuan;
	@ViewInject(R.id.rl_price)
	private RelativeLayout rl_price;

	/**
	 * Backing lists shared with the adapters built in onCreate; the parse methods clear and refill
	 * them so the adapters see the new items.
	 */
	private List<AreaObj> areaData = new ArrayList<AreaObj>();
	private List<CounselFeeType> typeData = new ArrayList<CounselFeeType>();
	private NiceSpinnerAdapter<AreaObj> areaAdapter;
	private NiceSpinnerAdapter<CounselFeeType> typeAdapter;

	/**
	 * Current choices read by calculation. selectedArea is set once the areas load, and
	 * selectedType can stay null when an area's types have no default.
	 */
	private AreaObj selectedArea;
	private CounselFeeType selectedType;

	/**
	 * Tags each POST so onSuccess can tell area, type and fee replies apart.
	 */
	private static final int REQUESTCODE_GET_AREA = 0;
	private static final int REQUESTCODE_GET_COUNSELFEETYPE = 1;
	private static final int REQUESTCODE_CALCUL_COUNSELFEE = 2;

	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.activity_lawyer, null);
	}

	@Override
	protected String getTitleName() {
		return "律师费计算器";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Uses the current area and type selections. The amount is sent as raw text. A type is only
	 * selected once an area's types have loaded and one is the default or chosen.
	 */
	@Override
	protected void calculation() {
		if (selectedType == null) {
			Toast.makeText(this, "请选择类型~", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// selectedArea is not checked here. A type can only be selected after types are loaded,
		// and types are only requested by areaListSelect, which sets the area first.
		params.put("areaId", selectedArea.getId());
		params.put("typeId", selectedType.getId());
		params.put("amount", edt_price.getText().toString());
		// complex is sent from the checkbox even when areaListSelect has hidden it.
		params.put("complex", cb.isChecked());
		HttpUtils.doPost(this, "计算中...", "http://calc-api.example/api/counselFee",
				MyApplication.getRequestParams(params),
				REQUESTCODE_CALCUL_COUNSELFEE, this);
	}

	@Override
	protected void reset() {
		// The spinner choices and the notice are kept; only the amount, the checkbox and the
		// result text are cleared.
		edt_price.setText("");
		cb.setChecked(false);
		tv_result.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapters wrap areaData and typeData directly, so the spinners update through clear,
		// addAll and notifyDataSetChanged.
		areaAdapter = new NiceSpinnerAdapter<AreaObj>(this, areaData);
		typeAdapter = new NiceSpinnerAdapter<CounselFeeType>(this, typeData);
		ns_area.setAdapter(areaAdapter);
		ns_type.setAdapter(typeAdapter);

		ns_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A spinner pick goes through the same path as the saved-setting pick, so it also
				// requests that area's types.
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
				// A type pick can trigger a calculation at once when the type takes no amount.
				counselFeeTypeSelect(typeData.get(position), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Starts the chain; nothing can be calculated until the areas and then the types have
		// loaded.
		getArea();
	}

	/** 获取地区列表 */
	private void getArea() {
		// Passes a loading message, unlike the type request in areaListSelect.
		HttpUtils.doPost(this, "加载数据...", "http://calc-api.example/api/area",
				REQUESTCODE_GET_AREA, this);
	}

	/**
	 * Code 1 is handled by request code and code 0 shows the server's info. A reply that cannot
	 * be read shows a fixed message.
	 */
	@Override
	public void onSuccess(int requestCode, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.getInt("code") == 1) {
				switch (requestCode) {
				case REQUESTCODE_GET_AREA:
					parseAreaData(jo);
					break;
				case REQUESTCODE_GET_COUNSELFEETYPE:
					parseCounselfeetypeData(jo);
					break;
				case REQUESTCODE_CALCUL_COUNSELFEE:
					parseCalculCounselFeeResult(jo);
					break;

				default:
					break;
				}
			}
			if (jo.getInt("code") == 0) {
				Toast.makeText(this, jo.getString("info"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "服务器出错~", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(int requestCode, int responseCode, String error_msg) {
		// The response code is printed and shown in a toast; error_msg is not used.
		System.out.println(responseCode);
		Toast.makeText(this, responseCode + " 服务器出错~", Toast.LENGTH_SHORT).show();
	}

	private void parseAreaData(JSONObject jo) throws Exception {
		Gson gson = new Gson();
		// data holds a JSON array string, which Gson turns into AreaObj items through the
		// TypeToken.
		List<AreaObj> list_areaObj = gson.fromJson(jo.getString("data"),
				new TypeToken<List<AreaObj>>() {
				}.getType());
		areaData.clear();
		areaData.addAll(list_areaObj);
		areaAdapter.notifyDataSetChanged();
		// The saved PROVINCE_ID is compared with getCode, not getId. "0" means nothing is saved,
		// and then the first area is taken, as it is for a saved id with no match. An empty list
		// throws here, and onSuccess catches it.
		SharedPreferences sp = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		String area_id = sp.getString("PROVINCE_ID", "0");
		if (!area_id.equals("0")) {
			for (int i = 0; i < areaData.size(); i++) {
				if (areaData.get(i).getCode().equals(area_id)) {
					areaListSelect(areaData.get(i), i);
					break;
				}
			}
			if (selectedArea == null) {
				areaListSelect(areaData.get(0), 0);
			}
		} else {
			areaListSelect(areaData.get(0), 0);
		}
		tv_notice
				.setText(new StringBuilder()
						.append("注：")
						.append(selectedArea.getNotice() == null ? "无"
								: selectedArea.getNotice()).toString());
	}

	private void parseCounselfeetypeData(JSONObject jo) throws Exception {
		Gson gson = new Gson();
		List<CounselFeeType> list_counselfeetype = gson.fromJson(
				jo.getString("data"), new TypeToken<List<CounselFeeType>>() {
				}.getType());
		typeData.clear();
		typeData.addAll(list_counselfeetype);
		ns_type.attachDataSource(typeData);
		typeAdapter.notifyDataSetChanged();
		// The first type flagged as default is selected. If none is flagged, nothing is selected,
		// so no type of another area is sent.
		selectedType = null;
		ns_type.setText("");
		for (CounselFeeType type : list_counselfeetype) {
			if (type.isDefault()) {
				counselFeeTypeSelect(type, typeData.indexOf(type));
				break;
			}
		}
	}

	private void areaListSelect(AreaObj area, int position) {
		selectedArea = area;
		ns_area.setSelectedIndex(position);
		tv_notice
				.setText(new StringBuilder()
						.append("注：")
						.append(selectedArea.getNotice() == null ? "无"
								: selectedArea.getNotice()).toString());
		// The complex option is offered only for areas that enable it.
		cb.setVisibility(selectedArea.isComplexEnabled() ? View.VISIBLE
				: View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("areaId", selectedArea.getId());
		// The reply re-enters onSuccess as REQUESTCODE_GET_COUNSELFEETYPE and is handled by
		// parseCounselfeetypeData.
		HttpUtils.doPost("http://calc-api.example/api/counselFeeType",
				MyApplication.getRequestParams(params),
				REQUESTCODE_GET_COUNSELFEETYPE, this);
	}

	private void counselFeeTypeSelect(CounselFeeType counselFeeType, int position) {
		selectedType = counselFeeType;
		ns_type.setSelectedIndex(position);
		// The price row and its label are shown only for types that take an amount.
		rl_price.setVisibility(selectedType.isAmountEnabled() ? View.VISIBLE
				: View.GONE);
		tv_price.setVisibility(selectedType.isAmountEnabled() ? View.VISIBLE
				: View.GONE);
		// With no amount to enter, the fee is requested right away, so choosing such a type shows
		// a result with no further action.
		if (!selectedType.isAmountEnabled()) {
			calculation();
		}
	}

	private void parseCalculCounselFeeResult(JSONObject jo) throws Exception {
		Gson gson = new Gson();
		// Without a data key, the previous result text stays.
		if (jo.has("data")) {
			List<String> list_resultStr = gson.fromJson(jo.getString("data"),
					new TypeToken<List<String>>() {
					}.getType());
			// List.toString gives "[a, b]", and removing every bracket leaves "a, b". Brackets
			// inside the strings themselves are removed too.
			String result = list_resultStr.toString();
			if (result != null && result.length() > 0) {
				result = result.replace("[", "").replace("]", "");
			}
			tv_result.setText(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the chosen area and type when the screen is destroyed.
		selectedArea = null;
		selectedType = null;
	}
}
