/*
 * A row showing a name on the left and a vertical list of result strings on the right, inflated
 * from item_result. The four-argument constructor stores name and result before init runs, so init
 * can fill them in. The other constructors leave both null, giving an empty row.
 */
package com.dalteren.anqi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteren.anqi.R;

import java.util.List;

public class ResultItemView extends RelativeLayout {

	private TextView tv_left_name;

	private LinearLayout ll_item_right_result;

	private String name;

	private List<String> result;

	/**
	 * Exposes the delete TextView so callers can attach their own click handling.
	 */
	public TextView getTv_del() {
		return tv_del;
	}

	private TextView tv_del;

	public ResultItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ResultItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ResultItemView(Context context) {
		super(context);
		init(context);
	}

	public ResultItemView(Context context, String name, List<String> result) {
		super(context);
		this.name = name;
		this.result = result;
		init(context);
	}

	private void init(Context context) {
		View view = View.inflate(getContext(), R.layout.item_result, this);
		tv_left_name = (TextView) view.findViewById(R.id.tv_left_name);
		ll_item_right_result = (LinearLayout) view.findViewById(R.id.ll_item_right_result);
		tv_del = (TextView)view.findViewById(R.id.tv_dele);
		tv_left_name.setText(name);
		// the constructors without a result list leave it null
		if (result == null) {
			return;
		}
		// One black TextView per string, appended in list order.
		for (String res : result) {
			TextView tv = new TextView(getContext());
			tv.setText(res);
			tv.setTextColor(Color.parseColor("#000000"));
			ll_item_right_result.addView(tv);
		}
	}

}
