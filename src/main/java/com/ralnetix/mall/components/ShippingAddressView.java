/*
 * A logistics detail row that inflates its layout into itself, looks up its views and fills them
 * with fixed day, time and courier text. The courier message ends in a phone number, which is
 * wrapped in a MyURLSpan and underlined. LinkMovementMethod on the TextView sends taps on that
 * span to MyURLSpan.onClick, which opens the dialer with the number.
 */
package com.ralnetix.mall.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.ShippingAddress;

public class ShippingAddressView  extends LinearLayout{
	
	private ShippingAddress mShippingAddress;
	private TextView day;
	private TextView time;
	private TextView logistics_info;
	private ImageView logistics_image_view;
	private boolean isStart =false; 

	public ShippingAddressView(Context context,ShippingAddress mShippingAddress,boolean isStart) {
		super(context);
		this.mShippingAddress = mShippingAddress;
		this.isStart = isStart;
		
		// init has to run first because setValues writes into the views it finds.
		init();
		setValues();
	}

	private void setValues() {
		day.setText("今天");
		time.setText("11:29");
		String  pre = "您的包裹由配送员"+"张三给您配送，请保持电话畅通，派送员电话:";
		String phone = "13000000000";
		if (isStart) {
		}
		// The span range starts at pre.length() and ends phone.length() (11) characters later. For
		// a prefix of N characters it covers [N, N+11), which is exactly the trailing number.
		SpannableString spanableInfo = new SpannableString(pre + phone);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
		spanableInfo.setSpan(new MyURLSpan(phone), pre.length(), pre.length() + phone.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new UnderlineSpan(), pre.length(), pre.length() + phone.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		logistics_info.setText(spanableInfo);
		// Without this movement method the span is still drawn, but taps never reach onClick.
		logistics_info.setMovementMethod(LinkMovementMethod.getInstance());
	}
	/*
	 * URLSpan定位到android.text.method.LinkMovementMethod,可以实现点击文字，实现跳转的效果。
	 * */
	static class MyURLSpan extends URLSpan {
		/**
		 * The url passed here is the bare phone number, not a full URI.
		 */
		public MyURLSpan(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			// The span holds the bare number, so "tel:" is added to form a dialer URI. ACTION_DIAL
			// opens the dialer on it and needs no permission.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + getURL()));
			Context context = widget.getContext();
			// If no activity handles the dial intent, the exception is caught and logged, so the
			// tap does not crash the app.
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
	            Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
			}
		}
	}
	private void init() {
		// Inflates into this view itself, so the findViewById calls below search the inflated
		// children.
		inflate(getContext(), R.layout.layout_logistics_address_info_item,this);
		day = (TextView) findViewById(R.id.day);
		time = (TextView) findViewById(R.id.time);
		logistics_info = (TextView) findViewById(R.id.logistics_info);
		logistics_image_view = (ImageView) findViewById(R.id.logistics_image_view);
	}

}
