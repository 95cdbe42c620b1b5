/*
 * Shows a paged list of products fetched from the app's API, optionally narrowed by a search key,
 * in a RecyclerView that switches between a one-column list and a two-column grid. Creation
 * arguments choose the back button, the filter bar and a starting search key. onCreateView then
 * runs initView, initData (restore layout type, read cart count, start the page-one load),
 * initViewContent and initListener in that order. Every load goes through loadProducts, which
 * keeps at most one LoadProductsTask in mLoadProductsTask; a reload replaces the adapter's data
 * and an endless-scroll load appends to it. The header slides up while a scroll is dragged and
 * snaps shown or hidden on release, and a successful add-to-cart raises the cart count shared
 * through TrtApp and redraws the badge.
 */
package com.ralnetix.mall.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.CartActivity;
import com.ralnetix.mall.activities.HomeActivity;
import com.ralnetix.mall.activities.ProductDetailActivity;
import com.ralnetix.mall.adapters.ProductsAdapter;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.EmptyView;
import com.ralnetix.mall.components.SearchLayout;
import com.ralnetix.mall.listeners.EndlessScrollRecyclListener;
import com.ralnetix.mall.listeners.OnAddToCartClickListener;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.tasks.AddCartTask;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.Utils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 产品列表
 */
public class ProductListFragment extends Fragment implements ObservableScrollViewCallbacks {
	/**
	 * List versus grid display; being an enum it is Serializable, which lets onSaveInstanceState
	 * store it under KEY_LAYOUT_MANAGER.
	 */
	private enum LayoutManagerType {
		GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER
	}

	/**
	 * Set in onCreateView, possibly overwritten from saved state in initData, and afterwards
	 * changed only by setRecyclerViewLayoutManager; the show-mode toggle reads it to pick the
	 * other type.
	 */
	protected LayoutManagerType mCurrentLayoutManagerType;
	/**
	 * 是否显示“筛选”栏，默认不显示
	 */
	protected final static String ARGS_IS_SHOW_FILTERBY_BAR = "is_show_filterby_bar";
	/**
	 * 是否显示返回按钮
	 */
	protected final static String ARGS_IS_SHOW_BACK_BTN = "is_show_back_btn";
	/**
	 * 搜索关键词
	 */
	protected final static String ARGS_SEARCH_KEY = "search_key";

	/**
	 * The block that onScrollChanged translates; its measured height also sizes the blank header
	 * row given to the adapter.
	 */
	protected View mHeaderView;

	protected Toolbar mToolbarView;

	protected ImageView mBackView;

	protected RecyclerView mRecyclerView;
	/**
	 * Also read by the grid's span-size lookup, so it must be the grid manager whenever that
	 * lookup runs.
	 */
	protected RecyclerView.LayoutManager mLayoutManager;

	protected SearchLayout mSearchLayoutView;

	/**
	 * 排序条
	 */
	protected View mOrderByBarView;

	/**
	 * 综合
	 */
	protected TextView mOrderByOverallRankView;

	/**
	 * 销量
	 */
	protected TextView mOrderBySalesView;

	/**
	 * 价格
	 */
	protected TextView mOrderByPriceView;

	/**
	 * 切换显示效果
	 */
	protected ImageView mChangeShowModeView;

	/**
	 * 筛选条
	 */
	protected View mFilterByBarView;

	/**
	 * 国家
	 */
	protected TextView mFilterByCountryView;

	/**
	 * 品牌
	 */
	protected TextView mFilterByBrandView;

	/**
	 * 应用
	 */
	protected TextView mFilterByApplicationsView;

	/**
	 * 使用人
	 */
	protected TextView mFilterByUsersView;

	protected View mSeeCartView;
	protected TextView mCartCountView;

	/**
	 * Bundle key for the layout type saved in onSaveInstanceState and read back in initData.
	 */
	private static final String KEY_LAYOUT_MANAGER = "layoutManager";
	/**
	 * Grid column count; the header row spans all of them and each product takes one.
	 */
	private static final int SPAN_COUNT = 2;

	/**
	 * 页码,默认第1页
	 */
	protected int mPage = DEFAULT_PAGE;

	/**
	 * 每页显示多少数据,默认20条
	 */
	protected int mLimit = DEFAULT_LIMIT;

