/*
 * Shows one coupon on an order screen: the constructor inflates the coupon list item layout into
 * this view and keeps its views, and setCoupon fills in the discount, the minimum total and the
 * validity range from a Coupon.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.Coupon;
import com.ralnetix.mall.utils.ViewUtils;

public class CouponItemInOrderView extends LinearLayout {
    private TextView mTextViewDiscount;
    private TextView mTextViewTotal;
    private CheckBox mCheckBoxSelect;
    private TextView mTextViewValidity;

    public CouponItemInOrderView(Context context) {
        super(context);
        init();
    }


    private void init(){
        inflate(getContext() , R.layout.layout_coupon_list_item , this);
        mTextViewDiscount = (TextView) findViewById(R.id.text_view_discount);
        mTextViewTotal = (TextView) findViewById(R.id.text_view_coupon_total);
        mTextViewValidity = (TextView) findViewById(R.id.text_view_coupon_validity);
        mCheckBoxSelect = (CheckBox) findViewById(R.id.checkbox_coupon_item);
    }

    public void setCoupon(Coupon coupon){
        mTextViewDiscount.setText(coupon.getDiscount() + "");
        // The total is cast to int, dropping any fraction, before it goes between the two string
        // resources.
        mTextViewTotal.setText(ViewUtils.getText(R.string.full) + (int)coupon.getTotal() + ViewUtils.getText(R.string.available));
        mTextViewValidity.setText(coupon.getDataStart() + ViewUtils.getText(R.string.to) + coupon.getDataEnd());
    }
}
