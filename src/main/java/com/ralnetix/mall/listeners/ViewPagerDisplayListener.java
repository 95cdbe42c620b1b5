package com.ralnetix.mall.listeners;

/**
 * Callback that reports the position of the page being shown in a pager.
 */
public interface ViewPagerDisplayListener {
	public void onDisplay(int position);
}
