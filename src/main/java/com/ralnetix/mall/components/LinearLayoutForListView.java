package com.ralnetix.mall.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows every row of an adapter, for lists placed inside a scrolling page.
 * Rows are added once, when the adapter is set; callers remove the old rows before setting a new
 * adapter. The item click listener is set on each row and receives the row view itself. Row tags
 * and row layout params are left as the adapter made them.
 */
public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter mAdapter;
	private OnClickListener mOnItemClickListener;

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds a row for each adapter item, in order. Set the item click listener first.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getView(i, null, this);
			if (mOnItemClickListener != null) {
				view.setOnClickListener(mOnItemClickListener);
			}
			addView(view);
		}
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(OnClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
}
