package com.ralnetix.mall.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages loop: the first page follows the last one and the last one precedes the
 * first. The adapter given to setAdapter is wrapped in one that has a copy of the last page before
 * the real pages and a copy of the first page after them, and the pager jumps from a copy to its
 * original once a scroll settles. The given adapter is asked for pages by these pager positions
 * and maps them with {@link #toRealPosition(int, int)}. getAdapter, getCurrentItem,
 * setCurrentItem and the page change listener deal in real positions.
 */
public class LoopViewPager extends ViewPager {
	private LoopPagerAdapter mLoopAdapter;
	private OnPageChangeListener mOuterPageChangeListener;

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.addOnPageChangeListener(mOnPageChangeListener);
	}

	/**
	 * Maps a pager position to the index of the real page. With 3 real pages the pager positions
	 * 0, 1, 2, 3, 4 give 2, 0, 1, 2, 0.
	 */
	public static int toRealPosition(int position, int count) {
		position = position - 1;
		if (position < 0) {
			position += count;
		} else {
			position = position % count;
		}
		return position;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mLoopAdapter = adapter == null ? null : new LoopPagerAdapter(adapter);
		super.setAdapter(mLoopAdapter);
		if (getRealCount() > 0) {
			super.setCurrentItem(1, false);
		}
	}

	@Override
	public PagerAdapter getAdapter() {
		return mLoopAdapter == null ? null : mLoopAdapter.mAdapter;
	}

	@Override
	public int getCurrentItem() {
		return getRealCount() > 0 ? toRealPosition(super.getCurrentItem(), getRealCount()) : 0;
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item + 1, smoothScroll);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterPageChangeListener = listener;
	}

	private int getRealCount() {
		return mLoopAdapter == null ? 0 : mLoopAdapter.mAdapter.getCount();
	}

	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		private int mPreviousPosition = -1;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int count = getRealCount();
			if (mOuterPageChangeListener != null && count > 0) {
				int realPosition = toRealPosition(position, count);
				// Scrolling from the last page onto the copy of the first is reported as resting on
				// the last page, so an indicator does not run past its end.
				if (realPosition == count - 1) {
					mOuterPageChangeListener.onPageScrolled(realPosition, 0, 0);
				} else {
					mOuterPageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			int count = getRealCount();
			if (count > 0) {
				int realPosition = toRealPosition(position, count);
				if (realPosition != mPreviousPosition) {
					mPreviousPosition = realPosition;
					if (mOuterPageChangeListener != null) {
						mOuterPageChangeListener.onPageSelected(realPosition);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			int count = getRealCount();
			if (state == SCROLL_STATE_IDLE && count > 0) {
				// Settled on a copy: jump to the page it copies.
				int position = LoopViewPager.super.getCurrentItem();
				if (position == 0) {
					LoopViewPager.super.setCurrentItem(count, false);
				} else if (position == count + 1) {
					LoopViewPager.super.setCurrentItem(1, false);
				}
			}
			if (mOuterPageChangeListener != null) {
				mOuterPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	/**
	 * Holds the real pages plus one copy at each end. Every call goes to the real adapter with the
	 * pager position unchanged.
	 */
	private static class LoopPagerAdapter extends PagerAdapter {
		private final PagerAdapter mAdapter;

		LoopPagerAdapter(PagerAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			int count = mAdapter.getCount();
			return count > 0 ? count + 2 : 0;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mAdapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mAdapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mAdapter.destroyItem(container, position, object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mAdapter.setPrimaryItem(container, position, object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mAdapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mAdapter.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			return mAdapter.getItemPosition(object);
		}

		@Override
		public Parcelable saveState() {
			return mAdapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			mAdapter.restoreState(state, loader);
		}
	}
}
