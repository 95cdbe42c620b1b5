/*
 * Shows one order's delivery details: a header with image, name, id and status, the first product,
 * the remaining products behind an expand toggle, and a list of shipping addresses. onCreate takes
 * the order from TestUtils.getOrder() before inflating the layout. init then binds the views,
 * attaches the toggle listener, and fills everything in setValues, which needs both the order and
 * the bound views. The header texts and image come from fixed values, not from fields of the
 * order.
 */
package com.ralnetix.mall.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.components.ProductItemView;
import com.ralnetix.mall.components.ShippingAddressView;
import com.ralnetix.mall.devlop.TestUtils;
import com.ralnetix.mall.model.Order;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.ShippingAddress;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class OrderLogisticsActivity extends BaseAppCompatActivity {

	private ImageView order_image;
	private TextView order_name;
	private TextView order_id;
	private TextView order_status;
	private LinearLayout one_product_container;
	private LinearLayout all_product_container;
	private TextView show_all_product_text;
	private LinearLayout logistics_info_lin;
	private LinearLayout show_all_product_lin;

	private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() == null) {
			finish();
		}
		testAdd();
		setContentView(R.layout.activity_logistics_order);
		init();
	}

	private void testAdd() {
		mOrder = TestUtils.getOrder();
	}

	private void init() {
		initView();
		addLinstener();
		setValues();
	}

	private void addLinstener() {
		show_all_product_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isShown is false while the container is GONE, so each tap flips its visibility,
				// and the label switches between the down and up strings.
				if (all_product_container.isShown()) {
					all_product_container.setVisibility(View.GONE);
					show_all_product_text.setText(ViewUtils.getText(R.string.down));
				} else {
					all_product_container.setVisibility(View.VISIBLE);
					show_all_product_text.setText(ViewUtils.getText(R.string.up));
				}
			}
		});
	}

	private void initView() {
		initActionbar();
		order_image = (ImageView) findViewById(R.id.order_image);
		order_name = (TextView) findViewById(R.id.order_name);
		order_id = (TextView) findViewById(R.id.order_id);
		order_status = (TextView) findViewById(R.id.order_status);
		one_product_container = (LinearLayout) findViewById(R.id.one_product_container);
		show_all_product_text = (TextView) findViewById(R.id.show_all_product_text);
		show_all_product_lin = (LinearLayout) findViewById(R.id.show_all_product_lin);
		all_product_container = (LinearLayout) findViewById(R.id.all_product_container);
		logistics_info_lin = (LinearLayout) findViewById(R.id.logistics_info_lin);

	}

	private void setValues() {
		ImageLoaderUtils.getInstance().displayGrayImageView(OrderLogisticsActivity.this, StringUtils.getTestImageURL(), order_image);
		order_name.setText("test order_name");
		order_status.setText("正在送货");
		order_id.setText("23456789");
		// Only the first product goes into the container that is always visible.
		if (mOrder.getProducts() != null && mOrder.getProducts().size() > 0) {
			Product mPr = mOrder.getProducts().get(0);
			ProductItemView mProductItemView = new ProductItemView(this);
			mProductItemView.setProduct(mPr);
			one_product_container.addView(mProductItemView);
		}
		// The toggle row appears only when there are two or more products, and products from index
		// 1 onward go into the collapsible container. For example, three products put products 1
		// and 2 there.
		if (mOrder.getProducts() != null && mOrder.getProducts().size() > 1) {
			show_all_product_lin.setVisibility(View.VISIBLE);
			for (int k = 1; k<mOrder.getProducts().size(); k++) {
				Product mPr = mOrder.getProducts().get(k);
				ProductItemView mProductItemView = new ProductItemView(this);
				mProductItemView.setProduct(mPr);
				all_product_container.addView(mProductItemView);
			}
		}
		// i counts the addresses, so only the first ShippingAddressView receives true as its third
		// argument.
		logistics_info_lin.removeAllViews();
		int i = 0;
		if (mOrder.getmShippingAddress() != null) {
			for (ShippingAddress mShippingAddress : mOrder.getmShippingAddress()) {
				logistics_info_lin.addView(new ShippingAddressView(OrderLogisticsActivity.this, mShippingAddress, i == 0));
				i++;
			}
		}
	}


	private void initActionbar() {
		// Shows the up arrow. This class does not override onOptionsItemSelected, so handling the
		// arrow is left to the base class.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
