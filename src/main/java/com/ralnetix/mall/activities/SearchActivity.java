/*
 * Builds a search screen with three entry points that all feed one shared listener: a search box
 * placed in the action bar, a fixed list of hot keywords, and the stored search history. That
 * listener opens SearchResultActivity with the chosen keyword in the "search_key" extra. onCreate
 * runs init, which finds the views and installs the action-bar box, then fills the hot-keyword and
 * history views, and only then creates the shared listener. The click handlers read that listener
 * field at click time, not when they are built, so it is already set when they run. Clearing the
 * history re-runs the history setup to redraw the list.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.components.LinearLayoutForListView;
import com.ralnetix.mall.components.PredicateLayout;
import com.ralnetix.mall.components.SearchLayout;
import com.ralnetix.mall.utils.CachePrefsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * description: 搜索界面, 分为三部分: 搜索框(SearchLayout), 搜索历史(SearchHistoriesAdapter), 热门搜索(HotSearchViewContent);
 *
 */
public class SearchActivity extends BaseAppCompatActivity {

	private SearchLayout mSearchLayout; // 搜索框
	/**
	 * Assigned in initListener after the hot and history views are built; the click handlers made
	 * earlier dereference it only when tapped, by which time it is set.
	 */
	private SearchLayout.OnSearchListener mOnSearchListener; // 搜索框, 搜索历史和热门搜索共用的搜索

	/**
	 * Each keyword becomes one clickable TextView in mHotSearchView, in array order.
	 */
	private String[] mHotSearch = new String[]{"保健药品","胶原蛋白","叶绿素液","运动减肥茶","葡萄籽","维生素","柠檬酸钙片","孕妇黄金素","燃脂片","细胞活化素"};	// 热门搜索
	private PredicateLayout mHotSearchView; // 装热门搜索item的自定义ViewGroup
	private LinearLayoutForListView mSearchHistoryListView; // 装搜索历史的ListView

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		init();
	}

	private void init() {
		initView();
		initData();
		initViewContent();
		// The order matters. initViewContent fills the views that initView finds, and initListener
		// attaches to the mSearchLayout that initActionBar creates.
		initListener();
	}

	/**
	 * 自定义actionbar, 以及查找view
	 */
	private void initView() {
		initActionBar();
		mHotSearchView = ((PredicateLayout) findViewById(R.id.hot_search));
		mSearchHistoryListView = ((LinearLayoutForListView) findViewById(R.id.search_history_list));
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		mSearchLayout = new SearchLayout(this);
		// The SearchLayout replaces the hidden title and spans the bar's full width.
		actionBar.setCustomView(mSearchLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
	}

	private void initData() {
	}

	private void initViewContent() {
		initHotSearchViewContent();
		initSearchHistoryViewContent();
	}

	/**
	 * 初始化热门搜索的内容, 添加item到mHotSearchView中
	 */
	private void initHotSearchViewContent() {
		int len = mHotSearch.length;
		// Clearing first keeps a second call from adding the keywords twice.
		mHotSearchView.removeAllViews();
		for(int i = 0; i < len; i++) {
			TextView view = (TextView) View.inflate(this, R.layout.layout_hot_search_item, null);
			view.setText(mHotSearch[i]);
			view.setOnClickListener(new OnHotSearchClickListener());
			mHotSearchView.addView(view);
		}
	}

	/**
	 * 初始化搜索历史的内容, 装有自定义item的ListView
	 */
	private void initSearchHistoryViewContent() {
		// Emptying the list first lets this method serve as the redraw after a clear: with no
		// stored histories it returns at once, leaving the list blank.
		mSearchHistoryListView.removeAllViews();

		String[] histories = CachePrefsUtils.getAllSearchHistories();
		// 搜索历史没有数据, 或为空, 直接返回
		if(histories == null || histories.length == 0) return;

		// 搜索历史有数据, 则设置ListView每一项的点击事件
		mSearchHistoryListView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position set in SearchHistoriesAdapter.getView, which maps
                // the tapped view back to an adapter row. For example, with 3 histories, tags 0–2
                // are entries and tag 3 is the clear row.
                int position = Integer.parseInt(v.getTag().toString());

                int type = mSearchHistoryListView.getAdapter().getItemViewType(position);
                if(type == SearchHistoriesAdapter.TYPE_ITEM) {
					// Entry rows are plain TextViews showing the stored keyword, so their text is
					// searched directly.
					mOnSearchListener.onSearch(((TextView) v).getText().toString());
				} else {
					// 点击了 "清除搜索历史"
					// 1 清除
					CachePrefsUtils.clearSearchHistories();
					// 重新显示
					initSearchHistoryViewContent();
				}
            }
        });
		mSearchHistoryListView.setAdapter(new SearchHistoriesAdapter(histories));
	}

	private void initListener() {
		mOnSearchListener = new SearchLayout.OnSearchListener() {
            @Override
            public void onSearch(String searchKey) {
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("search_key", searchKey);
                startActivity(intent);
            }
        };
		mSearchLayout.setOnSearchClickListener(mOnSearchListener);
	}

	/**
	 * 搜索历史的内容适配器
	 */
	private class SearchHistoriesAdapter extends BaseAdapter {

		/**
		 * Two view types keep recycled views of entry rows and of the trailing clear row from
		 * being swapped between the two layouts.
		 */
		private static final int TYPE_ITEM = 0; // 搜索历史项
		private static final int TYPE_CLEAR = 1; // 最后一行 "清除搜索历史"

		private String[] mHistories; // 所有历史搜索的词

		public SearchHistoriesAdapter(String[] histories) {
			mHistories = histories;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The last position is always the clear row. With 3 histories getCount is 4, so
			// positions 0–2 are TYPE_ITEM and 3 is TYPE_CLEAR.
			return position < getCount() - 1 ? TYPE_ITEM : TYPE_CLEAR ;
		}

		@Override
		public int getCount() {
			// 只要有数据, 总会显示一行 "清除搜索历史"
			return mHistories == null || mHistories.length == 0 ? 0 : mHistories.length + 1;
		}

		@Override
		public String getItem(int position) {
			// Within this class it is reached only for TYPE_ITEM positions, which are all below
			// mHistories.length.
			return mHistories[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
			View view;
			if(type == TYPE_ITEM) { // 普通item
				view = setSearchHistoryViewContent(position, convertView);
			} else {
                view = setClearHistoryViewContent(position, convertView);
            }
            // Re-tagging on every bind keeps recycled views carrying their current position for
            // the row click listener.
            view.setTag(position);
			return view;
		}

		private View setSearchHistoryViewContent(int position, View convertView) {
			TextView view;
			if(convertView == null) {
				view = (TextView) View.inflate(SearchActivity.this, R.layout.layout_search_history_item, null);
			} else {
				view = (TextView) convertView;
			}
			view.setText(getItem(position));
			return view;
		}

		private View setClearHistoryViewContent(int position, View convertView) {
			TextView view;
			if(convertView == null) {
				view = (TextView) View.inflate(SearchActivity.this, R.layout.layout_clear_history_item, null);
			} else {
				view = (TextView) convertView;
			}
			// The clear row's text comes wholly from its layout, so a recycled view is returned
			// unchanged.
			return view;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * 热门搜索内容的点击监听器
	 */
	private class OnHotSearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // Hot keywords go through the same listener as the search box and open the result
            // screen the same way.
            mOnSearchListener.onSearch(tv.getText().toString());
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so Umeng can measure time spent on this screen.
		MobclickAgent.onPause(this);
	}

}
