/*
 * Scroll callback that gets the ScrollBottomView with its new and old horizontal and vertical
 * scroll offsets.
 */
package com.ralnetix.mall.listeners;

import com.ralnetix.mall.components.ScrollBottomView;

public interface ScrollViewToBottomListener {
	public void onScrollChanged(ScrollBottomView view, int l, int t, int oldl, int oldt);
}
