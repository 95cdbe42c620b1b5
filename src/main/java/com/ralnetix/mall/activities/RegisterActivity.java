/*
 * Registers an account from a phone number, an SMS verification code and a password. Sending a
 * code starts SendSmsCodeTask and a 60-second countdown that keeps the send button disabled; a
 * failed send or onStop ends the countdown early and re-enables the button. Registering validates
 * the three fields, then runs UserRegisterTask, which calls the API, saves the returned account
 * and opens either the home screen or the coupons screen depending on the promotions flag.
 * mAuthTask and mSendSmsCodeTask point at the running tasks, and the tasks' own callbacks clear
 * them.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Account;
import com.ralnetix.mall.model.SMSType;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.BaseTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.Constants;
import com.ralnetix.mall.utils.StringUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * A register screen that creates an account via phone number, SMS code and password.
 */
public class RegisterActivity extends BaseAppCompatActivity {

    /**
     * Keep track of the task to ensure we can cancel it if requested.
     */
    private UserRegisterTask mAuthTask = null;

    /**
     * Points at the most recent SMS request; a new send replaces it, and callbacks clear it only
     * while it is still the current task.
     */
    private SendSmsCodeTask mSendSmsCodeTask;
    /**
     * Null whenever no countdown is running; onFinish and onStop reset it.
     */
    private CountDownTimer mSendSmsCodeTimer;

    // UI references.
    private EditText mPhoneNumberView;
    private EditText mVerificationView;
    private EditText mPasswordView;
    private Button mSendSmsCodeView;
    private View mRegisterFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        init();
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends the countdown and re-enables the button, so on return the user
        // can request a code immediately.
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
        // Set up the register form.
        mPhoneNumberView = (EditText) findViewById(R.id.phone_number);
        mVerificationView = (EditText) findViewById(R.id.verification_code);
        mPasswordView = (EditText) findViewById(R.id.password);
        mSendSmsCodeView = (Button) findViewById(R.id.send_sms_code);

        mRegisterFormView = findViewById(R.id.register_form);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private void initListener() {
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires on the form's register IME action or IME_NULL, which is the hardware Enter
                // key.
                if (id == R.id.register || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });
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
        // An empty phone number is ignored silently, without showing an error.
        if (StringUtils.isEmpty(mPhoneNumberView.getText())) {
            return;
        }

        // Disabling before sending stops a second tap from starting a parallel request.
        disableSendSmsCodeView();
        if (mSendSmsCodeTask != null && !mSendSmsCodeTask.isCancelled()) {
            // The old task's onCancelled runs later on the main thread, after the field holds the
            // new task, so the identity check there leaves the new task in place.
            mSendSmsCodeTask.cancel(true);
        }
        String telephone = mPhoneNumberView.getText().toString();
        mSendSmsCodeTask = new SendSmsCodeTask(telephone, SMSType.registry);
        mSendSmsCodeTask.execute();

