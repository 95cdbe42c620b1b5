/*
 * Builds the shop's home screen and fills it from five independent HTTP requests: head banners,
 * category buttons, three middle ads, today's flash sale with tomorrow's preview, and the normal
 * topic sections. Each request is a task held in a field that also serves as an in-flight flag: a
 * getXxx method starts a task only while its field is null, and the task clears the field when it
 * finishes or is cancelled. On success a task stores parsed data in a field and calls the matching
 * setXxxViewContent method, which rebuilds that part of the screen. Today's sale drives a
 * CountDownTimer that updates the hour, minute and second labels and requests the sale data again
 * when it runs out. Click handlers read banner indexes or product ids back from view tags to open
 * detail, tag, web or registration pages, and onDestroy cancels any running tasks and the timer.
 */
package com.ralnetix.mall.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralnetix.mall.R;
import com.ralnetix.mall.activities.ProductDetailActivity;
import com.ralnetix.mall.activities.ProductsByTagActivity;
import com.ralnetix.mall.activities.RegisterActivity;
import com.ralnetix.mall.activities.ScannerActivity;
import com.ralnetix.mall.activities.SearchActivity;
import com.ralnetix.mall.activities.WebViewActivity;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.ExpandFullyGridView;
import com.ralnetix.mall.components.IndexCategoryItemView;
import com.ralnetix.mall.components.LinearLayoutForListView;
import com.ralnetix.mall.components.LoopViewPager;
import com.ralnetix.mall.listeners.OnLayoutClickListener;
import com.ralnetix.mall.model.HomePageBanner;
import com.ralnetix.mall.model.HomePageSpecialTopic;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.CollectionUtils;
import com.ralnetix.mall.utils.Constants;
import com.ralnetix.mall.utils.DateUtils;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.SortUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class IndexFragment extends Fragment {
	/**
	 * Request code sent with the scanner launch; onActivityResult matches it to handle scan
	 * results and passes any other code to the superclass.
	 */
	private static final int REQUEST_SCAN_CODE = 1;

	private View mRootView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView mSearchView;
	private ImageButton mScanView;
	private LoopViewPager mBannerPager;
	private PageIndicator mBannerIndicator;
	private LinearLayoutForListView mCategoryLine1View;
	private LinearLayoutForListView mCategoryLine2View;
	private View mMiddleWrapView;
	private ImageView mMiddleImage1View;
	private ImageView mMiddleImage2View;
	private ImageView mMiddleImage3View;
	private View mTodaySpecialTopicView;
	private TextView mTodaySpecialTopicLabelView;
	private TextView mTodayLeftHourView;
	private TextView mTodayLeftMinuteView;
	private TextView mTodayLeftSecondsView;
	private LinearLayoutForListView mTodaySpecialProductsView;
	private View mTomorrowSpecialTopicView;
	private TextView mTomorrowSpecialTopicLabelView;
	private ExpandFullyGridView mTomorrowSpecialTopicProductsView;
	private LinearLayout mNormalSpecialTopicsView;
	/**
	 * Topic list from the normal-topics request; each entry becomes one inflated section inside
	 * mNormalSpecialTopicsView, in list order.
	 */
	private ArrayList<HomePageSpecialTopic> mSpecialTopics;
	/**
	 * Only one countdown exists at a time: starting a new one cancels the previous one, and
	 * onFinish sets this field back to null.
	 */
	private CountDownTimer mTodaySpecialTopicDownTimer;
	/**
	 * Sorted by parseBanners before it is stored; setCategoryViewContent shows at most the first
	 * eight entries and ignores the rest.
	 */
	private ArrayList<HomePageBanner> mCategoryBanners; // 第一页的8个导航按钮
	/**
	 * The entry at index i is shown in middle image i + 1, and that index is stored as the image's
	 * tag so OnMiddleImageClickListener can read it back.
	 */
	private ArrayList<HomePageBanner> mMiddleBanners; // 中部的3个广告
	private ImageView mNewCouponView;
	private FrameLayout mCouponFrameSmallLayout;

	// 后台任务
	private GetHeadBannerDataTask mGetHeadBannerDataTask; // 顶部Banner数据请求Task
	private GetCategoryDataTask mGetCategoryDataTask; // 类目数据请求Task
	private GetMiddleDataTask mGetMiddleDataTask; // 中部广告数据请求Task
	private GetSpecialTopicsTask mGetSpecialTopicsTask; // 今日
	private GetNormalTopicsTask mGetNormalTopicsTask; // 专题请求Task

	/**
	 * Stop time of today's flash sale, stored each time today's section is filled; it is only used
	 * to work out how many seconds are left.
	 */
	private Calendar mTodaySpecialTopicStopTime;

	/**
	 * Lets updateBannerHeight apply a height only once per data load; initData resets it, so a
	 * pull-to-refresh allows a new height to be applied.
	 */
	private boolean mHadUpdateBannerHeight = false; // 是否更新了顶部Banner的高度

	public static IndexFragment newInstance() {
		IndexFragment fragment = new IndexFragment();
		return fragment;
	}

	public IndexFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_index, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView
				.findViewById(R.id.swipe_refresh_layout_index);
		mSearchView = (TextView) mRootView.findViewById(R.id.search);
		mScanView = (ImageButton) mRootView.findViewById(R.id.scan);

		mBannerPager = (LoopViewPager) mRootView.findViewById(R.id.banner_pager);
		// The indicator is only attached to the pager after the head banner data arrives and the
		// pager has an adapter.
		mBannerIndicator = (CirclePageIndicator) mRootView
				.findViewById(R.id.banner_indicator);

		mCategoryLine1View = (LinearLayoutForListView) mRootView
				.findViewById(R.id.category_line_1);
		mCategoryLine2View = (LinearLayoutForListView) mRootView
				.findViewById(R.id.category_line_2);
		mMiddleWrapView = mRootView.findViewById(R.id.middle_wrarp);
		mMiddleImage1View = (ImageView) mRootView
				.findViewById(R.id.middle_image_1);
		mMiddleImage2View = (ImageView) mRootView
				.findViewById(R.id.middle_image_2);
		mMiddleImage3View = (ImageView) mRootView
				.findViewById(R.id.middle_image_3);
		mTodaySpecialTopicView = mRootView
				.findViewById(R.id.today_special_topic_wrap);
		mTodaySpecialTopicLabelView = (TextView) mRootView
				.findViewById(R.id.today_special_label);
		mTodayLeftHourView = (TextView) mRootView
				.findViewById(R.id.today_left_hour);
		mTodayLeftMinuteView = (TextView) mRootView
				.findViewById(R.id.today_left_minute);
		mTodayLeftSecondsView = (TextView) mRootView
				.findViewById(R.id.today_left_seconds);
		mTodaySpecialProductsView = (LinearLayoutForListView) mRootView
				.findViewById(R.id.today_special_products);
		mTomorrowSpecialTopicView = mRootView
				.findViewById(R.id.tomorrow_special_topic_wrap);
		mTomorrowSpecialTopicLabelView = (TextView) mRootView
				.findViewById(R.id.tomorrow_special_label);
		mTomorrowSpecialTopicProductsView = (ExpandFullyGridView) mRootView
				.findViewById(R.id.tomorrow_special_products);
		mTomorrowSpecialTopicProductsView.setExpandFully(true);
		mNormalSpecialTopicsView = (LinearLayout) mRootView
				.findViewById(R.id.normal_special_topics_wrap);
		mNewCouponView = (ImageView) mRootView
				.findViewById(R.id.image_view_new_coupon_small);
		// Tapping the small new-user coupon image opens the registration screen.
		mNewCouponView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		mCouponFrameSmallLayout = (FrameLayout) mRootView
				.findViewById(R.id.frame_layout_new_coupon_small);
		// 是否支持新人促销活动，用户是否已领取新用户优惠券
		if (Constants.FLAG_PROMOTIONS_ACTIVE
				&& !TrtApp.isLogin()
				&& !TrtApp.isReceiveCoupon()) {
			// The coupon frame is made visible only when the promotion flag is on, no user is
			// logged in and no coupon has been received; otherwise it keeps the visibility set in
			// the layout.
			mCouponFrameSmallLayout.setVisibility(View.VISIBLE);
		}
		// initData only starts the requests, and their results fill the views later, so the click
		// listeners set by initListener are in place before any data is shown.
		initData();
		initListener();
		return mRootView;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Clearing the flag lets the banner container be resized again after a refresh.
		mHadUpdateBannerHeight = false;
		// The five requests do not depend on each other; a request still running from an earlier
		// call is left alone and is not started a second time.
		getBannerData();
		getCategoryData();
		getMiddleData();
		getSpecialTopics();
		getNormalTopics();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// 搜索
		mSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});

		// 扫描按钮
		mScanView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the analytics event before the scanner opens.
				MobclickAgent.onEvent(getActivity(), "main_scan");
				Intent intent = new Intent(getActivity(), ScannerActivity.class);
				// The result of this call comes back to this fragment's onActivityResult with
				// REQUEST_SCAN_CODE, and the scanned text is then opened as a URL.
				startActivityForResult(intent, REQUEST_SCAN_CODE);
			}
		});

		// 中间的3个广告图
		OnMiddleImageClickListener middleImageClickListener = new OnMiddleImageClickListener();
		mMiddleImage1View.setOnClickListener(middleImageClickListener);
		mMiddleImage2View.setOnClickListener(middleImageClickListener);
		mMiddleImage3View.setOnClickListener(middleImageClickListener);

		// 刷新
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						initData();
						// The spinner is hidden as soon as the requests have started, without
						// waiting for any of them to finish.
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
	}

	// 加载Banner数据
	private void getBannerData() {
		// The field is non-null from here until the task's onPostExecute or onCancelled sets it
		// back to null, so calls made while the request is running do nothing.
		if (mGetHeadBannerDataTask == null) {
			mGetHeadBannerDataTask = new GetHeadBannerDataTask();
			mGetHeadBannerDataTask.execute();
		}
	}

	// 加载第一页的8个导航按钮
	private void getCategoryData() {
		if (mGetCategoryDataTask == null) {
			mGetCategoryDataTask = new GetCategoryDataTask();
			mGetCategoryDataTask.execute();
		}
	}

	// 设置8个导航按钮的内容
	private void setCategoryViewContent() {
		// With a null or empty list the method returns without touching the rows, so any buttons
		// shown earlier stay in place.
		if (!CollectionUtils.isEmpty(mCategoryBanners)) {
			ArrayList<HomePageBanner> temps1 = new ArrayList<HomePageBanner>();
			ArrayList<HomePageBanner> temps2 = new ArrayList<HomePageBanner>();
			// Splits the banners by index: 0 to 3 go to the first row, 4 to 7 to the second, and
			// anything from index 8 on is dropped. For example, 10 banners give rows of 4 and 4,
			// and 6 banners give rows of 4 and 2.
			int i = 0;
			for (HomePageBanner item : mCategoryBanners) {
				if (i >= 0 && i < 4) {
					temps1.add(item);
				} else if (i < 8) {
					temps2.add(item);
				}
				i++;
			}

			// The old buttons are removed from each row before its new adapter is set.
			mCategoryLine1View.removeAllViewsInLayout();
			mCategoryLine1View.setAdapter(new CategoriesAdapter(temps1));

			mCategoryLine2View.removeAllViewsInLayout();
			mCategoryLine2View.setAdapter(new CategoriesAdapter(temps2));
		}
	}

	// 8个导航按钮的适配器
	private class CategoriesAdapter extends BaseAdapter {
		private ArrayList<HomePageBanner> mBanners;

		public CategoriesAdapter(ArrayList<HomePageBanner> banners) {
			super();
			mBanners = banners;
		}

		@Override
		public int getCount() {
			return CollectionUtils.isEmpty(mBanners) ? 0 : mBanners.size();
		}

		@Override
		public HomePageBanner getItem(int position) {
			return mBanners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndexCategoryItemView holder = null;
			// A recycled view is reused as it is: the click listener is attached only once, when
			// the view is created, and it reads the position from the tag when tapped, so a reused
			// view still opens the right banner.
			if (convertView != null) {
				holder = (IndexCategoryItemView) convertView;
			} else {
				holder = new IndexCategoryItemView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				holder.setLayoutParams(params);
				holder.setOnLayoutClickListener(new OnLayoutClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds a position within this row's own list, so getItem resolves
						// it against the right row. The analytics value is therefore 0 to 3 in
						// either row.
						int position = Integer.parseInt(v.getTag().toString());
						HomePageBanner bannerItem = getItem(position);
						// 友盟统计
						Map<String, String> map_value = new HashMap<String, String>();
						map_value.put("tag", bannerItem.getTag());
						map_value.put("actionbar_title", bannerItem.getTitle());
						MobclickAgent.onEventValue(getActivity(), "index_banner",
								map_value, position);

						Intent intent = new Intent(getActivity(),
								ProductsByTagActivity.class);
						intent.putExtra("tag", bannerItem.getTag());
						startActivity(intent);
					}
				});
			}
			// The tag is set on every bind because the click listener attached at creation parses
			// it back into an index.
			holder.setTag(position);
			HomePageBanner item = getItem(position);
			holder.loadIcon(item.getImage());
			holder.setName(item.getTitle());
			return holder;
		}
	}

	// 加载中部3个广告图片
	private void getMiddleData() {
		if (mGetMiddleDataTask == null) {
			mGetMiddleDataTask = new GetMiddleDataTask();
			mGetMiddleDataTask.execute();
		}
	}

	// 设置中间3个广告的内容
	private void setMiddleViewContent() {
		// With a null or empty list nothing changes. Otherwise each of the three images is enabled
		// and loaded when the list has an entry for it, and disabled when it does not. For
		// example, with 2 banners images 1 and 2 load, and image 3 is disabled so taps on it are
		// not handled.
		if (!CollectionUtils.isEmpty(mMiddleBanners)) {
			int size = mMiddleBanners.size();
			if (size > 0) {
				mMiddleImage1View.setTag(0);
				mMiddleImage1View.setEnabled(true);
				// Only the first image gets imageLoadingListener, which sets the height of the
				// whole middle area from that image's aspect ratio.
				ImageLoaderUtils.getInstance().displayImageView(
						getActivity(), mMiddleBanners.get(0).getImage(),
						mMiddleImage1View, imageLoadingListener);
			} else {
				mMiddleImage1View.setEnabled(false);
			}
			if (size > 1) {
				mMiddleImage2View.setTag(1);
				mMiddleImage2View.setEnabled(true);
				ImageLoaderUtils.getInstance().displayImageView(
						getActivity(), mMiddleBanners.get(1).getImage(),
						mMiddleImage2View);
			} else {
				mMiddleImage2View.setEnabled(false);
			}
			if (size > 2) {
				mMiddleImage3View.setTag(2);
				mMiddleImage3View.setEnabled(true);
				ImageLoaderUtils.getInstance().displayImageView(
						getActivity(), mMiddleBanners.get(2).getImage(),
						mMiddleImage3View);
			} else {
				mMiddleImage3View.setEnabled(false);
			}
		}
	}

	/**
	 * Turns the index stored in the tapped image's tag into a middle banner, logs an analytics
	 * event with the banner's title and link, and opens the link in WebViewActivity.
	 */
	private class OnMiddleImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag().toString());
			HomePageBanner item = mMiddleBanners.get(position);
			// 友盟统计
			Map<String, String> map_value = new HashMap<String, String>();
			map_value.put("actionbar_title", item.getTitle());
			map_value.put("url", item.getLink());
			MobclickAgent.onEventValue(getActivity(), "index_banner_h5",
					map_value, position);

			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", item.getLink());
			startActivity(intent);
		}
	}

	// 请求限时抢购商品数据
	private void getSpecialTopics() {
		if (mGetSpecialTopicsTask == null) {
			mGetSpecialTopicsTask = new GetSpecialTopicsTask();
			mGetSpecialTopicsTask.execute();
		}
	}

	// 请求专题数据
	private void getNormalTopics() {
		if (mGetNormalTopicsTask == null) {
			mGetNormalTopicsTask = new GetNormalTopicsTask();
			mGetNormalTopicsTask.execute();
		}
	}

	// 更新专题数据
	private void setSpecialTopicsViewContent() {
		// With a null or empty list nothing is cleared, so sections shown earlier stay. Otherwise
		// old sections are removed and the container is hidden; it becomes visible again as soon
		// as the first section is added.
		if (!CollectionUtils.isEmpty(mSpecialTopics)) {
			mNormalSpecialTopicsView.removeAllViewsInLayout();
			mNormalSpecialTopicsView.setVisibility(View.GONE);

			for (HomePageSpecialTopic topic : mSpecialTopics) {
				// Every topic section gets the same label background.
				setNormalSpecialTopicViewContent(topic,
						R.mipmap.category);
			}
		}
	}

	// 更新今日推荐今日特价商品
	private void setTodaySpecialTopicViewContent(HomePageSpecialTopic topic) {
		// GetSpecialTopicsTask hides this section before calling here, so it stays visible only
		// when the response contains today's topic.
		mTodaySpecialTopicView.setVisibility(View.VISIBLE);
		mTodaySpecialTopicLabelView.setText(topic.getName());

		// 距离结束时间
		Calendar now = Calendar.getInstance();
		mTodaySpecialTopicStopTime = topic.getScareBuyStop();
		// The countdown starts only when the difference is positive; otherwise no new timer is
		// started and the time labels keep their earlier text.
		int leftTimeSeconds = DateUtils.diffSeconds(mTodaySpecialTopicStopTime, now);
		if (leftTimeSeconds > 0) {
			todaySpecialTopicDownTime(leftTimeSeconds);
		}
		mTodaySpecialProductsView.removeAllViewsInLayout();
		// A tapped row opens the product whose id TodaySpecialTopicAdapter stored in that row's
		// tag.
		mTodaySpecialProductsView
				.setOnItemClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long productId = Long.parseLong(v.getTag().toString());
						goToProductDetails(productId);
					}
				});
		mTodaySpecialProductsView
				.setAdapter(new TodaySpecialTopicAdapter(topic.getProducts()));
	}

	// 限时抢购数据的适配器
	private class TodaySpecialTopicAdapter extends BaseAdapter {
		private ArrayList<Product> mProducts;

		public TodaySpecialTopicAdapter(ArrayList<Product> products) {
			super();
			mProducts = products;
		}

		@Override
		public int getCount() {
			return CollectionUtils.isEmpty(mProducts) ? 0 : mProducts.size();
		}

		@Override
		public Product getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView;
			} else {
				holder = new ViewHolder(getActivity());
			}
			holder.setViewContent(position);
			return holder;
		}

		/**
		 * A row view that inflates its layout into itself. The buy button's listener is attached
		 * once, in the constructor, and setViewContent only rebinds the data for a position.
		 */
		private class ViewHolder extends LinearLayout {
			@SuppressWarnings("unused")
			private Context mContext;
			public ImageView imageView;
			public TextView nameView;
			public TextView descView;
			public TextView priceView;
			public TextView originalPriceView;
			public Button buyNowView;

			public ViewHolder(Context context) {
				super(context);
				mContext = context;
				inflate(context,
						R.layout.layout_index_today_special_topic_product_item,
						this);
				imageView = (ImageView) findViewById(R.id.image);
				nameView = (TextView) findViewById(R.id.name);
				descView = (TextView) findViewById(R.id.desc);
				priceView = (TextView) findViewById(R.id.price);
				originalPriceView = (TextView) findViewById(R.id.original_price);
				ViewUtils.setStrikeThru(originalPriceView);
				buyNowView = (Button) findViewById(R.id.buy_now_button);
				buyNowView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the product id from the button's own tag, which setViewContent
						// writes on every bind, so a recycled row opens the product it currently
						// shows.
						long productId = Long.parseLong(v.getTag().toString());
						goToProductDetails(productId);
					}
				});
			}

			public void setViewContent(int position) {
				Product product = getItem(position);
				// The row and its buy button both get the product id as their tag, so tapping the
				// row or the button opens the same product details.
				setTag(product.getProductId());
				ImageLoaderUtils.getInstance().displayImageView(
						getContext(), product.getImage(), imageView);
				nameView.setText(product.getName());
				descView.setText(product.getSellingPoint());
				priceView.setText(product.getDisplayPriceFormat());
				originalPriceView.setText(product.getDisplayOriginalPriceFormat());
				buyNowView.setTag(product.getProductId());
			}
		}
	}

	// 刷新倒计时
	private void setTodaySpecialTopicLeftTimeViewContent(long leftTimeSeconds) {
		// Splits the seconds into hours, minutes and seconds, with no cap on hours, and pads any
		// value below 10 with a leading zero. For example, 3725 seconds gives 1, 2 and 5, shown as
		// "01", "02" and "05"; 360000 seconds shows "100" hours.
		long leftHour = leftTimeSeconds / 3600;
		long leftMinute = (leftTimeSeconds - 60 * 60 * leftHour) / 60;
		long leftSeconds = (leftTimeSeconds - 60 * 60 * leftHour - 60
				* leftMinute);
		if (leftHour < 10) {
			mTodayLeftHourView.setText("0" + leftHour);
		} else {
			mTodayLeftHourView.setText("" + leftHour);
		}
		if (leftMinute < 10) {
			mTodayLeftMinuteView.setText("0" + leftMinute);
		} else {
			mTodayLeftMinuteView.setText("" + leftMinute);
		}
		if (leftSeconds < 10) {
			mTodayLeftSecondsView.setText("0" + leftSeconds);
		} else {
			mTodayLeftSecondsView.setText("" + leftSeconds);
		}
	}

	// 启动定时器
	private void todaySpecialTopicDownTime(final long time) {
		if (mTodaySpecialTopicDownTimer != null) {
			mTodaySpecialTopicDownTimer.cancel();
		}
		// Counts down `time` seconds with a tick every second. onTick receives the milliseconds
		// left, and integer division turns them into whole seconds, so 4999 ms is shown as 4 s.
		mTodaySpecialTopicDownTimer = new CountDownTimer(time * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				setTodaySpecialTopicLeftTimeViewContent(millisUntilFinished / 1000L);
			}

			@Override
			public void onFinish() {
				// When time runs out the labels show 00:00:00, the field is cleared and the
				// flash-sale data is requested again, so the next sale and its countdown can
				// replace the finished one.
				setTodaySpecialTopicLeftTimeViewContent(0L);
				mTodaySpecialTopicDownTimer = null;
				getSpecialTopics();
			}
		};
		mTodaySpecialTopicDownTimer.start();
	}

	// 更新明日预告
	private void setTomorrowSpecialTopicViewContent(HomePageSpecialTopic topic) {
		// Fills tomorrow's preview. Tapping a grid item opens the product whose id
		// TomorrowSpecialTopicAdapter stored in that item's tag.
		mTomorrowSpecialTopicView.setVisibility(View.VISIBLE);
		mTomorrowSpecialTopicLabelView.setText(topic.getName());
		mTomorrowSpecialTopicProductsView
				.setAdapter(new TomorrowSpecialTopicAdapter(topic.getProducts()));
		mTomorrowSpecialTopicProductsView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						long productId = Long.parseLong(view.getTag()
								.toString());
						goToProductDetails(productId);
					}
				});
	}

	// 明日预告的适配器
	private class TomorrowSpecialTopicAdapter extends BaseAdapter {
		private ArrayList<Product> mProducts;

		public TomorrowSpecialTopicAdapter(ArrayList<Product> products) {
			super();
			mProducts = products;
		}

		@Override
		public int getCount() {
			return CollectionUtils.isEmpty(mProducts) ? 0 : mProducts.size();
		}

		@Override
		public Product getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView;
			} else {
				holder = new ViewHolder(getActivity());
			}
			holder.setViewContent(position);
			return holder;
		}

		private class ViewHolder extends LinearLayout {
			@SuppressWarnings("unused")
			private Context mContext;
			public ImageView imageView;
			public TextView nameView;
			public TextView priceView;
			public TextView originalPriceView;

			public ViewHolder(Context context) {
				super(context);
				mContext = context;
				inflate(context,
						R.layout.layout_index_tomorrow_special_topic_product_item,
						this);
				imageView = (ImageView) findViewById(R.id.image);
				nameView = (TextView) findViewById(R.id.name);
				priceView = (TextView) findViewById(R.id.price);
				originalPriceView = (TextView) findViewById(R.id.original_price);
				ViewUtils.setStrikeThru(originalPriceView);
			}

			public void setViewContent(int position) {
				Product product = getItem(position);
				setTag(product.getProductId());
				ImageLoaderUtils.getInstance().displayImageView(
						getContext(), product.getImage(), imageView);
				nameView.setText(product.getName());
				priceView.setText(product.getDisplayPriceFormat());
				originalPriceView.setText(product.getDisplayOriginalPriceFormat());
			}
		}
	}

	// 动态创建专题View
	private void setNormalSpecialTopicViewContent(
			final HomePageSpecialTopic topic, int labelBackground) {
		mNormalSpecialTopicsView.setVisibility(View.VISIBLE);
		View view = View.inflate(getActivity(),
				R.layout.layout_index_normal_special_topic, null);
		RelativeLayout labelView = (RelativeLayout) view
				.findViewById(R.id.normal_special_topic_label);
		TextView labelNameView = (TextView) view
				.findViewById(R.id.text_view_normal_special_topic_name);
		TextView view1 = (TextView) view
				.findViewById(R.id.text_view_normal_special_topic_more);
		ExpandFullyGridView productsView = (ExpandFullyGridView) view
				.findViewById(R.id.normal_special_topic_products);
		productsView.setExpandFully(true);

		labelNameView.setText(topic.getTopicName());
		labelView.setBackgroundResource(labelBackground);
		labelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ProductsByTagActivity.class);
				// The topic name is sent under the same "tag" extra that the category buttons use
				// with ProductsByTagActivity.
				intent.putExtra("tag", topic.getTopicName());
				startActivity(intent);
			}
		});
		productsView.setAdapter(new NormalSpecialTopicAdapter(topic
				.getProducts()));
		productsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				long productId = Long.parseLong(view.getTag().toString());

				goToProductDetails(productId);
			}

		});
		// Sections are appended in call order, so they appear in the same order as mSpecialTopics.
		mNormalSpecialTopicsView.addView(view);
	}

	// 专题商品的适配器
	private class NormalSpecialTopicAdapter extends BaseAdapter {
		private ArrayList<Product> mProducts;

		public NormalSpecialTopicAdapter(ArrayList<Product> products) {
			super();
			mProducts = products;
		}

		@Override
		public int getCount() {
			return CollectionUtils.isEmpty(mProducts) ? 0 : mProducts.size();
		}

		@Override
		public Product getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView;
			} else {
				holder = new ViewHolder(getActivity());
			}
			holder.setViewContent(position);
			return holder;
		}

		private class ViewHolder extends LinearLayout {
			@SuppressWarnings("unused")
			private Context mContext;
			public TextView titleView;
			public ImageView imageView;
			public TextView priceView;
			public TextView originalPriceView;

			public ViewHolder(Context context) {
				super(context);
				mContext = context;
				inflate(context,
						R.layout.layout_index_normal_special_topic_product_item,
						this);
				titleView = (TextView) findViewById(R.id.name);
				imageView = (ImageView) findViewById(R.id.image);
				priceView = (TextView) findViewById(R.id.price);
				originalPriceView = (TextView) findViewById(R.id.original_price);
				ViewUtils.setStrikeThru(originalPriceView);
			}

			public void setViewContent(int position) {
				Product product = getItem(position);
				setTag(product.getProductId());
				titleView.setText(product.getName());
				ImageLoaderUtils.getInstance().displayImageView(
						getContext(), product.getImage(), imageView);
				priceView.setText(product.getDisplayPriceFormat());
				originalPriceView.setText(product.getDisplayOriginalPriceFormat());
			}
		}
	}

	// 去商品详情页
	private void goToProductDetails(long productId) {
		// The product id is passed as a long under "product_id".
		Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
		intent.putExtra("product_id", productId);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Cancels each task that is still running and stops the countdown, so none of them acts on
		// this fragment's views after it is destroyed.
		if (mGetHeadBannerDataTask != null) {
			mGetHeadBannerDataTask.cancel(true);
		}
		if (mGetCategoryDataTask != null) {
			mGetCategoryDataTask.cancel(true);
		}
		if (mGetMiddleDataTask != null) {
			mGetMiddleDataTask.cancel(true);
		}
		if (mGetSpecialTopicsTask != null) {
			mGetSpecialTopicsTask.cancel(true);
		}
		if (mGetNormalTopicsTask != null) {
			mGetNormalTopicsTask.cancel(true);
		}
		if (mTodaySpecialTopicDownTimer != null) {
			mTodaySpecialTopicDownTimer.cancel();
		}
		super.onDestroy();
	}

	// 处理二维码扫描
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SCAN_CODE: {
			// Only a successful scan is handled: the text under "scan_contents" is opened in
			// WebViewActivity as a URL. Any other request code goes to the superclass.
			if (resultCode == Activity.RESULT_OK) {
				String contents = data
						.getStringExtra("scan_contents");
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", contents);
				startActivity(intent);
			}
			break;
		}
		default: {
			super.onActivityResult(requestCode, resultCode, data);
		}
		}
	}

	/**
	 * Sets the height of the banner pager's parent RelativeLayout, once per data load; later calls
	 * are ignored until initData resets the flag. The params are LinearLayout params, so that
	 * parent must sit inside a LinearLayout.
	 */
	public void updateBannerHeight(int height) {
		if (!mHadUpdateBannerHeight) {
			// 动态设置高度
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			params.height = height;
			RelativeLayout view = (RelativeLayout) mBannerPager.getParent();
			view.setLayoutParams(params);
			mHadUpdateBannerHeight = true;
		}
	}

	/**
	 * 获取首页专题数据的任务
	 */
	private class GetNormalTopicsTask extends BaseHttpTask {
		public GetNormalTopicsTask() {
			super(IndexFragment.this.getActivity());
		}

		@Override
		protected boolean progressCancelable() {
			return true;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return TrtApp.api().getHomePageNormalTopics();
		}

		@Override
		protected void onSuccess(JsonObject root) {
			JsonArray data = JsonUtils.getJsonArray(root, "data");
			// The anonymous TypeToken subclass keeps the full generic type
			// ArrayList<HomePageSpecialTopic> for Gson, which a plain class literal cannot give.
			Type listType = new TypeToken<ArrayList<HomePageSpecialTopic>>() {
			}.getType();
			mSpecialTopics = TrtApp.json().deserialize(data, listType);
			setSpecialTopicsViewContent();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The field is cleared both here and in onCancelled, so the in-flight state ends
			// whether the request finished or was cancelled, and getNormalTopics can start a new
			// one.
			mGetNormalTopicsTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetNormalTopicsTask = null;
			super.onCancelled();
		}
	}

	/**
	 * 获取今日抢购和明日预告数据的任务
	 */
	private class GetSpecialTopicsTask extends BaseHttpTask {
		public GetSpecialTopicsTask() {
			super(IndexFragment.this.getActivity());
		}

		@Override
		protected boolean progressCancelable() {
			return true;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return TrtApp.api().getHomePageFlashSale();
		}

		@Override
		protected void onSuccess(JsonObject root) {
			JsonObject data = JsonUtils.getJSONObject(root, "data");
			JsonObject todayTopicJson = JsonUtils.getJSONObject(data, "today_products");
			HomePageSpecialTopic todayTopic = TrtApp.json().deserialize(
					todayTopicJson, HomePageSpecialTopic.class);
			JsonObject tomorrowTopicJson = JsonUtils.getJSONObject(data, "tomorrow_products");
			HomePageSpecialTopic tomorrowTopic = TrtApp.json().deserialize(
					tomorrowTopicJson, HomePageSpecialTopic.class);
			// Both sections are hidden first, and each is shown again only when its topic
			// deserialized to a non-null object; a missing topic leaves its section hidden.
			mTodaySpecialTopicView.setVisibility(View.GONE);
			mTomorrowSpecialTopicView.setVisibility(View.GONE);
			if (todayTopic != null) {
				setTodaySpecialTopicViewContent(todayTopic);
			}
			if (tomorrowTopic != null) {
				setTomorrowSpecialTopicViewContent(tomorrowTopic);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clearing the field here lets the countdown's onFinish, or a refresh, start a new
			// flash-sale request.
			mGetSpecialTopicsTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetSpecialTopicsTask = null;
			super.onCancelled();
		}
	}

	/**
	 * Loads the three middle ads without a progress indicator; the banners are sorted by
	 * parseBanners before setMiddleViewContent fills the images.
	 */
	private class GetMiddleDataTask extends GetBannersTask {

		public GetMiddleDataTask() {
			super();
		}

		@Override
		protected boolean showProgress() {
			return false;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return TrtApp.api().getIndexMiddleBanners();
		}

		@Override
		protected void onSuccess(JsonObject root) {
			mMiddleBanners = parseBanners(root);
			setMiddleViewContent();
		}

		@Override
		protected void onPostExecute(Object result) {
			mGetMiddleDataTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetMiddleDataTask = null;
			super.onCancelled();
		}
	}

	/**
	 * 获取首页的类目Banner的数据的任务，直接用的接口url。
	 */
	private class GetCategoryDataTask extends GetBannersTask {
		public GetCategoryDataTask() {
			super();
		}

		@Override
		protected boolean showProgress() {
			return false;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return TrtApp.api().getIndexCategoryBanners();
		}

		@Override
		protected void onSuccess(JsonObject root) {
			mCategoryBanners = parseBanners(root);
			setCategoryViewContent();
		}

		@Override
		protected void onPostExecute(Object result) {
			mGetCategoryDataTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetCategoryDataTask = null;
			super.onCancelled();
		}
	}

	/**
	 * 获取Index中的banner数据的任务，直接用的接口url。
	 */
	private class GetHeadBannerDataTask extends GetBannersTask {
		@Override
		protected Response doInBackground(Object[] params) {
			return TrtApp.api().getIndexHeadBanners();
		}

		@Override
		protected void onSuccess(JsonObject root) {
			ArrayList<HomePageBanner> banners = parseBanners(root);

			BannerFragmentAdapter bannerAdapter = new BannerFragmentAdapter(
					getChildFragmentManager(), banners);
			mBannerPager.setAdapter(bannerAdapter);
			// CirclePageIndicator needs the pager to have an adapter before setViewPager is
			// called, so the adapter is set first.
			mBannerIndicator.setViewPager(mBannerPager);
		}

		@Override
		protected void onPostExecute(Object result) {
			mGetHeadBannerDataTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetHeadBannerDataTask = null;
			super.onCancelled();
		}
	}

	/**
	 * GetBannersTask的一些处理函数
	 */
	private abstract class GetBannersTask extends BaseHttpTask {
		public GetBannersTask() {
			super(IndexFragment.this.getActivity());
		}

		@Override
		protected boolean progressCancelable() {
			return true;
		}

		protected ArrayList<HomePageBanner> parseBanners(JsonObject root) {
			JsonArray data = JsonUtils.getJsonArray(root, "data");
			Type listType = new TypeToken<ArrayList<HomePageBanner>>() {
			}.getType();
			ArrayList<HomePageBanner> items = TrtApp.json().deserialize(
					data, listType);
			if (CollectionUtils.isNotEmpty(items)) {
				Collections.sort(items, new BannerComparator());
			}
			return items;
		}
	}

	// 用户辅助Bannner数据排列
	public class BannerComparator implements Comparator<HomePageBanner> {
		@Override
		public int compare(HomePageBanner o1, HomePageBanner o2) {
			int diff = SortUtils.compare(o1.getSortOrder(), o2.getSortOrder(), false);
			if (diff == 0) {
				diff = SortUtils.compare(o1.getTitle(), o2.getTitle(), false);
			}
			return diff;
		}
	}

	/**
	 * Pager adapter for the head banners. Each page is a new IndexHeadBannerItemFragment with the
	 * banner's image, link and title, and the raw pager position.
	 */
	class BannerFragmentAdapter extends FragmentStatePagerAdapter {
		private ArrayList<HomePageBanner> mHeadBanners;

		public BannerFragmentAdapter(FragmentManager fm,
				ArrayList<HomePageBanner> headBanners) {
			super(fm);
			mHeadBanners = headBanners;
		}

		@Override
		public Fragment getItem(int position) {
			// The pager position is mapped through LoopViewPager.toRealPosition to an index in the
			// banner list.
			HomePageBanner item = mHeadBanners.get(LoopViewPager
					.toRealPosition(position, getCount()));
			return IndexHeadBannerItemFragment.newInstance(item.getImage(),
					item.getLink(), item.getTitle(), position);
		}

		@Override
		public int getCount() {
			return CollectionUtils.isEmpty(mHeadBanners) ? 0 : mHeadBanners
					.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every existing page as gone when the
			// adapter changes, so all pages are rebuilt.
			return POSITION_NONE;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end events are paired through onResume and onPause for analytics.
		MobclickAgent.onPageStart("IndexFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IndexFragment");
	}

	/**
	 * Used only for the first middle image. When the image has loaded, it sets the middle area's
	 * height from the view's width and the image's aspect ratio, then shows the bitmap.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			int viewWidth = view.getWidth();
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			// Integer arithmetic rounds down. For example, a view 1080 px wide showing a 750 x 300
			// image gives 1080 * 300 / 750 = 432 px.
			int realHeight = viewWidth * height / width;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, realHeight);
			mMiddleWrapView.setLayoutParams(params);
			((ImageView) view).setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

}
