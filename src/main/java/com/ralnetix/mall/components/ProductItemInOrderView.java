/*
 * A LinearLayout row for one ordered product. init binds the name, price, quantity, tax and image
 * views into public fields, and setProduct fills them from a Product.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.utils.ImageLoaderUtils;
import com.ralnetix.mall.utils.ViewUtils;

public class ProductItemInOrderView extends LinearLayout {
	public TextView mTextViewProductName;
	public TextView mTextViewQuantity;
	public TextView mTextViewPrice;
	public TextView mTextViewTaxLevel;
	public ImageView imageView;
	
	public ProductItemInOrderView(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.layout_product_list_item_in_order, this);
		mTextViewProductName = (TextView)findViewById(R.id.product_name);
		mTextViewPrice = (TextView)findViewById(R.id.price);
		mTextViewQuantity = (TextView)findViewById(R.id.quantity);
		mTextViewTaxLevel = (TextView)findViewById(R.id.tax_level);
		imageView = (ImageView)findViewById(R.id.image);
	}
	
	public void setProduct(Product product) {
		mTextViewProductName.setText(product.getName());
		ImageLoaderUtils.getInstance().displayImageView(getContext(), product.getImage(), imageView);
		mTextViewPrice.setText(product.getPriceFormated()+"");
		// The quantity follows the multiply string resource, so a quantity of 3 shows as that
		// string followed by 3.
		mTextViewQuantity.setText(ViewUtils.getText(R.string.multiply)+product.getQuantity());
		// The + "" concatenation makes a null formatted tax show as "null".
		mTextViewTaxLevel.setText(product.getTaxFormated()+"");
	}
}
