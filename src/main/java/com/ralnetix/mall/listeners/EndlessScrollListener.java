package com.ralnetix.mall.listeners;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list is scrolled near its end. The caller loads page 1 itself, so
 * the first call asks for page 2. After a call, no other is made until the list has grown, which
 * is how a finished load is noticed; a load that adds nothing stops the paging.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	/** How many rows before the end a load starts. */
	private static final int VISIBLE_THRESHOLD = 5;

	private int mCurrentPage = 1;
	private int mPreviousTotalItemCount = 0;
	private boolean mLoading = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list got shorter, e.g. its data was replaced: it holds page 1 again
		// (an empty list waits for its first page).
		if (totalItemCount < mPreviousTotalItemCount) {
			mCurrentPage = 1;
			mPreviousTotalItemCount = totalItemCount;
			mLoading = totalItemCount == 0;
		}
		if (mLoading && totalItemCount > mPreviousTotalItemCount) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
		}
		if (!mLoading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
			mLoading = true;
			mCurrentPage++;
			onLoadMore(mCurrentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
