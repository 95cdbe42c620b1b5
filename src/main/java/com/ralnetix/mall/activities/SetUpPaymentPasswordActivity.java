/*
 * Collects a new payment password twice and checks it on the device. It then sends it, with the
 * SMS code passed in by the launching screen, to set the payment password. From that request's
 * success callback, a second request activates a voucher using the card password that was also
 * passed in. A successful activation shows a toast and closes the screen. Each request runs in a
 * BaseHttpTask subclass kept in a field while it is pending, so the fields block duplicate starts
 * and let onDestroy cancel whatever is still running.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置支付密码
 */
public class SetUpPaymentPasswordActivity extends BaseAppCompatActivity {
    private EditText mPasswordView;
    private EditText mPasswordConfirmView;
    private CheckBox mCheckBoxVisiable;
    private Button mButtonSubmit;
    /**
     * SMS verification code from the launching intent's "sms_code" extra, or null if that extra is
     * absent; SetUpPayPasswordTask reads this field directly when it sends the request.
     */
    private String mSmsCode;
    /**
     * Card password from the "card_password" extra; it is used later as the code for voucher
     * activation, not as the payment password.
     */
    private String mCardPassword;
    /**
     * Set from submission until the task finishes or is cancelled; attemptSubmit returns at once
     * while it is set, so repeated taps cannot start a second request.
     */
    private SetUpPayPasswordTask mSetUpPayPasswordTask = null;
    /**
     * Assigned only from SetUpPayPasswordTask.onSuccess, and only when no activation is already
     * pending.
     */
    private ActiveVoucherTask mActiveVoucherTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_payment_password);
        initView();
        initData();
    }

    private void initView() {
        initActionbar();
        mPasswordView = (EditText) findViewById(R.id.edit_text_password);
        mPasswordConfirmView = (EditText) findViewById(R.id.edit_text_password_confirm);
        mCheckBoxVisiable = (CheckBox) findViewById(R.id.checkbox_password_visible);
        // Checked shows both password fields in plain text and unchecked masks them again; the two
        // fields always switch together.
        mCheckBoxVisiable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordConfirmView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordConfirmView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        mButtonSubmit = (Button) findViewById(R.id.button_submit);
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSubmit();
            }
        });
    }

    private void initData() {
        Intent dataIntent = getIntent();
        mSmsCode = dataIntent.getStringExtra("sms_code");
        mCardPassword = dataIntent.getStringExtra("card_password");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The home item closes the screen; any other item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void initActionbar() {
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        // The inflated bar fills the toolbar, and its back image finishes the activity just as the
        // home item does.
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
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
     * Validates both fields and starts the request only if every check passes. Checks run in order
     * and each failure overwrites focusView, so focus lands on the last failing field. For
     * example, a 4-character password typed the same in both fields fails both length checks and
     * passes the match check, so the confirmation field gets focus.
     */
    public void attemptSubmit() {
        if (mSetUpPayPasswordTask != null) {
            return;
        }

        // Reset errors.
        mPasswordView.setError(null);
        mPasswordConfirmView.setError(null);

        // Store values at the time of the submit attempt.
        String password = mPasswordView.getText().toString();
        String passwordConfirm = mPasswordConfirmView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // The accepted length is 6 to 20 characters inclusive. An empty field also fails here, so
        // its required-field error is replaced by the length message.
        if (password.length() < 6 || password.length() > 20) {
            mPasswordView.setError(getString(R.string.error_card_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(passwordConfirm)) {
            mPasswordConfirmView.setError(getString(R.string.error_field_required));
            focusView = mPasswordConfirmView;
            cancel = true;
        }

        if (passwordConfirm.length() < 6 || passwordConfirm.length() > 20) {
            mPasswordConfirmView.setError(getString(R.string.error_card_password));
            focusView = mPasswordConfirmView;
            cancel = true;
        }

        // The mismatch check runs last, so its message replaces any empty or length error already
        // set on the confirmation field.
        if (!password.equals(passwordConfirm)) {
            mPasswordConfirmView.setError(getString(R.string.error_card_password_not_correct));
            focusView = mPasswordConfirmView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't submit and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to set the payment password.
            String telephone = AccountPrefsUtils.getTelephone();

            // The stored account telephone, the SMS code and both entries go to the request; the
            // confirmation is sent to the server as well as checked locally.
            mSetUpPayPasswordTask = new SetUpPayPasswordTask(telephone, mSmsCode, password, passwordConfirm);
            mSetUpPayPasswordTask.execute((Void) null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name is a fixed string that must match the one passed to onPageEnd in onPause
        // for the page time to be paired.
        MobclickAgent.onPageStart("SetUpPaymentPasswordActivity"); //统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetUpPaymentPasswordActivity"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Sets the payment password, then binds the gift card on success.
     */
    public class SetUpPayPasswordTask extends BaseHttpTask {
        private String mTelephone;
        private String mPassword;
        private String mConfirmPassword;

        /**
         * smsCode is accepted but not stored in the task; doInBackground reads the activity's
         * mSmsCode field instead.
         */
        SetUpPayPasswordTask(String telephone, String smsCode, String password, String confirmPassword) {
            super(SetUpPaymentPasswordActivity.this);
            mTelephone = telephone;
            mPassword = password;
            mConfirmPassword = confirmPassword;
            setProgressText(R.string.wait_set_up);
        }

        @Override
        protected Response doInBackground(Object[] params) {
            // Runs in the background and returns the API Response for the base class to process
            // before the callbacks run.
            return TrtApp.api().setPaymentPassword(mTelephone, mSmsCode, mPassword, mConfirmPassword);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // The null check means at most one activation runs at a time; the card password
            // captured from the intent is the voucher code.
            if (mActiveVoucherTask == null) {
                mActiveVoucherTask = new ActiveVoucherTask(mCardPassword);
                mActiveVoucherTask.execute();
            }
        }

        @Override
        protected void onPostExecute(final Object success) {
            // Cleared before delegating to the base class, so the field no longer blocks
            // attemptSubmit once the request is over.
            mSetUpPayPasswordTask = null;
            super.onPostExecute(success);
        }

        @Override
        protected void onCancelled() {
            // A cancelled request releases the submit guard in the same way as a completed one.
            mSetUpPayPasswordTask = null;
            super.onCancelled();
        }
    }

    /**
     * Activates the voucher given by the card password. Only when isResponseSuccess accepts the
     * reply does it toast success and finish the activity; otherwise the screen stays open.
     */
    private class ActiveVoucherTask extends BaseHttpTask {
        private String mCode;

        public ActiveVoucherTask(String code) {
            super(SetUpPaymentPasswordActivity.this);
            mCode = code;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().activeVoucher(mCode);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            if (isResponseSuccess(root)) {
                Toast.makeText(SetUpPaymentPasswordActivity.this, ViewUtils.getText(R.string.toast_binding_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPostExecute(final Object success) {
            // Clearing here lets onDestroy skip a finished task and lets a later password success
            // start activation again.
            mActiveVoucherTask = null;
            super.onPostExecute(success);
        }

        @Override
        protected void onCancelled() {
            mActiveVoucherTask = null;
            super.onCancelled();
        }
    }

    /**
     * Cancels with interrupt any request still pending, so it ends through onCancelled rather than
     * delivering results to a destroyed activity. Both fields are checked because activation can
     * still be running after the password task has ended.
     */
    @Override
    protected void onDestroy() {
        if (mSetUpPayPasswordTask != null) {
            mSetUpPayPasswordTask.cancel(true);
        }
        if (mActiveVoucherTask != null) {
            mActiveVoucherTask.cancel(true);
        }
        super.onDestroy();
    }
}