        // Locks the button for 60 seconds, unless onError releases it earlier.
        startSendSmsCodeCountDownTime(60);
    }

    private void startSendSmsCodeCountDownTime(long second) {
        // Stops any earlier timer so two countdowns never write to the same label.
        cancelSendSmsCodeCountDownTime();
        // Runs for second times 1000 ms with a tick each 1000 ms; the label shows the remaining
        // whole seconds, starting around 60 and counting down.
        mSendSmsCodeTimer = new CountDownTimer(second * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendSmsCodeView.setText(ViewUtils.getText(R.string.send_verification_code) + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                enableSendSmsCodeView();
                mSendSmsCodeTimer = null;
            }
        };
        mSendSmsCodeTimer.start();
    }

    /**
     * Leaves the field set; the caller either replaces it immediately or re-enables the button
     * right after.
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

    private void disableSendSmsCodeView() {
        // Resets the label to its plain text, and the countdown's first tick then appends the
        // seconds.
        mSendSmsCodeView.setText(ViewUtils.getText(R.string.send_verification_code));
        mSendSmsCodeView.setEnabled(false);
    }

    public void onRegisterClick(View v) {
        attemptRegister();
    }

    /**
     * Attempts to register the account specified by the register form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual register attempt is made.
     */
    public void attemptRegister() {
        // Allows only one registration request at a time; onPostExecute and onCancelled clear the
        // field.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mPhoneNumberView.setError(null);
        mVerificationView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the register attempt.
        String phoneNumber = mPhoneNumberView.getText().toString();
        String verificationCode = mVerificationView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a verification code.
        if (TextUtils.isEmpty(verificationCode)) {
            mVerificationView.setError(getString(R.string.error_field_required));
            focusView = mVerificationView;
            cancel = true;
        }

        // Check for a phone number.
        if (TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumberView.setError(getString(R.string.error_field_required));
            focusView = mPhoneNumberView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user register attempt.
            mAuthTask = new UserRegisterTask(phoneNumber, verificationCode, password);
            mAuthTask.execute((Void) null);
        }
    }

    public void onCustomerProtocolClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "http://www.store.example/customer_protocol.html");
        startActivity(intent);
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

    /**
     * Represents an asynchronous registration task used to create the
     * user's account.
     */
    public class UserRegisterTask extends BaseTask {

        private final String mPhone;
        private final String mCode;
        private final String mPassword;

        UserRegisterTask(String phoneNumber, String code, String password) {
            super(RegisterActivity.this);
            mPhone = phoneNumber;
            mCode = code;
            mPassword = password;
            setProgressText(R.string.wait_registering);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // mPassword is passed for both password arguments; a null account counts as failure,
            // and a returned account is saved on this background thread.
            Account account = TrtApp.api().register(mPhone, mCode, mPassword, mPassword, 1);
            if (account == null) {
                return false;
            }
            AccountPrefsUtils.saveAccount(account);
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Cleared first so the user can try again after a failure.
            mAuthTask = null;
            final boolean success = (Boolean) o;

            if (success) {
                MobclickAgent.onEvent(mContext, "register");
                // With promotions off, opens HomeActivity in a new task without keeping it in
                // history; with promotions on, records the coupon flag and opens MyCouponsActivity
                // with origin "register". Both branches finish this screen.
                if (!Constants.FLAG_PROMOTIONS_ACTIVE) {
                    Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                else {
                    AccountPrefsUtils.saveReceiveCoupon(true);
                    Intent intent = new Intent(RegisterActivity.this, MyCouponsActivity.class);
                    intent.putExtra("origin", "register");
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(RegisterActivity.this, R.string.error_register_failed, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(o);
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            super.onCancelled();
        }
    }

    private class SendSmsCodeTask extends BaseHttpTask {

        private String mTelephone;
        private SMSType mType;

        public SendSmsCodeTask(String telephone, SMSType type) {
            super(RegisterActivity.this);
            mTelephone = telephone;
            mType = type;
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected Response doInBackground(Object... params) {
            // Returns the raw API response for the base task to process.
            return TrtApp.api().sendSmsCode(mTelephone, mType);
        }

        @Override
        protected void onSuccess(JsonObject json) {
            Toast.makeText(RegisterActivity.this, R.string.error_send_sms_code_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onError(String message, Response response) {
            super.onError(message, response);
            // After a failed send, the countdown stops and the button is re-enabled so the user
            // can retry at once instead of waiting out 60 seconds.
            cancelSendSmsCodeCountDownTime();
            enableSendSmsCodeView();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Unlike onCancelled, this clears the field without an identity check.
            mSendSmsCodeTask = null;
            super.onPostExecute(o);
        }

        @Override
        protected void onCancelled() {
            // A send cancelled for a newer one leaves the field to the newer task.
            if (mSendSmsCodeTask == this) {
                mSendSmsCodeTask = null;
            }
            super.onCancelled();
        }
    }
}
