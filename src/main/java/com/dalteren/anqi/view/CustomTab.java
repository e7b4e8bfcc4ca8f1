/*
 * A segmented tab bar built from a RadioGroup inflated from layout_tab. setData turns each map
 * entry into a RadioButton labelled with the key and given the value as its view id, with thin
 * divider views between buttons, and then checks the first button. The group's check listener
 * recolours the text of the buttons and passes the checked one to the OnTabSelecteListener, so
 * that listener must be set before setData to receive the initial selection.
 */
package com.dalteren.anqi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dalteren.anqi.R;
import com.dalteren.anqi.util.DeviceUtil;

import java.util.Map;

public class CustomTab extends RelativeLayout {

	private RadioGroup radiogroup;

	private Activity activity;

	private Map<String, Integer> data;

	public CustomTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity because setData needs it for the window width. Any other
		// context throws ClassCastException here.
		activity = (Activity) context;
		init(context);
	}

	public CustomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		init(context);
	}

	public CustomTab(Context context) {
		super(context);
		activity = (Activity) context;
		init(context);
	}

	private void init(Context context) {
		View.inflate(context, R.layout.layout_tab, this);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
	}

	public interface OnTabSelecteListener {
		public void onSelect(View view);
	}

	private OnTabSelecteListener onSelecteListener;

	public void setOnSelecteListener(OnTabSelecteListener selecteListener) {
		this.onSelecteListener = selecteListener;
	}

	/**
	 * data must be non-empty, since an empty map makes the width division throw
	 * ArithmeticException. Buttons follow the map's iteration order, so pass an ordered map to fix
	 * the tab order.
	 */
	public void setData(Map<String, Integer> data) {
		this.data = data;

		// All buttons share one width, the window width less 30 split evenly. For example, 1080
		// with 3 tabs gives 1050 / 3 = 350.
		LayoutParams params = new LayoutParams((DeviceUtil.getWindowWidth(activity) - 30)
				/ data.size(), LayoutParams.MATCH_PARENT);

		int i = 0;
		for (Map.Entry<String, Integer> en : data.entrySet()) {
			if (i == 0) {

				RadioButton left_rbtn = new RadioButton(getContext());
				left_rbtn.setLayoutParams(params);
				left_rbtn.setBackgroundResource(R.drawable.selector_left_tab);
				left_rbtn.setPadding(DeviceUtil.dip2px(getContext(), 15), DeviceUtil.dip2px(getContext(), 8), DeviceUtil.dip2px(getContext(), 15), DeviceUtil.dip2px(getContext(), 8)
						);
				left_rbtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				left_rbtn.setText(en.getKey());
				left_rbtn.setId(en.getValue());
				left_rbtn.setTextSize(14f);
				left_rbtn.setGravity(Gravity.CENTER);
				// Inserted at index 0 so the first entry is child 0, which the initial check at
				// the end of setData relies on. The divider added next separates it from the
				// following button.
				radiogroup.addView(left_rbtn, 0);
				left_rbtn.setTag(i);
				addLine();
			} else if (i == data.size() - 1) {
				// Skipped for a single tab, which is only the left one.
				RadioButton right_rbtn = new RadioButton(getContext());
				right_rbtn.setLayoutParams(params);
				right_rbtn.setBackgroundResource(R.drawable.selector_right_tab);
				right_rbtn.setPadding(DeviceUtil.dip2px(getContext(), 15), DeviceUtil.dip2px(getContext(), 8), DeviceUtil.dip2px(getContext(), 15), DeviceUtil.dip2px(getContext(), 8)
						);
				right_rbtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				right_rbtn.setText(en.getKey());
				right_rbtn.setId(en.getValue());
				right_rbtn.setTextSize(14f);
				right_rbtn.setGravity(Gravity.CENTER);
				// The last button gets no divider after it, so three tabs give the children left,
				// line, middle, line, right.
				radiogroup.addView(right_rbtn);
				right_rbtn.setTag(i);
			}

			// Middle entries use the plain background and slightly smaller side padding than the
			// end tabs.
			if (i < data.size() - 1 && i > 0) {
				RadioButton mid = new RadioButton(getContext());
				mid.setLayoutParams(params);
				mid.setBackgroundResource(R.drawable.selector_normal_tab);
				mid.setPadding(DeviceUtil.dip2px(getContext(), 12), DeviceUtil.dip2px(getContext(), 8), DeviceUtil.dip2px(getContext(), 12), DeviceUtil.dip2px(getContext(), 8)
						);
				mid.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				mid.setText(en.getKey());
				mid.setId(en.getValue());
				mid.setTextSize(14f);
				mid.setGravity(Gravity.CENTER);
				radiogroup.addView(mid);
				mid.setTag(i);
				addLine();
			}
			i++;
		}
		// This listener is set before the initial check at the end of setData, so that check fires
		// it and gives the first tab white text.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					if (group.getChildAt(i) instanceof RadioButton) {
						((RadioButton) (group.getChildAt(i))).setTextColor(Color.parseColor("#2F97D3"));
					}
				}
				// checkedId comes from a map value, so if values repeat, findViewById returns the
				// first button carrying that id.
				RadioButton checked = (RadioButton) group.findViewById(checkedId);
				checked.setTextColor(Color.parseColor("#ffffff"));
				if (onSelecteListener != null) {
					onSelecteListener.onSelect(checked);
				}
			}
		});

		((RadioButton) radiogroup.getChildAt(0)).setChecked(true);
	}

	/**
	 * 增加一个竖线
	 */
	private void addLine() {
		// Divider 0.8 dp wide and full height, in the same blue as unselected tab text.
		LayoutParams pa = new LayoutParams(DeviceUtil.dip2px(getContext(), 0.8f), LayoutParams.MATCH_PARENT);
		View v = new View(getContext());
		v.setLayoutParams(pa);
		v.setBackgroundColor(Color.parseColor("#2F97D3"));
		radiogroup.addView(v);
	}
}
