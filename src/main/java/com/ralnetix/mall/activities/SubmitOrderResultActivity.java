/*
 * Shows the outcome of an order submission, read from the "summit_result" and "order" intent
 * extras, and offers the next step. onCreate inflates the layout and then runs init, which binds
 * the views, reads the extras and fills the screen, in that order, because the content step needs
 * both views and data. isSubmitSuccess drives the whole screen. A success shows the order number,
 * the submit time, and the pay and details buttons. A failure shows the error message with the
 * back-to-cart and submit-again buttons. The public onXxxClick(View) handlers move on to order
 * details, payment or the cart, and onResume/onPause report the session to Umeng analytics.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetix.mall.R;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.PaymentParameters;
import com.ralnetix.mall.model.SummitOrderResult;
import com.ralnetix.mall.utils.AlipayResult;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class SubmitOrderResultActivity extends BaseAppCompatActivity {
    private TextView mSummitResultView;
    private TextView mSummitFailedDescView;
    private View mOrderNumberWrap;
    private TextView mOrderNumberView;
    private View mSummitTimeWrap;
    private TextView mSummitTimeView;
    private Button mButtonOrderDetail;
    private Button mButtonGoToPay;
    private Button mBackCartBtn;
    private Button mSummitAgainBtn;

    /**
     * Order being submitted. The success branch and the details and pay handlers call getOrderId
     * on it without a null check, so a successful result needs an "order" extra.
     */
    private MyOrder mOrder;
    private PaymentParameters mPaymentParameters;
    /**
     * Server result of the submission. A missing extra leaves it null, which isSubmitSuccess
     * treats as a failure.
     */
    private SummitOrderResult mSummitOrderResult;

    private AlipayResult mAlipayResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order_result);
        init();
    }

    /**
     * Views must be bound and extras read before initViewContent, which uses both.
     */
    private void init() {
        initView();
        initData();
        initViewContent();
    }

    private void initView() {
        initActionBar();
        mSummitResultView = (TextView) findViewById(R.id.submit_order_result);
        mSummitFailedDescView = (TextView) findViewById(R.id.submit_order_failed_desc);
        mOrderNumberWrap = findViewById(R.id.linear_layout_trade_no_wrap);
        mOrderNumberView = (TextView) findViewById(R.id.text_view_trade_no);
        mSummitTimeWrap = findViewById(R.id.linear_layout_summit_time_wrap);
        mSummitTimeView = (TextView) findViewById(R.id.text_view_summit_time);
        mButtonOrderDetail = (Button) findViewById(R.id.button_order_detail);
        mButtonGoToPay = (Button) findViewById(R.id.button_goto_payment);
        mBackCartBtn = (Button) findViewById(R.id.button_back_cart);
        mSummitAgainBtn = (Button) findViewById(R.id.button_summit_again);
    }

    /**
     * Inflates a custom bar into the support Toolbar and sets its title. The back icon behaves
     * differently from the system home button handled in onOptionsItemSelected.
     */
    private void initActionBar() {
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        title.setText(ViewUtils.getText(R.string.submit_order));
        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a success, back opens the orders list with "showTab" set to the wait-pay
                // label, so the new unpaid order is in view. After a failure it only finishes,
                // returning to the screen below in the stack.
                if(isSubmitSuccess()) {
                    Intent waitPayIntent = new Intent();
                    waitPayIntent.putExtra("showTab",SubmitOrderResultActivity.this.getResources().getString(R.string.wait_pay));
                    waitPayIntent.setClass(SubmitOrderResultActivity.this, MyOrdersActivity.class);
                    startActivity(waitPayIntent);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Both extras are read with getSerializableExtra. An absent key yields null rather than
     * throwing.
     */
    private void initData() {
        mOrder = (MyOrder) getIntent().getSerializableExtra("order");
        mSummitOrderResult = (SummitOrderResult) getIntent().getSerializableExtra("summit_result");
    }

    private void initViewContent() {
        // Each branch sets every toggled view both to VISIBLE and to GONE explicitly, so the
        // result does not depend on the layout's default visibility.
        if(isSubmitSuccess()) {
            mSummitFailedDescView.setVisibility(View.GONE);
            mOrderNumberWrap.setVisibility(View.VISIBLE);
            mSummitTimeWrap.setVisibility(View.VISIBLE);
            mButtonGoToPay.setVisibility(View.VISIBLE);
            mButtonOrderDetail.setVisibility(View.VISIBLE);
            mBackCartBtn.setVisibility(View.GONE);
            mSummitAgainBtn.setVisibility(View.GONE);
            ViewUtils.drawLeftIcon(mSummitResultView, R.mipmap.ic_pay_success);
            mSummitResultView.setText(R.string.summit_success);
            // Non-null is guaranteed for mSummitOrderResult by isSubmitSuccess, but not for
            // mOrder.
            mOrderNumberView.setText(mOrder.getOrderId());
            mSummitTimeView.setText(mSummitOrderResult.getSummitTime());
        } else {
            mOrderNumberWrap.setVisibility(View.GONE);
            mButtonGoToPay.setVisibility(View.GONE);
            mButtonOrderDetail.setVisibility(View.GONE);
            mSummitTimeWrap.setVisibility(View.GONE);
            mSummitFailedDescView.setVisibility(View.VISIBLE);
            mBackCartBtn.setVisibility(View.VISIBLE);
            mSummitAgainBtn.setVisibility(View.VISIBLE);
            // The failure branch also covers a null result, so the message is only set when a
            // result object exists.
            if (mSummitOrderResult != null) {
                mSummitFailedDescView.setText(mSummitOrderResult.getErrorMsg());
            }
            ViewUtils.drawLeftIcon(mSummitResultView, R.mipmap.ic_pay_fail);
            mSummitResultView.setText(R.string.summit_failed);
        }
    }

    /**
     * 订单提交结果
     */
    private boolean isSubmitSuccess() {
        // A null result counts as failure, so every caller can branch on this alone.
        return mSummitOrderResult != null && mSummitOrderResult.isSuccess();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button only finishes, even after a success, unlike the custom back icon.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens order details by "order_id" and finishes, so back from details skips this result
     * screen.
     */
    public void onViewOrderDetailClick(View v){
        Intent intent = new Intent(this,OrderDetailsActivity.class);
        intent.putExtra("order_id", mOrder.getOrderId());
        startActivity(intent);
        finish();
    }

    public void onBackCartClick(View view){
        Intent intent = new Intent(this,CartActivity.class);
        // NO_HISTORY keeps the cart out of the back stack once the user leaves it. This screen is
        // not finished here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Finishing returns to the previous screen so the user can submit again from there.
     */
    public void onSummitAgainClick(View view){
        finish();
    }

    /**
     * Passes an "origin" marker, the order id and the whole order to payment selection, then
     * finishes so back does not return to this screen.
     */
    public void onGoToPayClick(View v){
        Intent intent = new Intent(this, SelectPaymentMethodActivity.class);
        intent.putExtra("origin","submit_order_result");
        intent.putExtra("order_id",mOrder.getOrderId());
        intent.putExtra("order",mOrder);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
