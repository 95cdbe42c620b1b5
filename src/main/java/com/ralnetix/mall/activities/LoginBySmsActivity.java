/*
 * Logs a user in with a phone number and an SMS code. Sending a code starts a SendSmsCodeTask and
 * a 60-second countdown that disables the button and shows the seconds left. A send error or
 * onStop cancels the countdown and re-enables the button. Login checks that both fields are filled
 * and runs only one UserLoginTask at a time. On success it saves the returned Account, opens
 * HomeActivity and finishes. Each task field is cleared in onPostExecute and onCancelled, so null
 * means nothing is pending.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Account;
import com.ralnetix.mall.model.LoginType;
import com.ralnetix.mall.model.SMSType;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class LoginBySmsActivity extends BaseAppCompatActivity {

    // UI references.
    private EditText mPhoneNumberView;
    private EditText mVerificationView;  //验证码
    /**
     * A non-null value means a login request is in flight, and attemptLogin ignores further clicks
     * until it clears.
     */
    private UserLoginTask mAuthTask = null;
    private SendSmsCodeTask mSendSmsCodeTask;
    private Button mSendSmsCodeView;
    private CountDownTimer mSendSmsCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_sms);

        init();
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops the countdown and restores the button early, so it is enabled
        // on return even before 60 seconds have passed. The send task itself is not cancelled
        // here.
        if (mSendSmsCodeTimer != null) {
            mSendSmsCodeTimer.cancel();
            mSendSmsCodeTimer = null;
        }

        enableSendSmsCodeView();
        super.onStop();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        initActionBar();
        mPhoneNumberView = (EditText) findViewById(R.id.phone_number);
        mVerificationView = (EditText) findViewById(R.id.verification_code);
        mSendSmsCodeView = (Button) findViewById(R.id.send_sms_code);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, which finishes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void initListener() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSendVerificationCodeClick(View v) {
        // With an empty phone field nothing happens and no error is shown. Otherwise any previous
        // send task that is still uncancelled is cancelled before a new one starts.
        if (!StringUtils.isEmpty(mPhoneNumberView.getText())) {
            if (mSendSmsCodeTask != null && !mSendSmsCodeTask.isCancelled()) {
                mSendSmsCodeTask.cancel(true);
            }
            String telephone = mPhoneNumberView.getText().toString();
            mSendSmsCodeTask = new SendSmsCodeTask(telephone, SMSType.login);
            mSendSmsCodeTask.execute();

            // The countdown starts at once and does not wait for the server's reply.
            startSendSmsCodeCountDownTime(60L);
        }
    }

    private void startSendSmsCodeCountDownTime(long time) {
        // Cancelling first keeps two timers from writing to the button at the same time.
        cancelSendSmsCodeCountDownTime();
        mSendSmsCodeView.setEnabled(false);
        // A 60 becomes 60000 ms with 1000 ms ticks. Each tick appends the whole seconds left,
        // truncated, so 45500 ms remaining shows 45.
        mSendSmsCodeTimer = new CountDownTimer(time * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendSmsCodeView.setText(ViewUtils.getText(R.string.send_verification_code)
                        + millisUntilFinished / 1000L);
            }

            @Override
            public void onFinish() {
                // When the countdown finishes the button is restored, and the field is cleared so
                // onStop has no timer to cancel.
                enableSendSmsCodeView();
                mSendSmsCodeTimer = null;
            }
        };
        mSendSmsCodeTimer.start();
    }

    /**
     * The field is left set after cancelling, because the next countdown replaces it.
     */
    private void cancelSendSmsCodeCountDownTime() {
        if (mSendSmsCodeTimer != null) {
            mSendSmsCodeTimer.cancel();
        }
    }

    private void enableSendSmsCodeView() {
        mSendSmsCodeView.setText(ViewUtils.getText(R.string.send_verification_code));
        mSendSmsCodeView.setEnabled(true);
    }

    private class SendSmsCodeTask extends BaseHttpTask {

        private String mTelephone;
        private SMSType mType;

        public SendSmsCodeTask(String telephone, SMSType type) {
            super(LoginBySmsActivity.this);

            mTelephone = telephone;
            mType = type;
        }

        @Override
        protected boolean showProgress() {
            return false;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            // 发送短信验证码
            return TrtApp.api().sendSmsCode(mTelephone, mType);
        }

        /**
         * Nothing happens on success, so the countdown keeps running and the user waits it out
         * before resending.
         */
        @Override
        protected void onSuccess(JsonObject root) {
        }

        @Override
        protected void onError(String errorMessage, Response response) {
            super.onError(errorMessage, response);
            // A failed send stops the countdown and re-enables the button, so the user can retry
            // at once.
            cancelSendSmsCodeCountDownTime();
            enableSendSmsCodeView();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared so the next click sees no pending task.
            mSendSmsCodeTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mSendSmsCodeTask = null;
            super.onCancelled();
        }
    }

    public void onLoginClick(View v) {

        attemptLogin();
    }

    /**
     * The code is checked before the phone, so if both are empty the phone field gets focus
     * because its check runs last. Both fields still show the required-field error.
     */
    public void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }
        // Reset errors.
        mPhoneNumberView.setError(null);
        mVerificationView.setError(null);

        // Store values at the time of the login attempt.
        String phoneNumber = mPhoneNumberView.getText().toString();
        String verificationCode = mVerificationView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a verification code was entered.
        if (TextUtils.isEmpty(verificationCode)) {
            mVerificationView.setError(getString(R.string.error_field_required));
            focusView = mVerificationView;
            cancel = true;
        }

        // Check that a phone number was entered.
        if (TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumberView.setError(getString(R.string.error_field_required));
            focusView = mPhoneNumberView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mAuthTask = new UserLoginTask(phoneNumber, verificationCode);
            // The task takes no parameters, since its inputs were passed to the constructor.
            mAuthTask.execute((Void) null);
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

    public class UserLoginTask extends BaseHttpTask {

        private final String mPhoneNumber;
        private final String mVerificationCode;

        UserLoginTask(String phoneNumber, String verificationCode) {
            super(LoginBySmsActivity.this);

            mPhoneNumber = phoneNumber;
            mVerificationCode = verificationCode;
            // Sets the "logging in" progress text shown while the request runs.
            setProgressText(R.string.wait_logining);
        }

        @Override
        protected Response doInBackground(Object[] params) {
            // LoginType.sms marks the second argument as an SMS code.
            return TrtApp.api().login(mPhoneNumber, mVerificationCode, LoginType.sms);
        }

        @Override
        protected void onSuccess(JsonObject rspJson) {
            // If "data" is missing or cannot be read as an Account, a toast is shown and the user
            // stays on this screen.
            JsonObject data = JsonUtils.getJSONObject(rspJson, "data");
            Account account = TrtApp.json().deserialize(data, Account.class);
            if (account != null) {
                // The account is persisted before navigating to the home screen.
                AccountPrefsUtils.saveAccount(account);
                Intent intent = new Intent(LoginBySmsActivity.this, HomeActivity.class);
                startActivity(intent);
                // Finishing keeps back from returning to the login form.
                finish();
            } else {
                Toast.makeText(LoginBySmsActivity.this, "account null", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing this lets attemptLogin start a new attempt. onCancelled does the same.
            mAuthTask = null;
            super.onPostExecute(result);


        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            super.onCancelled();
        }
    }
}
