/*
 * Shows a title-less dialog that summarises paying with a gift card: the selected card number, the
 * total, the amount the card covers, the remainder, and a notice built from a warehouse name and a
 * minimum payment. All of these values come in through the constructor and are written to the
 * views only in onCreate, so they are fixed once the dialog is created. Three clickable views
 * forward to one listener: the left button, the right button and the forget-password text. The
 * listener tells them apart by the View it receives. The right button first requires a non-empty
 * password and hands that password over in the view's tag.
 */
package com.ralnetix.mall.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.listeners.OnSelectVoucherDialogClickListener;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.ViewUtils;

public class ConfirmVoucherDialog extends Dialog {
    private Context mContext;

    private String mSelectNumber;
    private float mTotalPrice;
    private float mCardUse;
    private float mRemainToPay;
    private float mMinPayAmount;
    /**
     * When true, the prompt layout is made visible. When false, the layout keeps the visibility
     * given in the XML.
     */
    private boolean isShowPrompt;
    private String mWareHouseName;
    TextView mTextViewSelectCardNumber;
    TextView mTextViewTotalNeedToPay;
    TextView mTextViewCardCanUse;
    TextView mTextViewRemainToPay;
    TextView mTextViewAttention;
    LinearLayout mLinearLayoutPrompt;
    EditText mEditTextCardPassword;
    TextView mTextViewForgetPassword;
    Button leftButton, rightButton;

    /**
     * May be null. In that case every click does nothing, including the empty-password toast,
     * because the right button checks the listener first.
     */
    OnSelectVoucherDialogClickListener listener;

    public ConfirmVoucherDialog(Context context,
                                String selectNumber,
                                float totalPrice,
                                float cardUse,
                                float remainToPay,
                                float minPayAmount,
                                boolean isShowPrompt,
                                String wareHouseName,
                                OnSelectVoucherDialogClickListener listener) {
        super(context);
        mContext = context;
        mSelectNumber = selectNumber;
        mTotalPrice = totalPrice;
        mCardUse = cardUse;
        mRemainToPay = remainToPay;
        mMinPayAmount = minPayAmount;
        this.isShowPrompt = isShowPrompt;
        mWareHouseName = wareHouseName;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_voucher);
        // Replaces the default window background with a transparent one, so only what the layout
        // itself draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // initView has to run before initContent, because initContent writes into the views that
        // initView looks up.
        initView();
        initContent();
    }

    private void initView() {
        mTextViewSelectCardNumber = (TextView) findViewById(R.id.text_view_select_gift_card_number);
        mTextViewTotalNeedToPay = (TextView) findViewById(R.id.text_view_total_need_to_pay);
        mTextViewCardCanUse = (TextView) findViewById(R.id.text_view_gift_card_can_use);
        mTextViewRemainToPay = (TextView) findViewById(R.id.text_view_remain_need_to_pay);
        mTextViewAttention = (TextView) findViewById(R.id.text_view_need_to_attention);
        mLinearLayoutPrompt = (LinearLayout) findViewById(R.id.linear_layout_prompt);
        mEditTextCardPassword = (EditText) findViewById(R.id.edit_text_password);
        mTextViewForgetPassword = (TextView) findViewById(R.id.text_view_forget_password);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null )
                    listener.onClick(ConfirmVoucherDialog.this, v);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null ) {
                    // The text is not trimmed, so a password made only of spaces passes the check.
                    // An empty string shows a toast instead of notifying the listener.
                    String password = mEditTextCardPassword.getText().toString();
                    if ( password.equals("") ) {
                        DialogUtil.showShortToast(mContext, ViewUtils.getText(R.string.tip_input_password));
                    } else {
                        // The password reaches the listener through the button's tag, which
                        // replaces any earlier tag. The listener reads it back with v.getTag().
                        v.setTag(password);
                        listener.onClick(ConfirmVoucherDialog.this, v);
                    }
                }
            }
        });
        mTextViewForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null )
                    listener.onClick(ConfirmVoucherDialog.this, v);
            }
        });
    }

    private void initContent() {
        mTextViewSelectCardNumber.setText(mSelectNumber);
        mTextViewTotalNeedToPay.setText(ViewUtils.formatPrice(mTotalPrice));
        mTextViewCardCanUse.setText(ViewUtils.formatPrice(mCardUse));
        mTextViewRemainToPay.setText(ViewUtils.formatPrice(mRemainToPay));
        // This only ever shows the prompt and never hides it.
        if ( isShowPrompt )
            mLinearLayoutPrompt.setVisibility(View.VISIBLE);

        // The minimum amount is joined as a raw float, not through formatPrice. For example, 50f
        // appears as "50.0", placed between the formatted warehouse text and the RMB unit text.
        String attentionText =  ViewUtils.format(R.string.text_attention_gift_card, new Object[]{mWareHouseName}) + mMinPayAmount + ViewUtils.getText(R.string.text_rmb);
        mTextViewAttention.setText(attentionText);
    }
}
