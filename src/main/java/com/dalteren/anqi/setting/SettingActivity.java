/*
 * Settings screen where the user picks a province and a city from lists loaded from the server and
 * enters an email, then saves all three to the "SETTINGS" preferences. The spinner adapters
 * display areaData and cityData, and each server reply replaces one of these lists and selects its
 * first item. Selecting a province always requests its cities. While isInit is set, the city reply
 * steers both lists back to the values saved last time. Both requests share one callback and are
 * told apart by request code.
 */
package com.dalteren.anqi.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalteren.anqi.MyApplication;
import com.dalteren.anqi.R;
import com.dalteren.anqi.base.BaseActiviy;
import com.dalteren.anqi.comm.Constant;
import com.dalteren.anqi.entity.CityObj;
import com.dalteren.anqi.entity.ProvinceObj;
import com.dalteren.anqi.util.HttpUtils;
import com.dalteren.anqi.view.nicespinner.NiceSpinner;
import com.dalteren.anqi.view.nicespinner.NiceSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: SettingActivity.java
 * </p>
 * <p>
 * Description: 设置画面
 * </p>
 * 
 */
public class SettingActivity extends BaseActiviy implements
		HttpUtils.CallBack {

    /**
     * Request codes passed to HttpUtils and handed back in onSuccess, so one callback can tell
     * province replies from city replies.
     */
    private static final int REQUESTCODE_GET_PROVINCE = 0, REQUESTCODE_GET_CITY = 1;
    
	private List<ProvinceObj> areaData = new ArrayList<ProvinceObj>();
	private List<CityObj> cityData = new ArrayList<CityObj>();
	
	private NiceSpinnerAdapter<ProvinceObj> areaAdapter;
	private NiceSpinnerAdapter<CityObj> cityAdapter;
	
	private ProvinceObj selectedArea;
	private CityObj selectedCity;
	private String province_id_selected;
	private String city_id_selected;
	
	/**
	 * Stays true through the chain of replies that restores saved values; parseCityData clears it
	 * once the saved city and email are in place.
	 */
	private boolean isInit = true; //是否为初始化状态的标志
	
	@ViewInject(R.id.edt_email)
	private EditText edtEmail; //email地址

	@ViewInject(R.id.cdp_province)
	private NiceSpinner cdp_province; //省
	
	@ViewInject(R.id.cdp_city)
	private NiceSpinner cdp_city; //市

	@ViewInject(R.id.btn_save)
	private Button btn_save;//保存按钮

	/**
	 * 在OnCreate函数中调用这些函数，用于加载类目下拉列表等数据。
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设定省份显示
		areaAdapter = new NiceSpinnerAdapter<ProvinceObj>(this, areaData);
		cdp_province.setAdapter(areaAdapter);
		
		cdp_province
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// A user pick goes through the same path as a programmatic one, so it also
						// fetches that province's cities.
						areaListSelect(areaData.get(position),position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		//设定城市显示
		cityAdapter = new NiceSpinnerAdapter<CityObj>(this, cityData);
		cdp_city.setAdapter(cityAdapter);
		cdp_city
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						cityListSelect(cityData.get(position),position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});		

		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves the ids last selected. A province picked while its cities are still
				// loading is saved with the previous city id.
				saveLocal();//保存常用参数到本地
				SettingActivity.this.finish(); //关闭画面
			}
		});
		// Loads provinces. The reply selects the first province, which requests its cities; the
		// city reply selects the saved province (if another) and then restores the saved values.
		getArea();//取得省份数据，并且设定上次保存的设定值。
	}

	/**
	 * 保存参数到本地
	 * */
	protected void saveLocal(){
		// The keys written here are the ones parseCityData reads back; commit writes synchronously
		// before the toast appears.
		SharedPreferences sp = this.getSharedPreferences("SETTINGS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		String email = edtEmail.getText().toString();

		editor.putString("Email", email);
		editor.putString("PROVINCE_ID", province_id_selected);
		editor.putString("CITY_ID", city_id_selected);
		editor.commit();
		Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		
		
	}
	
	@Override
	protected View getContentView() {
		return View.inflate(this, R.layout.activity_setting, null);
	}

	@Override
	protected String getTitleName() {
		return "设置";
	}

	@Override
	protected void calculation() {
	}

	@Override
	protected void reset() {
	}
	
	private void areaListSelect(ProvinceObj area,int position){
		selectedArea = area;
		// The index is set here because parseAreaData and parseCityData call this method directly,
		// not only the spinner listener.
		cdp_province.setSelectedIndex(position);
		Map<String,Object> map = new HashMap<String,Object>();
		province_id_selected = selectedArea.getId(); //保存省份ID,用来设定城市下拉菜单。
		map.put("provinceId", province_id_selected);
		getCity(map);		
	}
	
	private void cityListSelect(CityObj city,int position){
		selectedCity = city;
		city_id_selected = selectedCity.getId();
		cdp_city.setSelectedIndex(position);
	}
	
	private void getArea(){
		HttpUtils.doPost(this,"加载数据...",Constant.BASE_URL+"api/province",REQUESTCODE_GET_PROVINCE, this);
	}
	
	private void getCity(Map<String,Object> map){
		HttpUtils.doPost(this,"加载数据...",Constant.BASE_URL+"api/city",MyApplication.getRequestParams(map),REQUESTCODE_GET_CITY, this);
	}

	@Override
	public void onSuccess(int requestCode, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// Only code 1 is acted on. Any other code leaves the lists unchanged, and so does a
			// body that is not JSON or lacks "code", since the catch only prints the error.
			if(jo.getInt("code")==1){
				switch (requestCode) {
				case REQUESTCODE_GET_PROVINCE:
					parseAreaData(jo);
					break;
				case REQUESTCODE_GET_CITY:
					parseCityData(jo);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int requestCode, int status, String msg) {
		System.out.println(status);
		// status is the HTTP status passed by HttpUtils; the lists and selections are left as they
		// were.
		Toast.makeText(this, status + " 服务器出错~", Toast.LENGTH_SHORT).show();
	}
	
	private void parseAreaData(JSONObject jo) throws Exception{
		Gson gson = new Gson();
		List<ProvinceObj> list = gson.fromJson(jo.getString("data"),
				new TypeToken<List<ProvinceObj>>() {}.getType());
		// The list is cleared and refilled in place because the adapter holds this same object, so
		// notifyDataSetChanged shows the new items.
		areaData.clear();
		areaData.addAll(list);
		areaAdapter.notifyDataSetChanged();
		// Selecting index 0 starts the city request. An empty list makes get(0) throw, which
		// onSuccess catches, so no city request is sent.
		areaListSelect(areaData.get(0),0);
	}
	
	private void parseCityData(JSONObject jo) throws Exception{
		Gson gson = new Gson();
		List<CityObj> list = gson.fromJson(jo.getString("data"),
				new TypeToken<List<CityObj>>() {}.getType());
		cityData.clear();
		cityData.addAll(list);
		cityAdapter.notifyDataSetChanged();
		// An empty city list throws here, before the restore below, and onSuccess catches it,
		// leaving isInit set.
		cityListSelect(cityData.get(0),0);
		
		// Only the city reply of the saved province restores saved values. isInit is cleared at
		// the end, so later replies do not overwrite the email field.
		if(isInit){ //初始化状态
			SharedPreferences shared = this.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE); 
			String _province_id_selected = shared.getString("PROVINCE_ID", "");
			// With the "" default nothing was saved yet, so the first province and first city stay
			// selected and only the email is restored.
			if(_province_id_selected!=null && !_province_id_selected.equals("")){
				for(int i=0;i<areaData.size();i++){
					// Example: the saved province is at index 2 and the first reply selected index
					// 0, so the ids differ and index 2 is selected. In the next city reply the
					// saved id equals province_id_selected, so the loop falls through.
					if(areaData.get(i).getId().equals(_province_id_selected)
							&& !_province_id_selected.equals(province_id_selected)){
						// Selecting the saved province sends another city request; its reply
						// restores the saved city and email.
						areaListSelect(areaData.get(i),i);
						return;
					}
				}
			}
			
			String _city_id_selected = shared.getString("CITY_ID", "");
			if(_city_id_selected!=null && !_city_id_selected.equals("")){
				// There is no break, so if several cities share the saved id the last one stays
				// selected. If none match, the first city selected above stays.
				for(int i=0;i<cityData.size();i++){
					if(cityData.get(i).getId().equals(_city_id_selected)){
						cityListSelect(cityData.get(i),i);
					}
				}
			}				
			
			String email = shared.getString("Email", "");
			edtEmail.setText(email);
			isInit = false;			
		}
	}
}
