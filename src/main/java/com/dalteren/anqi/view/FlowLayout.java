/*
 * Lays children out left to right and wraps to a new row when the next child would cross the right
 * padding. onMeasure and onLayout share placeChildren. The measure pass runs it only to get the
 * content bottom, and the layout pass runs it again to place the children, so both passes follow
 * the same rules.
 */
package com.dalteren.anqi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalteren.anqi.R;

/**
 * 按行排列子 View，一行放不下时换行。
 */
public class FlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontal_spacing, 0);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_vertical_spacing, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width is always the spec's size. Height is the content bottom plus the bottom padding,
		// which resolveSize then keeps or limits according to the spec mode.
		int height = placeChildren(width, false) + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/**
	 * 逐个排列子 View，layout 为 true 时放置它们。返回内容底边的位置。
	 */
	private int placeChildren(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no space and add no spacing.
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x check keeps a child wider than the row on the current, still empty row,
			// instead of wrapping before anything is placed. Example: width 300, padding 10,
			// spacing 8, children 120 wide. right is 290, the first child goes at 10 and the
			// second at 138. The third would end at 386, so it wraps to x 10.
			if (x + w > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		// Bottom of the last row; with no visible children this is the top padding.
		return y + rowHeight;
	}
}
