package com.ralnetix.mall.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a RecyclerView is scrolled down near its end. The caller loads page 1
 * itself, so the first call asks for page 2. After a call, no other is made until the list has
 * grown, which is how a finished load is noticed; a load that adds nothing stops the paging. The
 * layout manager is read on every scroll, since it may be switched between linear and grid.
 */
public abstract class EndlessScrollRecyclListener extends RecyclerView.OnScrollListener {
	/** How many items before the end a load starts. */
	private static final int VISIBLE_THRESHOLD = 5;

	private int mCurrentPage = 1;
	private int mPreviousTotalItemCount = 0;
	private boolean mLoading = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int totalItemCount = layoutManager.getItemCount();
		int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

		// The list got shorter, e.g. a new search replaced it: it holds page 1 again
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
		// Only a scroll down asks for more, not the call that follows a layout.
		if (dy > 0 && !mLoading && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
			mLoading = true;
			mCurrentPage++;
			onLoadMore(mCurrentPage, totalItemCount);
		}
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
