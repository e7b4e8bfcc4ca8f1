/*
 * Shows the home screen: a grid of six calculators built from two parallel arrays, a settings icon
 * and a quick-calculation field. Tapping a grid cell opens the calculator at that position. The
 * quick button passes the typed amount as the "money" extra to LitigationActivity, which prefills
 * and calculates from it. An update check starts each time the activity is created.
 */
package com.dalteren.anqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteren.anqi.comm.UpdateManager;
import com.dalteren.anqi.setting.SettingActivity;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private EditText edt_money;
	private Button btn_susuan;

	private ImageView iv_home_menu;
	private GridView gv_home;
	private HomeGridVieAdapter adapter;
	/**
	 * imgs and names are parallel: index i gives the icon and label of grid cell i, and
	 * onItemClick maps the same index to its screen, so reordering one means changing the others
	 * to match.
	 */
	private int[] imgs = { R.drawable.icon_home_1, R.drawable.icon_home_2,
			R.drawable.icon_home_3, R.drawable.icon_home_4,
			R.drawable.icon_home_5, R.drawable.icon_home_6, };
	private String[] names = { "诉讼费计算器", "律师费计算器", "日期计算器", "利息费计算器", "人生损伤计算器",
			"工伤工亡计算器", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		iv_home_menu = (ImageView) findViewById(R.id.iv_home_menu);
		gv_home = (GridView) findViewById(R.id.gv_home);
		btn_susuan = (Button) findViewById(R.id.btn_susuan);
		edt_money = (EditText) findViewById(R.id.edt_money);

		adapter = new HomeGridVieAdapter();
		gv_home.setAdapter(adapter);

		gv_home.setOnItemClickListener(this);
		iv_home_menu.setOnClickListener(this);
		btn_susuan.setOnClickListener(this);

		// Runs on every creation, including re-creation of the activity.
		UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		manager.checkUpdate();
	}

	/**
	 * 主界面选项功能
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 4 and 5 have icons and labels but only show a toast.
		switch (position) {
		case 0:// 诉讼费计算器
			Intent intent = new Intent(this, LitigationActivity.class);
			startActivity(intent);
			break;
		case 1:// 律师费计算器
			Intent intent_lawyer = new Intent(this, LawyerActivity.class);
			startActivity(intent_lawyer);
			break;
		case 2:// 日期计算器
			Intent intent_date = new Intent(this, DateActivity.class);
			startActivity(intent_date);
			break;
		case 3:// 利息计算器
			Intent intent_interest = new Intent(this,
					InterestActivity.class);
			startActivity(intent_interest);
			break;
		case 4:
			Toast.makeText(this, "此功能火速开发中...", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(this, "此功能火速开发中...", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home_menu:// 设置菜单
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.btn_susuan:// 速算 进行跳转
			// An empty field blocks the jump. Any other text is passed as-is, and
			// LitigationActivity sends it as the amount.
			if (TextUtils.isEmpty(edt_money.getText())) {
				Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, LitigationActivity.class);
				intent.putExtra("money", edt_money.getText().toString());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	class HomeGridVieAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from imgs alone, so names must be at least as long.
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new item_home view and fills it from the arrays at position.
			View view = View.inflate(MainActivity.this, R.layout.item_home, null);

			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			TextView tv = (TextView) view.findViewById(R.id.tv);

			iv.setImageResource(imgs[position]);
			tv.setText(names[position]);

			return view;
		}
	}

}
