/*
 * Adapts the caller's list to rows of R.layout.spinner_list_item, each showing the item's
 * toString. The list is kept as passed, so the count and the rows follow its current contents.
 */
package com.dalteren.anqi.view.nicespinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteren.anqi.R;

import java.util.List;

/**
 * 显示调用者自己的列表（同一个引用），每行为 toString()。
 */
public class NiceSpinnerAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> items;

	public NiceSpinnerAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and only its text is reset.
		View view = convertView != null ? convertView : View.inflate(context,
				R.layout.spinner_list_item, null);
		((TextView) view.findViewById(R.id.tv_tinted_spinner)).setText(items
				.get(position).toString());
		return view;
	}
}
