package com.ralnetix.mall.components;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnetix.mall.R;
import com.ralnetix.mall.utils.ViewUtils;

/**
 * A clickable {@link LabelTextView} row that always ends in a right arrow. The label and content
 * come from the TextViewWithLabel attributes; clicks go to setOnLayoutClickListener.
 */
public class TextViewWithArrow extends LabelTextView {

	public TextViewWithArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRightDrawable(ViewUtils.getDrawable(R.mipmap.ic_arrow_right_coupon));
	}
}