	/**
	 * 默认每页显示多少数据
	 */
	private final static int DEFAULT_LIMIT = 20;

	/**
	 * 默认显示第1页
	 */
	private final static int DEFAULT_PAGE = 1;

	protected ProductsAdapter mAdapter;
	/**
	 * Created lazily on the first switch to grid and reused afterwards, so it is added and removed
	 * as the same instance.
	 */
	protected GridInsetDecoration mGridInsetDecoration;

	/**
	 * The single in-flight load; null means a new load may start.
	 */
	private LoadProductsTask mLoadProductsTask;
	/**
	 * Comes from the arguments and is replaced by each search; when non-empty, getProductsFromAPI
	 * uses the search endpoint.
	 */
	private String mSearchKey;

	/**
	 * Shown in place of the list when the adapter reports zero items after a load.
	 */
	private EmptyView mEmptyView;

	private boolean mIsShowFilterByBar = false;
	private boolean mIsShowBackBtn = false;
	private boolean mIsShowOrderByBar = false;
	/**
	 * Local copy of TrtApp's cart count, raised by one per successful add and written back so the
	 * shared value stays in step.
	 */
	protected int mCartCount = 0;

	/**
	 * Leaves the search key out, so getString returns null in onCreate and the unfiltered endpoint
	 * is used.
	 */
	public static ProductListFragment newInstance(boolean isShowFitlerByBar, boolean isShowBackBtn) {
		ProductListFragment productListFragment = new ProductListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(ARGS_IS_SHOW_FILTERBY_BAR, isShowFitlerByBar);
		bundle.putBoolean(ARGS_IS_SHOW_BACK_BTN, isShowBackBtn);
		productListFragment.setArguments(bundle);
		return productListFragment;
	}

	/**
	 * The search key pre-fills the search box and selects the search endpoint for the first load.
	 */
	public static ProductListFragment newInstance(boolean isShowFitlerByBar, boolean isShowBackBtn, String searchKey) {
		ProductListFragment productListFragment = new ProductListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(ARGS_IS_SHOW_FILTERBY_BAR, isShowFitlerByBar);
		bundle.putBoolean(ARGS_IS_SHOW_BACK_BTN, isShowBackBtn);
		bundle.putString(ARGS_SEARCH_KEY, searchKey);
		productListFragment.setArguments(bundle);
		return productListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built without arguments keeps both flags false and a null search key.
		if (getArguments() != null) {
			mIsShowBackBtn = getArguments().getBoolean(ARGS_IS_SHOW_BACK_BTN);
			mIsShowFilterByBar = getArguments().getBoolean(ARGS_IS_SHOW_FILTERBY_BAR);
			mSearchKey = getArguments().getString(ARGS_SEARCH_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_product_list, container, false);
		// Linear is the default, grid when the "is_show_grid_mode" argument asks for it. initData
		// may replace it with the saved type, and initViewContent then applies the result, so these
		// calls must keep this order.
		mCurrentLayoutManagerType = getArguments() != null && getArguments().getBoolean("is_show_grid_mode") ? LayoutManagerType.GRID_LAYOUT_MANAGER : LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		initView(view);
		initData(savedInstanceState);
		initViewContent();
		initListener();
		return view;
	}

	protected void initView(View view) {
		initActionBar(view);
		mHeaderView = view.findViewById(R.id.header_view);
		mBackView = (ImageView) view.findViewById(R.id.btn_back);
		mSearchLayoutView = (SearchLayout) view.findViewById(R.id.search);
		mOrderByBarView = view.findViewById(R.id.orderby_bar);
		mOrderByOverallRankView = (TextView) view.findViewById(R.id.order_by_overall_rank);
		mOrderBySalesView = (TextView) view.findViewById(R.id.order_by_sales);
		mOrderByPriceView = (TextView) view.findViewById(R.id.order_by_price);
		mChangeShowModeView = (ImageView) view.findViewById(R.id.change_show_mode);
		mFilterByBarView = view.findViewById(R.id.filterby_bar);
		mFilterByCountryView = (TextView) view.findViewById(R.id.filter_by_country);
		mFilterByBrandView = (TextView) view.findViewById(R.id.filter_by_brand);
		mFilterByApplicationsView = (TextView) view.findViewById(R.id.filter_by_applications);
		mFilterByUsersView = (TextView) view.findViewById(R.id.filter_by_users);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		// The adapter must exist before initViewContent hands it the layout manager and before
		// initListener registers its click callbacks.
		mAdapter = new ProductsAdapter(getActivity());
		mRecyclerView.setAdapter(mAdapter);
		mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);

		mSeeCartView = view.findViewById(R.id.see_cart_view);
		mCartCountView = (TextView) view.findViewById(R.id.cart_count);
	}

