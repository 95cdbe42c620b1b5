/*
 * A LinearLayout product cell. init binds the public name, image and price views, and setProduct
 * fills them from a Product, loading the image through ImageLoaderUtils.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.utils.ImageLoaderUtils;

public class ProductItemView extends LinearLayout {
	public TextView titleView;
	public ImageView imageView;
	public TextView priceView;
	
	public ProductItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.layout_product_list_item, this);
		titleView = (TextView)findViewById(R.id.name);
		imageView = (ImageView)findViewById(R.id.image);
		priceView = (TextView)findViewById(R.id.product_price);
	}
	
	public void setProduct(Product product) {
		titleView.setText(product.getName());
		ImageLoaderUtils.getInstance().displayImageView(getContext(), product.getImage(), imageView);
		// Unlike the order and evaluate rows, this row takes its price text from
		// getDisplayPriceFormat.
		priceView.setText(product.getDisplayPriceFormat());
	}
}
