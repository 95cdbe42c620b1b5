package com.ralnetix.mall.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ralnetix.mall.listeners.ScrollViewToBottomListener;

/**
 * A ScrollView that reports every scroll change to a listener, which can tell from it when the
 * bottom is reached.
 */
public class ScrollBottomView extends ScrollView {
	private ScrollViewToBottomListener mScrollViewListener;

	public ScrollBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewToBottomListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
