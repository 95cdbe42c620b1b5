/*
 * Shows the outcome of an Alipay payment for an order and lets the user retry after a failure.
 * init binds the views, reads the 'order', 'payment_parameters' and 'alipay_result' extras, and
 * then renders; isPaymentSuccess alone chooses between the success and failure layouts. A retry
 * runs SettlementTask, which asks the server for payment parameters and runs Alipay's PayTask with
 * them on the background thread. When the task completes, it stores the new result and parameters
 * in the activity and renders again, so the same screen can change from failure to success in
 * place without being recreated.
 */
package com.ralnetix.mall.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.AlipayParam;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.PaymentParameters;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.AlipayResult;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class PaymentResultActivity extends BaseAppCompatActivity {

    private TextView mPaymentResultView;

    private TextView mPaymentFailedDescView;

    /**
     * The Wrap views group the rows that are visible only on success.
     */
    private View mPaymentPriceWrap;
    private TextView mPaymentPriceView;

    private TextView mOrderNumberView;

    private View mOrderTimeWrap;
    private TextView mOrderTimeView;

    private View mOutTradeNoWrap;
    private TextView mOutTradeNoView;

    private Button mBackHomeBtn;
    private Button mPaymentAgainBtn;

    private MyOrder mOrder;

    private PaymentParameters mPaymentParameters;

    private AlipayResult mAlipayResult;

    private SettlementTask mSettlementTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);
        init();
    }

    /**
     * Order matters here: initViewContent reads both the bound views and the extras.
     */
    private void init() {
        initView();
        initData();
        initViewContent();
    }

    private void initView() {
        initActionBar();

        mPaymentResultView = (TextView) findViewById(R.id.payment_result);

        mPaymentFailedDescView = (TextView) findViewById(R.id.payment_failed_desc);

        mPaymentPriceWrap = findViewById(R.id.payment_price_wrap);
        mPaymentPriceView = (TextView) findViewById(R.id.payment_price);

        mOrderNumberView = (TextView) findViewById(R.id.order_number);

        mOrderTimeWrap = findViewById(R.id.order_time_wrap);
        mOrderTimeView = (TextView) findViewById(R.id.order_time);

        mOutTradeNoWrap = findViewById(R.id.out_trade_no_wrap);
        mOutTradeNoView = (TextView) findViewById(R.id.out_trade_no);

        mBackHomeBtn = (Button) findViewById(R.id.back_home);
        mPaymentAgainBtn = (Button) findViewById(R.id.payment_again);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initData() {
        // Any of these extras may be missing, which leaves the field null; a null alipay_result
        // counts as a failed payment.
        mOrder = (MyOrder) getIntent().getSerializableExtra("order");
        mPaymentParameters = (PaymentParameters) getIntent().getSerializableExtra("payment_parameters");
        mAlipayResult = (AlipayResult) getIntent().getSerializableExtra("alipay_result");
    }

    private void initViewContent() {
        // The success branch dereferences mOrder and mPaymentParameters without checks. Both
        // extras must therefore be present whenever the result reports success; a successful
        // retry brings its own parameters.
        if (isPaymentSuccess()) {
            mPaymentFailedDescView.setVisibility(View.GONE);

            mPaymentPriceWrap.setVisibility(View.VISIBLE);
            mOrderTimeWrap.setVisibility(View.VISIBLE);
            mOutTradeNoWrap.setVisibility(View.VISIBLE);

            mBackHomeBtn.setVisibility(View.VISIBLE);
            mPaymentAgainBtn.setVisibility(View.GONE);

            ViewUtils.drawLeftIcon(mPaymentResultView, R.mipmap.ic_pay_success);
            mPaymentResultView.setText(R.string.payment_success);

            mOrderTimeView.setText(mOrder.getPaymentTime());
            mPaymentPriceView.setText(mOrder.getTotalFormated());

            // The trade number is set only when the parameters carry Alipay mobile data with a
            // param. Otherwise its row is still visible and shows the layout's text.
            AlipayParam param = null;
            if (mPaymentParameters.getAlipayMobile() != null) {
                param = mPaymentParameters.getAlipayMobile().getParam();
            }
            if (param != null) {
                mOutTradeNoView.setText(param.getOutTradeNo());
            }
        } else {
            mPaymentFailedDescView.setVisibility(View.VISIBLE);

            mPaymentPriceWrap.setVisibility(View.GONE);
            mOrderTimeWrap.setVisibility(View.GONE);
            mOutTradeNoWrap.setVisibility(View.GONE);

            mBackHomeBtn.setVisibility(View.GONE);
            mPaymentAgainBtn.setVisibility(View.VISIBLE);

            ViewUtils.drawLeftIcon(mPaymentResultView, R.mipmap.ic_pay_fail);
            mPaymentResultView.setText(R.string.payment_failed);
        }

        // This runs for both outcomes, so a failed payment still shows the order number when the
        // order extra is present.
        if (mOrder != null) {
            mOrderNumberView.setText(mOrder.getOrderId());
        }
    }

    // "9000" is the Alipay result status for a successful payment
    private boolean isPaymentSuccess() {
        return mAlipayResult != null && StringUtils.isEqual(mAlipayResult.getResultStatus(), "9000");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Requires the order extra, because its id is passed on as 'order_id'. This screen then
     * finishes, so pressing back skips it.
     */
    public void onViewOrderDetailClick(View v) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("order_id", mOrder.getOrderId());
        startActivity(intent);
        finish();
    }

    public void onBackHomeClick(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        // NO_HISTORY keeps HomeActivity out of the back stack once the user leaves it. Unlike the
        // detail handler, this handler does not finish the current screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onPaymentAgainClick(View v) {
        // A retry starts only when no task is pending, so double taps do not start a second task.
        // The field is reset when the task finishes or is cancelled.
        if (mSettlementTask == null) {
            mSettlementTask = new SettlementTask(this);
            mSettlementTask.execute();
        }
    }

    private class SettlementTask extends BaseTask {

        /**
         * Parameters fetched on a retry; onPostExecute hands them to the activity's
         * mPaymentParameters, which the success view reads.
         */
        private PaymentParameters mPaymentParameters;

        private Activity mActivity;

        public SettlementTask(Activity activity) {
            super(activity);
            mActivity = activity;
        }

        @Override
        protected AlipayResult doInBackground(Object[] params) {
            // If any step fails, such as a bad response, missing data or no Alipay mobile
            // parameters, the method returns null, and the activity shows that as a failed
            // payment.
            Response response = TrtApp.api().payment(mOrder.getOrderId());
            JsonObject root = parseResponse(response);
            if (isResponseSuccess(root)) {
                JsonObject data = JsonUtils.getJSONObject(root, "data");
                mPaymentParameters = TrtApp.json().deserialize(data, PaymentParameters.class);
                if (mPaymentParameters != null && mPaymentParameters.getAlipayMobile() != null) {
                    String payInfo = mPaymentParameters.getAlipayMobile().getUrl();
                    PayTask alipay = new PayTask(mActivity);
                    // pay blocks until the Alipay flow returns its result string, so it is called
                    // here on the background thread rather than on the main thread. The string is
                    // wrapped in an AlipayResult.
                    String result = alipay.pay(payInfo);
                    return new AlipayResult(result);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            mAlipayResult = (AlipayResult) result;
            // The activity's parameters are replaced even when this task got none, so a failed
            // retry leaves them null; the failure layout does not read them.
            PaymentResultActivity.this.mPaymentParameters = mPaymentParameters;
            // Re-renders in place, so a successful retry switches the screen to the success
            // layout.
            initViewContent();
            mSettlementTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mSettlementTask = null;
            super.onCancelled();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