	protected void initActionBar(View view) {
		mToolbarView = (Toolbar) view.findViewById(R.id.toolbar);
		// 显示ToolBar
		((AppCompatActivity) getActivity()).setSupportActionBar((mToolbarView));
		// The custom toolbar content is inflated without a parent and then added as a child of the
		// Toolbar.
		View toolbarView = View.inflate(getActivity(), R.layout.layout_product_list_toolbar, null);
		mToolbarView.addView(toolbarView);
	}

	/**
	 * Runs after initView and before initViewContent: the restored layout type and the cart count
	 * it reads are what initViewContent then renders.
	 */
	protected void initData(Bundle savedInstanceState) {
		// 缓存布局
		if (savedInstanceState != null) {
			mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
		}

		mCartCount = TrtApp.getCartCount();

		// mPage is still 1 on first creation; this is a non-reload load, so the results are
		// appended to the empty adapter.
		loadMore(mPage);
	}

	protected void initViewContent() {
		// 布局
		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

		// 返回按钮
		initBackBtnViewContent();
		// 过滤条
		initFilterByBarViewContent();

		// 排序条
		initOrderByBarViewContent();

		// 搜索
		initListViewContent();

		// 购物车数量
		setCartCountViewContent();

	}

	/**
	 * 初始化返回按钮
	 */
	private void initBackBtnViewContent() {
		if (mIsShowBackBtn) {
			mBackView.setVisibility(View.VISIBLE);
		} else {
			mBackView.setVisibility(View.GONE);
		}
	}

	protected void initFilterByBarViewContent() {
		if (mIsShowFilterByBar) {
			mFilterByBarView.setVisibility(View.VISIBLE);
		} else {
			mFilterByBarView.setVisibility(View.GONE);
		}
	}

