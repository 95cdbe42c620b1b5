/*
 * Checks an SMS code sent to the stored account phone number before the flow moves on to setting a
 * payment password, carrying a card password through unchanged. The send button starts
 * SendSmsCodeTask and a 60-second countdown that keeps the button disabled; a send error stops the
 * countdown and re-enables the button. The next-step button runs attemptConfirm, which checks the
 * code locally and then starts ConfirmSmsCodeTask. On success that task opens
 * SetUpPaymentPasswordActivity and closes this screen. Task fields are non-null only while a task
 * runs, and onDestroy cancels both tasks and the timer.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.SMSType;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定礼品卡流程中的短信验证页面：验证当前账号手机号收到的验证码
 */
public class PaymentPasswordConfirmSmsCodeActivity extends BaseAppCompatActivity {
    private EditText mCodeView;
    private TextView mTextViewTelephone;
    private Button mButtonSendSmsCode;
    private Button mButtonNextStep;

    private CountDownTimer mSendSmsCodeTimer;
    private SendSmsCodeTask mSendSmsCodeTask;

    /**
     * Card password from the "card_password" extra; it is not used here, only forwarded to
     * SetUpPaymentPasswordActivity.
     */
    private String mCardPassword;//用户输入卡密

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_payment_password_sms_confirm);
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The toolbar home item closes the screen; every other item gets the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;

    }

    private void initView() {
        //需要添加上返回键
        initActionbar();
        mCodeView = (EditText) findViewById(R.id.edit_text_sms_code);
        mTextViewTelephone = (TextView) findViewById(R.id.text_view_telephone_number);
        mButtonSendSmsCode = (Button) findViewById(R.id.button_send_sms_code);
        mButtonNextStep = (Button) findViewById(R.id.button_next_step);
        mButtonNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptConfirm();
            }
        });
    }

    private void initData() {
        mCardPassword = getIntent().getStringExtra("card_password");
        // The number shown is the same one that codes are sent to.
        mTextViewTelephone.setText(AccountPrefsUtils.getTelephone());
    }

    /**
     * 初始Actionbar
     */
    private void initActionbar(){
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);//需要设置上Toolbar
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        title.setText(ViewUtils.getText(R.string.title_bind_gift_card));
        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 开始发送验证码的倒计时，每秒刷新按钮上的剩余秒数
     *
     * @param count 倒计时秒数
     */
    private void startSendSmsCodeCountDownTime(long count) {
        // Any earlier timer is stopped first so that two countdowns never write to the button at
        // once.
        cancelSendSmsCodeCountDownTime();
        // Example: a count of 60 gives a 60000 ms timer that ticks each second; with 42500 ms
        // left, the integer division labels the button with 42.
        mSendSmsCodeTimer = new CountDownTimer(count * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                mButtonSendSmsCode.setText(ViewUtils.getText(R.string.send_verification_code) + millisUntilFinished / 1000);
            }

            public void onFinish() {
                // Restores the plain label and re-enables the button, then drops the finished
                // timer.
                enableSendSmsCodeView();
                mSendSmsCodeTimer = null;
            }
        };
        mSendSmsCodeTimer.start();
    }

    public void onSendVerificationCodeClick(View v) {
        // The button stays disabled until the countdown ends or the send fails. A send still in
        // flight is cancelled so that only the latest request reports back.
        disableSendSmsCodeView();
        if (mSendSmsCodeTask != null && !mSendSmsCodeTask.isCancelled()) {
            mSendSmsCodeTask.cancel(true);
        }
        String telephone = AccountPrefsUtils.getTelephone();
        // The code is requested with type set_pay_password.
        mSendSmsCodeTask = new SendSmsCodeTask(telephone, SMSType.set_pay_password);
        mSendSmsCodeTask.execute();
        startSendSmsCodeCountDownTime(60);
    }


    private void enableSendSmsCodeView() {
        mButtonSendSmsCode.setText(ViewUtils.getText(R.string.send_verification_code));
        mButtonSendSmsCode.setEnabled(true);
    }

    private void disableSendSmsCodeView() {
        mButtonSendSmsCode.setText(ViewUtils.getText(R.string.send_verification_code));
        mButtonSendSmsCode.setEnabled(false);
    }

    private ConfirmSmsCodeTask mConfirmSmsCodeTask = null;

    /**
     * Validates the entered SMS code and, if it is well formed, starts the
     * confirmation task. Otherwise the error is shown on the input field.
     */
    public void attemptConfirm() {
        // Taps are ignored while a confirmation is in flight.
        if (mConfirmSmsCodeTask != null) {
            return;
        }

        // Reset errors.
        mCodeView.setError(null);

        String smsCode = mCodeView.getText().toString();

        boolean cancel = false;
        View focusView = null;


        // Empty input trips both checks, and the length message is set last, so it is the one
        // shown. Example: "12345" fails and "123456" starts the task; the check counts characters
        // only.
        if (TextUtils.isEmpty(smsCode)) {
            mCodeView.setError(getString(R.string.error_field_required));
            focusView = mCodeView;
            cancel = true;
        }
        if (smsCode.length() != 6) {
            mCodeView.setError(getString(R.string.error_sms_code));
            focusView = mCodeView;
            cancel = true;
        }


        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        } else {
            mConfirmSmsCodeTask = new ConfirmSmsCodeTask(mCodeView.getText().toString());
            mConfirmSmsCodeTask.execute((Void) null);
        }
    }

    private void cancelSendSmsCodeCountDownTime() {
        if (mSendSmsCodeTimer != null) {
            mSendSmsCodeTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PaymentPasswordConfirmSmsCodeActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PaymentPasswordConfirmSmsCodeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if(mConfirmSmsCodeTask != null){
            mConfirmSmsCodeTask.cancel(true);
        }
        if(mSendSmsCodeTask != null){
            mSendSmsCodeTask.cancel(true);
        }
        // The timer is stopped as well, since its callbacks update the button.
        cancelSendSmsCodeCountDownTime();
        super.onDestroy();
    }

    /**
     * 发送验证码的异步任务
     */
    private class SendSmsCodeTask extends BaseHttpTask {
        private String mTelephone;
        private SMSType mType;

        public SendSmsCodeTask(String telephone, SMSType type) {
            super(PaymentPasswordConfirmSmsCodeActivity.this);
            mTelephone = telephone;
            mType = type;
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().sendSmsCode(mTelephone, mType);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            Toast.makeText(PaymentPasswordConfirmSmsCodeActivity.this, R.string.error_send_sms_code_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onError(String errorMessage, Response response) {
            super.onError(errorMessage, response);
            // Frees the button at once so the user can retry without waiting out the countdown.
            cancelSendSmsCodeCountDownTime();
            enableSendSmsCodeView();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field marks that no send is pending.
            mSendSmsCodeTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mSendSmsCodeTask = null;
            super.onCancelled();
        }
    }

    /**
     * Asynchronous task that confirms the SMS code with the server and then
     * moves on to setting up the payment password.
     */
    public class ConfirmSmsCodeTask extends BaseHttpTask {
        private String mSmsCode;

        ConfirmSmsCodeTask(String smsCode) {
            super(PaymentPasswordConfirmSmsCodeActivity.this);
            mSmsCode = smsCode;
            setProgressText(R.string.wait_confirm);
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().confirmSms(mSmsCode);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // Both the confirmed code and the card password are forwarded, and finish removes this
            // screen from the back stack.
            Intent nextStepIntent = new Intent(PaymentPasswordConfirmSmsCodeActivity.this, SetUpPaymentPasswordActivity.class);
            nextStepIntent.putExtra("sms_code", mSmsCode);
            nextStepIntent.putExtra("card_password", mCardPassword);
            startActivity(nextStepIntent);
            finish();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field lets attemptConfirm start another check after a failure.
            mConfirmSmsCodeTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mConfirmSmsCodeTask = null;
            super.onCancelled();
        }
    }
}
