/*
 * A LinearLayout row for rating and reviewing one product. It keeps its child views in public
 * fields so callers can read the rating and review text directly, and setProduct fills in the
 * name, image and price.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.utils.ImageLoaderUtils;

public class ProductItemInEvaluateView extends LinearLayout {
	public TextView mTextViewProductName;
	public EditText mEditTextEvaluate;
	public TextView mTextViewPrice;
	public ImageView imageView;
	public RatingBar mRatingBar;
	
	public ProductItemInEvaluateView(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.layout_product_list_item_in_evaluate, this);
		mTextViewProductName = (TextView)findViewById(R.id.product_name);
		mTextViewPrice = (TextView)findViewById(R.id.price);
		imageView = (ImageView)findViewById(R.id.image);
		mRatingBar=(RatingBar)findViewById(R.id.rating_bar_in_evaluate);
		mEditTextEvaluate=(EditText)findViewById(R.id.edit_text_evaluate);
	}
	
	/**
	 * The image loads through ImageLoaderUtils, and + "" turns the formatted price into a String,
	 * showing "null" for a null value.
	 */
	public void setProduct(Product product) {
		mTextViewProductName.setText(product.getName());
		ImageLoaderUtils.getInstance().displayImageView(getContext(), product.getImage(), imageView);
		mTextViewPrice.setText(product.getPriceFormated()+"");
	}
}