	protected void initOrderByBarViewContent() {
		if (mIsShowOrderByBar) {
			mOrderByBarView.setVisibility(View.VISIBLE);
		} else {
			mOrderByBarView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a non-empty key is copied into the search box; null or an empty string leaves it
	 * untouched.
	 */
	protected void initListViewContent() {
		if (StringUtils.isNotEmpty(mSearchKey)) {
			mSearchLayoutView.setSearchKey(mSearchKey);
		}
	}

	/**
	 * A count of 0 or less hides the badge; a count of 3 shows it with the text "3".
	 */
	protected void setCartCountViewContent() {
		if (mCartCount > 0) {
			mCartCountView.setVisibility(View.VISIBLE);
			mCartCountView.setText("" + mCartCount);
		} else {
			mCartCountView.setVisibility(View.GONE);
		}
	}

	protected void initListener() {
		// The header has no height until it is laid out, so the blank header row is built from the
		// first layout pass.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalListViewListener);

		// 返回
		mBackView.setOnClickListener(new OnBackClick());
		// 显示模式
		mChangeShowModeView.setOnClickListener(new OnChangeShowModeClickListener());
		// 综合
		mOrderByOverallRankView.setOnClickListener(new OnOrderByOverallRankClickListener());
		// 销量
		mOrderBySalesView.setOnClickListener(new OnOrderBySalesClickListener());
		// 价格
		mOrderByPriceView.setOnClickListener(new OnOrderByPriceClickListener());
		// 添加购物车
		mAdapter.setOnAddToCartClickListener(addToCartClickListener);

		// 监听滑动到最底部，加载更多
		mRecyclerView.setOnScrollListener(new EndlessScrollRecyclListener() {

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// The page comes from the endless-scroll listener; if a load is still pending,
				// loadProducts drops this request.
				loadMore(page);
			}
		});

		mAdapter.setOnItemClickListener(new ProductsAdapter.OnItemClickListener() {
			@Override
			public void onClick(View v, int position) {
				Product product = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				// Only the product id is passed to the detail screen, under the "product_id"
				// extra.
				intent.putExtra("product_id", product.getId());
				startActivity(intent);
			}
		});

		// 去购物车
		mSeeCartView.setOnClickListener(new OnSeeCartClickListener());

		// 搜索
		mSearchLayoutView.setOnSearchClickListener(new SearchLayout.OnSearchListener() {

			@Override
			public void onSearch(String item) {
				// A new key restarts from page 1 and replaces the list; an empty string switches
				// getProductsFromAPI back to the unfiltered endpoint.
				mSearchKey = item;
				reload();
			}
		});

	}

	protected OnAddToCartClickListener addToCartClickListener = new OnAddToCartClickListener() {

		@Override
		public void onAddToCart(Product product) {
			// Each tap starts its own task adding quantity 1 with recurringId 0; repeated taps are
			// not merged.
			ListAddCartTask listAddCartTask = new ListAddCartTask(getActivity(), product, 1, 0);
			listAddCartTask.execute();
		}
	};

	// 切换显示模式
	protected class OnChangeShowModeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mCurrentLayoutManagerType == LayoutManagerType.LINEAR_LAYOUT_MANAGER) {
				setRecyclerViewLayoutManager(LayoutManagerType.GRID_LAYOUT_MANAGER);
			} else {
				setRecyclerViewLayoutManager(LayoutManagerType.LINEAR_LAYOUT_MANAGER);
			}
		}
	}

	// 综合
	protected class OnOrderByOverallRankClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}

	// 销量
	protected class OnOrderBySalesClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}

	// 价格
	protected class OnOrderByPriceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	// 返回
	protected class OnBackClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	}

	/**
	 * Gives the adapter a blank header View as tall as mHeaderView, so the first rows are not
	 * drawn underneath the header; it removes itself after the first call, and the removal method
	 * depends on the API level.
	 */
	protected ViewTreeObserver.OnGlobalLayoutListener onGlobalListViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onGlobalLayout() {
			View header = new View(getActivity());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mHeaderView.getHeight());
			header.setLayoutParams(params);
			mAdapter.setHeaderView(header);
			// removeOnGlobalLayoutListener 需要 API 16
			if (Utils.hasJellyBean()) {
				mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
	};

	/**
	 * The scrollY at which the current drag began moving the header; the header's offset is
	 * measured from it.
	 */
	protected int mBaseTranslationY;

	/**
	 * 跳转到购物车
	 */
	protected class OnSeeCartClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Inside HomeActivity the tap does nothing and no cart screen is opened.
			if (getActivity() instanceof HomeActivity)
				return;
			Intent intent = new Intent(getActivity(), CartActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * With a toolbar 100 px tall and the header fully shown, a drag starting at scrollY 500 sets
	 * the base to 500. scrollY 560 gives -60, and scrollY 650 gives -150, clamped to -100. A drag
	 * that begins with the header already at -100 keeps the old base, so the header stays hidden
	 * until scrollY comes back near it.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		if (dragging) {
			int toolbarHeight = mToolbarView.getHeight();
			if (firstScroll) {
				float currentHeaderTranslationY = ViewHelper.getTranslationY(mHeaderView);
				if (-toolbarHeight < currentHeaderTranslationY) {
					mBaseTranslationY = scrollY;
				}
			}
			float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
			// Cancels a running show or hide animation so it does not fight the translation set by
			// hand.
			ViewPropertyAnimator.animate(mHeaderView).cancel();
			ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// Cleared so the next drag's first event decides a fresh base.
		mBaseTranslationY = 0;
		if (scrollState == ScrollState.DOWN) {
			showToolbar();
		} else if (scrollState == ScrollState.UP) {
			int toolbarHeight = mToolbarView.getHeight();
			int scrollY = mRecyclerView.getScrollY();
			// On an upward release the toolbar hides only once scrollY has reached the toolbar's
			// height; with a height of 100 and scrollY 40, it is shown again.
			if (toolbarHeight <= scrollY) {
				hideToolbar();
			} else {
				showToolbar();
			}
		} else {
			// Even if onScrollChanged occurs without scrollY changing, toolbar
			// should be adjusted
			if (!toolbarIsShown() && !toolbarIsHidden()) {
				// Toolbar is moving but doesn't know which to move:
				// you can change this to hideToolbar()
				showToolbar();
			}
		}
	}

	/**
	 * Exact comparison: any partial offset counts as neither shown nor hidden.
	 */
	protected boolean toolbarIsShown() {
		return ViewHelper.getTranslationY(mHeaderView) == 0;
	}

	protected boolean toolbarIsHidden() {
		return ViewHelper.getTranslationY(mHeaderView) == -mToolbarView.getHeight();
	}

	/**
	 * Animates the header back to offset 0 over 200 ms, doing nothing if it is already there.
	 */
	protected void showToolbar() {
		float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
		if (headerTranslationY != 0) {
			ViewPropertyAnimator.animate(mHeaderView).cancel();
			ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();
		}
	}

	/**
	 * Slides the header up by exactly the toolbar's height over 200 ms; toolbarIsHidden checks for
	 * the same offset.
	 */
	protected void hideToolbar() {
		float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
		int toolbarHeight = mToolbarView.getHeight();
		if (headerTranslationY != -toolbarHeight) {
			ViewPropertyAnimator.animate(mHeaderView).cancel();
			ViewPropertyAnimator.animate(mHeaderView).translationY(-toolbarHeight).setDuration(200).start();
		}
	}

	/**
	 * load
	 */
	protected void reload() {
		// Always restarts at page 1 and, as a reload, cancels any pending load instead of being
		// dropped.
		loadProducts(DEFAULT_PAGE, true);
	}

	/**
	 * load more
	 */
	protected void loadMore(int page) {
		loadProducts(page, false);
	}

	/**
	 * Only one load runs at a time. A reload cancels a pending task and takes its place; while a
	 * task is pending, every loadMore call is dropped, and mPage changes only when a task actually
	 * starts. The task clears mLoadProductsTask in onPostExecute or onCancelled, which lets the
	 * next load through.
	 */
	private void loadProducts(int page, boolean isReload) {
		if (isReload && mLoadProductsTask != null) {
			mLoadProductsTask.cancel(true);
			mLoadProductsTask = null;
		}
		if (mLoadProductsTask == null) {
			// getProductsFromAPI reads mPage on the background thread, so it must be set before
			// the task executes.
			mPage = page;
			mLoadProductsTask = new LoadProductsTask(isReload);
			mLoadProductsTask.execute();
		}
	}

	/**
	 * Set true in doInBackground and false when the task finishes or is cancelled.
	 */
	private boolean isLoading = false;

	/**
	 * Keeps the first completely visible item in view across a switch: showing item 7 as a list
	 * and switching to grid scrolls the grid to item 7. The cast also works for the grid, because
	 * GridLayoutManager extends LinearLayoutManager.
	 */
	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		int scrollPosition = 0;
		// If a layout manager has already been set, get current scroll position.
		if (mRecyclerView.getLayoutManager() != null) {
			scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
		}

		switch (layoutManagerType) {
		case GRID_LAYOUT_MANAGER:
			GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// The header row takes the full span count of 2 so it fills a whole row, and
					// each product takes one column.
					return mAdapter.isHeader(position) ? ((GridLayoutManager) mLayoutManager).getSpanCount() : 1;
				}
			});
			mLayoutManager = gridLayoutManager;
			mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
			break;
		case LINEAR_LAYOUT_MANAGER:
			mLayoutManager = new LinearLayoutManager(getActivity());
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
			break;
		default:
			mLayoutManager = new LinearLayoutManager(getActivity());
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}

		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.scrollToPosition(scrollPosition);

		if (mAdapter != null) {
			// 设置布局
			mAdapter.setLayoutManager(mLayoutManager);
		}

		// 移除网格间距
		mRecyclerView.removeItemDecoration(mGridInsetDecoration);
		// 设置切换显示样式
		if (mCurrentLayoutManagerType == LayoutManagerType.LINEAR_LAYOUT_MANAGER) {
			mChangeShowModeView.setImageResource(R.mipmap.ic_screening_list);
		} else {
			mChangeShowModeView.setImageResource(R.mipmap.ic_screening_picture);
			if (mGridInsetDecoration == null) {
				mGridInsetDecoration = new GridInsetDecoration(getActivity());
			}
			mRecyclerView.addItemDecoration(mGridInsetDecoration);
		}

	}

	/**
	 * 网格间距
	 */
	public class GridInsetDecoration extends RecyclerView.ItemDecoration {
		/**
		 * The horizontal gap uses getDimensionPixelSize, which rounds, and the vertical gap uses
		 * getDimensionPixelOffset, which truncates.
		 */
		private int insetHorizontal, insetVertical;

		public GridInsetDecoration(Context context) {
			insetHorizontal = context.getResources().getDimensionPixelSize(R.dimen.grid_horizontal_spacing);
			insetVertical = context.getResources().getDimensionPixelOffset(R.dimen.grid_vertical_spacing);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The cast holds because this decoration is added only while a GridLayoutManager is
			// set.
			GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
			int viewPosition = lp.getViewPosition();

			// A view with no adapter position (-1) gets no inset.
			if (viewPosition == -1) {
				outRect.set(0, 0, 0, 0);
				return;
			}

			final int spanIndex = lp.getSpanIndex();
			// Only the right column gets a left gap. The top gap is skipped only where the span
			// index equals the position: the header at position 0 (span 0) gets none, while
			// position 1 (span 0) and position 2 (span 1) both get insetVertical.
			outRect.left = spanIndex == 0 ? 0 : insetHorizontal;
			outRect.top = spanIndex == viewPosition ? 0 : insetVertical;
			outRect.right = 0;
			outRect.bottom = 0;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save currently selected layout manager.
		outState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Cancelling means onCancelled runs instead of onPostExecute, so the result is never
		// applied to the views or activity of a destroyed fragment.
		if (mLoadProductsTask != null) {
			// 取消加载任务
			mLoadProductsTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * One page request; mIsReload decides whether the result replaces the adapter's data or is
	 * appended to it.
	 */
	protected class LoadProductsTask extends BaseHttpTask {
		private boolean mIsReload = false;

		public LoadProductsTask() {
			super(getActivity());
		}

		public LoadProductsTask(boolean isReload) {
			this();
			mIsReload = isReload;
		}

		@Override
		protected boolean showProgress() {
			return false;
		}

		@Override
		protected Response doInBackground(Object... params) {
			// Runs off the main thread and reads mSearchKey, mLimit and mPage as they are at that
			// moment.
			isLoading = true;
			return getProductsFromAPI();
		}

		@Override
		protected void onSuccess(JsonObject root) {
			JsonArray data = JsonUtils.getJsonArray(root, "data");

			// A TypeToken keeps the generic ArrayList<Product> type, which erasure would otherwise
			// lose, so Gson can build Product elements.
			Type listType = new TypeToken<ArrayList<Product>>() {
			}.getType();
			ArrayList<Product> products = TrtApp.json().deserialize(data, listType);

			if (mIsReload) {
				mAdapter.setData(products);
			} else {
				mAdapter.addData(products);
			}

			// 空显示
			if (mAdapter.getItemCount() != 0) {
				mEmptyView.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);
			}

			// 隐藏输入键盘
			View focusView = getActivity().getCurrentFocus();
			if (focusView != null && focusView instanceof EditText) {
				ViewUtils.hideSoftKeyboard((EditText) focusView);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Frees the slot so the next loadMore or reload can start a new task.
			mLoadProductsTask = null;
			isLoading = false;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task also frees the slot, so onDestroy's cancel leaves no stale
			// reference; a task cancelled by a reload keeps the reload's task in it.
			if (mLoadProductsTask == this) {
				mLoadProductsTask = null;
			}
			isLoading = false;
			super.onCancelled();
		}
	}

	/**
	 * A non-empty key selects the search call, which takes key, limit and page; otherwise the call
	 * takes page and limit, in that order.
	 */
	protected Response getProductsFromAPI() {
		if (StringUtils.isNotEmpty(mSearchKey)) {
			return TrtApp.api().getProductsBySearchAndLimitPage(mSearchKey, mLimit, mPage);
		} else {
			return TrtApp.api().getProductsByPageAndLimit(mPage, mLimit);
		}
	}

	/**
	 * 添加购物车
	 */
	private class ListAddCartTask extends AddCartTask {

		public ListAddCartTask(Context context, Product product, int quantity, int recurringId) {
			super(context, product, quantity, recurringId);
		}

		@Override
		protected void onSuccess(JsonObject root) {
			mCartCount++;
			TrtApp.setCartCount(mCartCount);
			setCartCountViewContent();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageEnd in onPause, so the two calls pair up for this
		// screen.
		MobclickAgent.onPageStart("ProductListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductListFragment");
	}
}
