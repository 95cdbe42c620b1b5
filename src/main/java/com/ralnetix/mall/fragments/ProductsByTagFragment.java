/*
 * Lists products matching one tag, on top of ProductListFragment. newInstance stores the tag in
 * the arguments with the filter bar hidden and a back button shown, and onCreate copies it into
 * mTag. getProductsFromAPI requests that tag's products for the inherited mPage and mLimit, while
 * onResume and onPause report the page to Umeng.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;

import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.umeng.analytics.MobclickAgent;

public class ProductsByTagFragment extends ProductListFragment {
	protected static final String ARGS_TAG = "tag";

	public static ProductsByTagFragment newInstance(String tag) {
		ProductsByTagFragment fragment = new ProductsByTagFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARGS_IS_SHOW_FILTERBY_BAR, false);
		args.putBoolean(ARGS_IS_SHOW_BACK_BTN, true);
		args.putString(ARGS_TAG, tag);
		fragment.setArguments(args);
		return fragment;
	}

	private String mTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mTag = getArguments().getString(ARGS_TAG);
		}
	};

	@Override
	protected Response getProductsFromAPI() {
		return TrtApp.api().getProductsByTag(mTag, mPage, mLimit);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductsByTagFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductsByTagFragment");
	}
}
