/*
 * A text view that shows one chosen item and, when tapped, opens a modal ListPopupWindow anchored
 * to itself. Data comes through setAdapter or attachDataSource. A tap on a popup row only
 * dismisses the popup and forwards the position to the listener, so the shown text changes only
 * through setSelectedIndex or setText.
 */
package com.dalteren.anqi.view.nicespinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dalteren.anqi.R;

import java.util.List;

/**
 * 下拉选择框：显示选中项的文字，点击弹出列表，选中一项时通知 OnItemSelectedListener。
 */
public class NiceSpinner extends TextView {

	private NiceSpinnerAdapter<?> adapter;
	private ListPopupWindow popup;
	private AdapterView.OnItemSelectedListener onItemSelectedListener;

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);
		if (!a.getBoolean(R.styleable.NiceSpinner_hideArrow, false)) {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
		}
		a.recycle();
		setGravity(Gravity.CENTER_VERTICAL);
		// These are raw pixels, not dp.
		setPadding(12, 0, 12, 0);
		setTextColor(getResources().getColor(R.color.color_black));

		popup = new ListPopupWindow(context);
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popup.dismiss();
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(parent, view, position, id);
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No popup opens when no adapter is set or the list is empty.
				if (adapter != null && adapter.getCount() > 0) {
					popup.show();
				}
			}
		});
	}

	public void setAdapter(NiceSpinnerAdapter<?> adapter) {
		this.adapter = adapter;
		popup.setAdapter(adapter);
	}

	/** 改为显示 list */
	public <T> void attachDataSource(List<T> list) {
		// The list is used by reference, not copied.
		setAdapter(new NiceSpinnerAdapter<T>(getContext(), list));
	}

	/** 只改变显示的选中项，不通知监听器 */
	public void setSelectedIndex(int position) {
		// Needs an adapter and a position inside the list; the item's toString becomes the text.
		setText(adapter.getItem(position).toString());
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}
}
