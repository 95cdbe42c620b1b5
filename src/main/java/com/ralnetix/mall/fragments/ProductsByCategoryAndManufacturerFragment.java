/*
 * Lists products filtered by both a category id and a manufacturer name, on top of
 * ProductListFragment. newInstance stores the two filters in the arguments Bundle, along with
 * flags that hide the filter bar and show a back button. onCreate copies the filters into fields,
 * and getProductsFromAPI sends them with the inherited mPage and mLimit. onResume and onPause open
 * and close an Umeng page session under the class name.
 */
package com.ralnetix.mall.fragments;

import android.os.Bundle;

import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.umeng.analytics.MobclickAgent;

public class ProductsByCategoryAndManufacturerFragment extends ProductListFragment {
	protected static final String ARGS_CATEGORY_ID = "category_id";
	private static final String ARGS_MANUFACTURER = "manufacturer";

	public static ProductsByCategoryAndManufacturerFragment newInstance(long categoryId, String manufacturer) {
		ProductsByCategoryAndManufacturerFragment fragment = new ProductsByCategoryAndManufacturerFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARGS_IS_SHOW_FILTERBY_BAR, false);
		args.putBoolean(ARGS_IS_SHOW_BACK_BTN, true);
		args.putLong(ARGS_CATEGORY_ID, categoryId);
		args.putString(ARGS_MANUFACTURER, manufacturer);
		fragment.setArguments(args);
		return fragment;
	}

	private long mCategoryId;
	private String mManufacturer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Falls back to -1 when the key is missing; with no arguments at all the field keeps
			// its default 0.
			mCategoryId = getArguments().getLong(ARGS_CATEGORY_ID, -1);
			mManufacturer = getArguments().getString(ARGS_MANUFACTURER);
		}
	}

	@Override
	protected Response getProductsFromAPI() {
		return TrtApp.api().getProductsByCategoryAndManufacturer(mCategoryId, mManufacturer, mPage, mLimit);
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductsByCategoryAndManufacturerFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductsByCategoryAndManufacturerFragment");
	}
}
