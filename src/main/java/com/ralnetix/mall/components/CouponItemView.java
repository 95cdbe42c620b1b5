/*
 * Renders one coupon in a coupon list: the constructor inflates the item layout and keeps its
 * views. setCoupon picks discount artwork from the list type, the coupon's type code and its
 * whole-number discount. Unused and expired coupons follow the same rules with different image
 * sets. A discount with no artwork, or any other list type, hides the coupon layout.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.Coupon;
import com.ralnetix.mall.utils.ViewUtils;

public class CouponItemView extends LinearLayout{

    private ImageView mImageViewDiscount;
    private TextView mTextViewCouponName;
    private TextView mTextViewTotal;
    private TextView mTextViewValidity;
    private LinearLayout mLinearLayoutCoupon;

    public CouponItemView(Context context) {
        super(context);
        init();
    }

    private void init(){
        inflate(getContext() , R.layout.layout_coupon_list_item , this);
        mImageViewDiscount = (ImageView) findViewById(R.id.image_view_discount);
        mTextViewCouponName = (TextView) findViewById(R.id.text_view_coupon_name);
        mTextViewTotal = (TextView) findViewById(R.id.text_view_coupon_total);
        mTextViewValidity = (TextView) findViewById(R.id.text_view_coupon_validity);
        mLinearLayoutCoupon = (LinearLayout)findViewById(R.id.linear_layout_coupons);
    }

    /**
     * Both type and the coupon's type code must be non-null, since equals is called on each of
     * them.
     */
    public void  setCoupon(Coupon coupon , String type){
        // The cast drops any fraction, so only discounts whose whole part is 10, 25, 50 or 100 can
        // match an image.
        int discount = (int)coupon.getDiscount();
        String coupontype = coupon.getType();
        if(type.equals("unused")){
            mLinearLayoutCoupon.setVisibility(VISIBLE);
            // A type code other than "F" or "P" leaves the layout visible and the image as the
            // layout or an earlier call left it.
            if(coupontype.equals("F")){
                switch (discount){
                    case 10:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_10);
                        break;
                    case 25:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_25);
                        break;
                    case 50:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_50);
                        break;
                    case 100:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_100);
                        break;
                    default:
                        mLinearLayoutCoupon.setVisibility(GONE);
                        break;
                }
            }else if(coupontype.equals("P")){
                // For "P" only a discount of 50 has artwork; any other value hides the layout.
                switch (discount){
                    case 50:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_50_off);
                        break;
                    default:
                        mLinearLayoutCoupon.setVisibility(GONE);
                        break;
                }
            }
            // The texts are set even when a default branch above has hidden the layout.
            mTextViewCouponName.setText(coupon.getName());
            mTextViewTotal.setText(ViewUtils.getText(R.string.full) + (int)coupon.getTotal() + ViewUtils.getText(R.string.available));
            mTextViewValidity.setText(coupon.getDataStart() + ViewUtils.getText(R.string.to) + coupon.getDataEnd());
        }else if(type.equals("expired")){
            mLinearLayoutCoupon.setVisibility(VISIBLE);
            if(coupontype.equals("F")){
                switch (discount){
                    case 10:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_10_lose);
                        break;
                    case 25:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_25_lose);
                        break;
                    case 50:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_50_lose);
                        break;
                    case 100:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_100_lose);
                        break;
                    default:
                        mLinearLayoutCoupon.setVisibility(GONE);
                        break;
                }
            }else if(coupontype.equals("P")){
                switch (discount){
                    case 50:
                        mImageViewDiscount.setImageResource(R.mipmap.ic_coupon_50_off_lose);
                        break;
                    default:
                        mLinearLayoutCoupon.setVisibility(GONE);
                        break;
                }
            }
            mTextViewCouponName.setText(coupon.getName());
            mTextViewTotal.setText(ViewUtils.getText(R.string.full) + (int)coupon.getTotal() + ViewUtils.getText(R.string.available));
            mTextViewValidity.setText(coupon.getDataStart() + ViewUtils.getText(R.string.to) + coupon.getDataEnd());
        }else{
            // Texts and image are left unchanged here; only the layout is hidden.
            mLinearLayoutCoupon.setVisibility(GONE);
        }
    }
}
