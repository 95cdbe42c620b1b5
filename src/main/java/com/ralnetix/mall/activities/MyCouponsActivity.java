/*
 * Lists the user's coupons in two stacked sections, one for unused coupons and one for expired
 * ones. Creation reads the 'origin' extra, binds the views and the toolbar, and then starts
 * GetCouponListTask. The task's onPostExecute stores the fetched Coupons in mCouponList and calls
 * initData, which fills both containers from reusable CouponItemView instances. The 'origin' extra
 * must be non-null, because init and initActionbar both call equals on it; the value 'register'
 * also reveals the promotions panel. Analytics sessions follow onResume and onPause.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.CouponItemView;
import com.ralnetix.mall.model.Coupon;
import com.ralnetix.mall.model.Coupons;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends AppCompatActivity {

	private Context mContext = this;
	private LinearLayout mCouponsLinearLayout;
	private LinearLayout mCouponsExpiredLinearLayout;
	private String origin;
	/**
	 * Caches of item views, one per list position, used by initData. They only ever grow, so a
	 * reload with fewer coupons keeps the surplus views for later fills.
	 */
	public List<View> views = new ArrayList<>(1);
	public List<View> viewsExpired = new ArrayList<>(1);
	private Coupons mCouponList;
	private ArrayList<Coupon> mCoupons = new ArrayList<>();
	private ArrayList<Coupon> mCouponsExpired = new ArrayList<>();
	private GetCouponListTask mGetCouponListTask;
	private LinearLayout mReceivePromotionsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupons);
		init();
	}

	private void init() {
		origin = getIntent().getStringExtra("origin");
		initView();
		initActionbar();
		// This runs after initView, so mReceivePromotionsLayout is already bound.
		if (origin.equals("register")) {
			mReceivePromotionsLayout.setVisibility(View.VISIBLE);
		}
		// The reference is held while the task runs and is cleared in onPostExecute or
		// onCancelled.
		mGetCouponListTask = new GetCouponListTask();
		mGetCouponListTask.execute();
	}

	private void initView() {
		mCouponsLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_coupons_container);
		mCouponsExpiredLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_coupons_expired_container);
		mReceivePromotionsLayout = (LinearLayout) findViewById(R.id.linear_layout_receive_promotions);
	}

	/**
	 * The View parameter fits the signature Android requires for a handler named in a layout's
	 * onClick attribute. Finishing here leaves HomeActivity in place of this screen.
	 */
	public void onUseNowClick(View v) {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	private void initActionbar() {
		View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
		Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbarView);
		mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));

		TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
		title.setTextColor(getResources().getColor(R.color.normal_title_color));
		// Only 'mine' and 'register' set a title; any other origin keeps the text from the
		// inflated layout.
		if (origin.equals("mine")) {
			title.setText(ViewUtils.getText(R.string.my_discount));
		} else if (origin.equals("register")) {
			title.setText(ViewUtils.getText(R.string.use_now));
		}

		ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class GetCouponListTask extends BaseTask {

		public GetCouponListTask() {
			super(MyCouponsActivity.this);
			// Text for the progress display that showProgress switches on.
			setProgressText(R.string.waiting);
		}

		@Override
		protected boolean showProgress() {
			return true;
		}

		@Override
		protected Coupons doInBackground(Object[] params) {
			return TrtApp.api().getCoupons(0);
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result means no coupons came back, so the user gets a toast and both sections
			// stay empty.
			mCouponList = (Coupons) result;
			if (mCouponList != null) {
				initData();
			} else {
				DialogUtil.showShortToast(mContext, ViewUtils.getText(R.string.get_coupon_info_fail));
			}
			mGetCouponListTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mGetCouponListTask = null;
			super.onCancelled();
		}
	}

	private void initData() {
		mCoupons = mCouponList.getUnused();
		// Cached views are still children from the previous fill, and Android throws when a view
		// that already has a parent is added again, so they are detached first. Example: a first
		// fill with 3 unused coupons creates 3 views; a refill with 2 reuses views 0 and 1 and
		// leaves view 2 cached but detached.
		mCouponsLinearLayout.removeAllViews();
		int i = 0;
		for (Coupon coupon : mCoupons) {
			View couponView = null;
			if (views.size() > i) {
				couponView = views.get(i);
			} else {
				couponView = new CouponItemView(mContext);
				views.add(couponView);
			}

			((CouponItemView) couponView).setCoupon(coupon, "unused");
			mCouponsLinearLayout.addView(couponView);
			i++;
		}

		mCouponsExpired = mCouponList.getExpired();
		i = 0;
		mCouponsExpiredLinearLayout.removeAllViews();
		// Expired coupons use the same reuse scheme with their own cache, so no view instance is
		// shared between the two sections. Each of these views is bound in 'expired' mode.
		for (Coupon coupon : mCouponsExpired) {
			View couponView = null;
			if (viewsExpired.size() > i) {
				couponView = viewsExpired.get(i);
			} else {
				couponView = new CouponItemView(mContext);
				viewsExpired.add(couponView);
			}
			((CouponItemView) couponView).setCoupon(coupon, "expired");
			mCouponsExpiredLinearLayout.addView(couponView);
			i++;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
