/*
 * Inflates one voucher row showing its balance, face value and validity dates. setVoucher chooses
 * the background from a status string. For unused vouchers, and only when the view was built with
 * the check flag, it also shows a checkbox whose changes are written back into the Voucher object.
 * The one-argument constructor leaves the flag false, so those rows never show a checkbox.
 */
package com.ralnetix.mall.components;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.Voucher;
import com.ralnetix.mall.utils.ViewUtils;

public class VoucherItemView extends LinearLayout {

    private TextView mTextViewBalance;
    private TextView mTextViewFaceValue;
    private TextView mTextViewValidity;
    private RelativeLayout mRelativeLayoutVoucher;
    private CheckBox mCheckBox;

    /**
     * Stays false when the single-argument constructor is used.
     */
    private boolean mIsShowCheck;

    public VoucherItemView(Context context, boolean isShowCheck) {
        super(context);
        mIsShowCheck = isShowCheck;
        init();
    }

    public VoucherItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_voucher_list_item, this);

        mTextViewBalance = (TextView) findViewById(R.id.text_view_voucher_balance);
        mTextViewFaceValue = (TextView) findViewById(R.id.text_view_voucher_face_value);
        mTextViewValidity = (TextView) findViewById(R.id.text_view_coupon_validity);
        mRelativeLayoutVoucher = (RelativeLayout) findViewById(R.id.linear_layout_voucher);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
    }

    public void setVoucher(final Voucher voucher, String voucherStatus) {
        // voucherStatus must not be null, because equals is called on it. Any status other than
        // "unused" or "expired" leaves the background unchanged.
        if ( voucherStatus.equals("unused") ) {
            mRelativeLayoutVoucher.setBackgroundResource(R.mipmap.bg_voucher_have_balance);
            if ( mIsShowCheck ) {
                mCheckBox.setVisibility(VISIBLE);
                // This only ever sets the box to checked. A false flag leaves the box's current
                // state as it is.
                if ( voucher.isCheck() ) {
                    mCheckBox.setChecked(true);
                }
                // The selection lives in the Voucher object. Each call sets a new listener bound
                // to the voucher passed in.
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        voucher.setCheck(isChecked);
                    }
                });
            }
        }
        else if ( voucherStatus.equals("expired") ) {
            mRelativeLayoutVoucher.setBackgroundResource(R.mipmap.bg_voucher_no_balance);
        }
        mTextViewBalance.setText(ViewUtils.getText(R.string.balance) + ViewUtils.formatPrice(voucher.getBalance()));
        // Unlike the balance, the face value is appended as returned, without formatPrice.
        mTextViewFaceValue.setText(ViewUtils.getText(R.string.price_symbol) + voucher.getAmount());
        // The start and expiry dates are joined with a hyphen exactly as the voucher returns them.
        mTextViewValidity.setText(voucher.getActiveDate() + "-" + voucher.getExpiredDate());
    }
}
