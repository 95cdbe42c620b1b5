/*
 * A product list fragment limited to one category. newInstance stores the display flags and the
 * category id in the arguments. onCreate reads the id back, and the inherited fetch hook sends it
 * to the API together with the superclass's mPage and mLimit. onResume and onPause bracket
 * analytics page timing under a single name.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;

import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.umeng.analytics.MobclickAgent;

public class CategoryProductListFragment extends ProductListFragment {

	protected static final String ARGS_CATEGORY_ID = "category_id";
	private long mCategoryId;

	public static CategoryProductListFragment newInstance(
			boolean isShowFitlerByBar, boolean isShowBackBtn, long categoryId) {
		CategoryProductListFragment fragment = new CategoryProductListFragment();

		Bundle args = new Bundle();
		args.putBoolean(ARGS_IS_SHOW_FILTERBY_BAR, isShowFitlerByBar);
		args.putBoolean(ARGS_IS_SHOW_BACK_BTN, isShowBackBtn);
		args.putLong(ARGS_CATEGORY_ID, categoryId);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// A missing key gives -1. With no arguments at all, the field keeps its default of 0.
			mCategoryId = getArguments().getLong(ARGS_CATEGORY_ID, -1);
		}
	}

	@Override
	protected Response getProductsFromAPI() {
		
		return TrtApp.api().getProductsCategoryByPageAndLimit(mCategoryId,
				mPage, mLimit);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// This name must match the one in onPageEnd so the analytics start and end events pair up.
		MobclickAgent.onPageStart("CategoryProductListFragment");
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CategoryProductListFragment");
	}

}
