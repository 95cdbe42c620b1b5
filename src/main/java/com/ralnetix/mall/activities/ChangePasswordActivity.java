/*
 * Runs a two-tab password screen: one tab posts a new login password, the other sets a gift-card
 * payment password by first confirming an SMS code and then submitting the password with that
 * code. onCreate wires the views in initView, then initData picks the starting tab from the
 * "origin" extra and starts CheckPayPasswordTask, whose answer hides the gift-card tab when no
 * payment password exists. Each network call is a BaseHttpTask kept in its own field, which blocks
 * repeat attempts until the task clears it on finishing or cancelling. A confirmed code is kept in
 * mSmsCode and sets isCardNextStep; onDestroy cancels remaining tasks and the countdown.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.SMSType;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class ChangePasswordActivity extends BaseAppCompatActivity {
    //登录与礼品卡导航文字视图
    private TextView mTextViewLogin;
    private TextView mTextViewGiftCard;
    /**
     * isLoginSelect and isCardSelect record which tab is showing, so a tap on the tab already
     * selected does nothing; both stay false until initData or a tap selects one.
     */
    private boolean isLoginSelect;
    private boolean isCardSelect;

    //登录修改视图控件
    private Button mChangeButton;
    private EditText mLoginPasswordView;
    private ImageView mClearPasswordView;
    private CheckBox mPasswordVisibleBtn;
    //验证码视图
    private LinearLayout mLinearLayoutSmsCode;
    private TextView mTextViewTelephone;
    private Button mButtonSendSmsCode;
    private EditText mCodeView;
    private Button mButtonNextStep;
    /**
     * Set once the server accepts the SMS code and never reset, so switching back to the gift-card
     * tab later shows the password form instead of the code step.
     */
    private boolean isCardNextStep;
    //支付密码视图控件
    private Button mButtonSubmit;
    private EditText mPasswordView;
    private EditText mPasswordConfirmView;
    private CheckBox mCheckBoxVisiable;
    //登录密码与支付密码布局
    private LinearLayout mLinearLayoutLoginPassword;
    private LinearLayout mLinearLayoutCardPassword;

    /**
     * Holds the code accepted by ConfirmSmsCodeTask; SetUpPayPasswordTask sends this field's
     * value, so it is filled before the password form becomes reachable.
     */
    private String mSmsCode;
    private String mCardPassword;
    /**
     * The initialiser runs during construction, so this holds the activity itself;
     * SetUpPayPasswordTask uses it for its success toast.
     */
    private Context mContext = this;

    //验证支付密码是否存在状态
    private CheckPayPasswordTask mCheckPayPasswordTask = null;
    //修改登录密码密码状态
    private ChangePasswordTask mChangePasswordTask = null;

    // 倒计时 - 发送验证码
    private CountDownTimer mSendSmsCodeTimer;

    // 发送验证码服务
    private SendSmsCodeTask mSendSmsCodeTask = null;

    /**
     * Like the other task fields, this is non-null only while its task runs, and the matching
     * attempt method returns early while it is set.
     */
    private ConfirmSmsCodeTask mConfirmSmsCodeTask = null;
    private SetUpPayPasswordTask mSetUpPayPasswordTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every view by id, and initView
        // must run before initData, which changes those views.
        setContentView(R.layout.activity_change_password);
        initView();
        initData();
    }

    private void initView(){
        initActionbar();

        //初始化隐藏的布局
        mLinearLayoutLoginPassword = (LinearLayout) findViewById(R.id.linear_layout_login_password);
        mLinearLayoutSmsCode = (LinearLayout) findViewById(R.id.linear_layout_payment_password_sms);
        mLinearLayoutCardPassword = (LinearLayout) findViewById(R.id.linear_layout_payment_password);

        //登录与礼品卡切换
        mTextViewLogin = (TextView) findViewById(R.id.text_view_login);
        mTextViewGiftCard = (TextView) findViewById(R.id.text_view_gift_card);
        mTextViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Todo 登录
                if (!isLoginSelect){
                    isLoginSelect = true;
                    isCardSelect = false;
                    setChangePasswordOfLogin();
                }
            }
        });
        mTextViewGiftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Todo 礼品卡支付密码
                if (!isCardSelect) {
                    isCardSelect = true;
                    isLoginSelect = false;
                    setChangePasswordOfGiftCard();
                }
            }
        });

        //Todo 登录修改密码
        mLoginPasswordView = (EditText) findViewById(R.id.password);
        mPasswordVisibleBtn = (CheckBox) findViewById(R.id.btn_password_visible);
        mPasswordVisibleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the transformation method moves the cursor, so the selection end is
                // saved first and restored afterwards, keeping the caret where the user was
                // typing.
                int s = mLoginPasswordView.getSelectionEnd();
                if (isChecked) {
                    mLoginPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                } else {
                    mLoginPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
                mLoginPasswordView.setSelection(s);
            }
        });
        mClearPasswordView = (ImageView) findViewById(R.id.image_view_password_clear);
        mClearPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the login password field.
                mLoginPasswordView.setText("");
            }
        });
        mChangeButton = (Button) findViewById(R.id.email_sign_in_button);
        mChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptChange();
            }
        });

        //Todo 验证码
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

        //Todo 礼品卡支付密码设置
        mPasswordView = (EditText) findViewById(R.id.edit_text_password);
        mPasswordConfirmView = (EditText) findViewById(R.id.edit_text_password_confirm);
        mCheckBoxVisiable = (CheckBox) findViewById(R.id.checkbox_password_visible);
        mCheckBoxVisiable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both payment-password fields follow one checkbox, so they are always shown or
                // hidden together.
                if (isChecked) {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                    mPasswordConfirmView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                } else {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                    mPasswordConfirmView.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
            }
        });

        mButtonSubmit = (Button) findViewById(R.id.button_submit);
        //Todo 提交按钮
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSubmit();
            }
        });
    }

    private void initData(){
        Intent prev = getIntent();
        String receivedString = prev.getStringExtra("origin");

        // The "origin" extra decides the first tab: "setting" opens the login tab, "my_gift_Card"
        // the gift-card tab; any other value or no extra leaves both flags false and the layouts
        // as inflated.
        if ("setting".equals(receivedString)) {
                isLoginSelect = true;
                isCardSelect = false;
                setChangePasswordOfLogin();
        } else if ("my_gift_Card".equals(receivedString)) {
                isLoginSelect = false;
                isCardSelect = true;
                setChangePasswordOfGiftCard();
            }

        // The number shown is the stored account telephone, the same one
        // onSendVerificationCodeClick and attemptSubmit send to the server.
        mTextViewTelephone.setText(AccountPrefsUtils.getTelephone());
        // Started only if no check is running; its answer reaches chooseChangeType through
        // onSuccess.
        if (mCheckPayPasswordTask == null) {
            mCheckPayPasswordTask = new CheckPayPasswordTask();
            mCheckPayPasswordTask.execute((Void) null);
        }
    }

    //Todo 登录修改密码
    private void setChangePasswordOfLogin(){
        // Highlights the login tab, dims the gift-card tab, and shows only the login layout,
        // hiding both gift-card steps.
        mTextViewLogin.setBackgroundResource(R.drawable.bg_text_selected);
        mTextViewLogin.setTextColor(ViewUtils.getColor(R.color.app_color));
        mTextViewGiftCard.setBackgroundResource(R.drawable.bg_text_normal);
        mTextViewGiftCard.setTextColor(ViewUtils.getColor(R.color.text_color_333333));

        mLinearLayoutLoginPassword.setVisibility(View.VISIBLE);
        mLinearLayoutSmsCode.setVisibility(View.GONE);
        mLinearLayoutCardPassword.setVisibility(View.GONE);
    }

    //Todo 礼品卡支付密码
    private void setChangePasswordOfGiftCard(){
        // Highlights the gift-card tab and shows one of its two steps: the password form once
        // isCardNextStep is set, otherwise the SMS code step.
        mTextViewGiftCard.setBackgroundResource(R.drawable.bg_text_selected);
        mTextViewGiftCard.setTextColor(ViewUtils.getColor(R.color.app_color));
        mTextViewLogin.setBackgroundResource(R.drawable.bg_text_normal);
        mTextViewLogin.setTextColor(ViewUtils.getColor(R.color.text_color_333333));

        if (isCardNextStep) {
            mLinearLayoutCardPassword.setVisibility(View.VISIBLE);
            mLinearLayoutSmsCode.setVisibility(View.GONE);
        } else {
            mLinearLayoutSmsCode.setVisibility(View.VISIBLE);
            mLinearLayoutCardPassword.setVisibility(View.GONE);
        }
        mLinearLayoutLoginPassword.setVisibility(View.GONE);
    }

    private void chooseChangeType(boolean payPasswordExist){
        // When the server reports no payment password the gift-card tab is hidden, leaving only
        // the login password change reachable by tapping.
        if (!payPasswordExist){
            mTextViewGiftCard.setVisibility(View.GONE);
        }else{
            mTextViewGiftCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // The toolbar's home item closes the screen; any other item goes to the superclass and its
        // result is returned.
        if (id == android.R.id.home) {
            this.finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initActionbar() {
        // The custom title bar is inflated without a parent and added to the toolbar at full width
        // and height, after the toolbar becomes the support action bar; its back image closes the
        // activity just as the home item does.
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        mToolbarView.addView(customActionbar,lp);
        TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        title.setText(ViewUtils.getText(R.string.change_password));
        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.this.finish();
            }
        });
    }

    //尝试修改登录密码 校验相关
    public void attemptChange() {
        // Returns while a change request is in flight, so repeated taps send only one request.
        if (mChangePasswordTask != null) {
            return;
        }

        // 重置Error.
        mLoginPasswordView.setError(null);

        // 存储用户输入的值.
        String password = mLoginPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // 验证密码有效性
        if (TextUtils.isEmpty(password)) {
            mLoginPasswordView.setError(getString(R.string.error_field_required));
            focusView = mLoginPasswordView;
            cancel = true;
        }

        // 验证密码长度
        if (password.length() < 6 || password.length() > 25) {
            mLoginPasswordView.setError(getString(R.string.error_change_password));
            focusView = mLoginPasswordView;
            cancel = true;
        }

        // focusView is the field of the last failing check; it is set whenever cancel is set, so
        // it is not null here.
        if (cancel) {
            //出现错误不进行提交，焦点给含有错误的输入框
            focusView.requestFocus();
        } else {
            //执行修改登录密码
            mChangePasswordTask = new ChangePasswordTask(password);
            mChangePasswordTask.execute((Void) null);
        }
    }

    private void startSendSmsCodeCountDownTime(long seconds) {
        // Any running countdown is cancelled first so two timers never write to the button; with
        // seconds = 60 the timer lasts 60,000 ms and ticks every 1,000 ms.
        cancelSendSmsCodeCountDownTime();

        mSendSmsCodeTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds are divided as whole numbers, so 59,400 ms left shows the
                // label followed by 59.
                mButtonSendSmsCode.setText(ViewUtils.getText(R.string.send_verification_code) + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // When time runs out the button becomes clickable again and the field is cleared,
                // so a later cancel finds no timer.
                enableSendSmsCodeView();
                mSendSmsCodeTimer = null;
            }
        };
        mSendSmsCodeTimer.start();
    }

    // 取消发送短信倒计时
    private void cancelSendSmsCodeCountDownTime() {
        // Does nothing when no timer has been started or the last one finished and cleared the
        // field.
        if (mSendSmsCodeTimer != null) {
            mSendSmsCodeTimer.cancel();
        }
    }

    // 发送验证码点击事件
    public void onSendVerificationCodeClick(View v) {
        // The button is disabled before the request so it cannot be tapped during the countdown; a
        // previous send still running is cancelled and replaced.
        disableSendSmsCodeView();
        if (mSendSmsCodeTask != null && !mSendSmsCodeTask.isCancelled()) {
            mSendSmsCodeTask.cancel(true);
        }
        String telephone = AccountPrefsUtils.getTelephone();
        // The code is requested for the stored phone number with the payment-password SMS type,
        // and the 60-second countdown starts at once rather than after the reply;
        // SendSmsCodeTask.onError undoes both.
        mSendSmsCodeTask = new SendSmsCodeTask(telephone, SMSType.set_pay_password);
        mSendSmsCodeTask.execute();
        startSendSmsCodeCountDownTime(60);
    }

    //不可点击
    private void disableSendSmsCodeView() {
        mButtonSendSmsCode.setText(ViewUtils.getText(R.string.send_verification_code));
        mButtonSendSmsCode.setEnabled(false);
    }

    //可点击
    private void enableSendSmsCodeView() {
        mButtonSendSmsCode.setText(ViewUtils.getText(R.string.send_verification_code));
        mButtonSendSmsCode.setEnabled(true);
    }

    /**
     * 校验短信验证码，跳转到第二步
     */
    public void attemptConfirm() {
        // Blocks a second confirmation while one is running.
        if (mConfirmSmsCodeTask != null) {
            return;
        }

        // 重置Error.
        mCodeView.setError(null);

        // 存储用户输入内容
        String smsCode = mCodeView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(smsCode)) {
            mCodeView.setError(getString(R.string.error_field_required));
            focusView = mCodeView;
            cancel = true;
        }

        // Codes must be exactly 6 characters; an empty code fails here too, so this message
        // replaces the required-field message.
        if (smsCode.length() != 6) {
            mCodeView.setError(getString(R.string.error_sms_code));
            focusView = mCodeView;
            cancel = true;
        }

        if (cancel) {
            //出现错误不进行提交，焦点给含有错误的输入框
            focusView.requestFocus();
        } else {
            //确认验证码
            mConfirmSmsCodeTask = new ConfirmSmsCodeTask(mCodeView.getText().toString());
            mConfirmSmsCodeTask.execute((Void) null);
        }
    }

    private void nextStep() {
        // Called after the server accepts the SMS code; the flag keeps the gift-card tab on the
        // password form from now on.
        isCardNextStep = true;
        mLinearLayoutSmsCode.setVisibility(View.GONE);
        mLinearLayoutCardPassword.setVisibility(View.VISIBLE);
    }

    //尝试修改支付密码 校验数据
    public void attemptSubmit() {
        // Returns while a set-up request is still running.
        if (mSetUpPayPasswordTask != null) {
            return;
        }

        // 重置Error.
        mPasswordView.setError(null);

        // 存储用户输入
        String password = mPasswordView.getText().toString();
        String confirm_password = mPasswordConfirmView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        //验证输入密码
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Payment passwords must be 6 to 20 characters, five fewer at the top than the 25 allowed
        // for the login password.
        if (password.length() < 6 || password.length() > 20) {
            mPasswordView.setError(getString(R.string.error_card_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(confirm_password)) {
            mPasswordConfirmView.setError(getString(R.string.error_field_required));
            focusView = mPasswordConfirmView;
            cancel = true;
        }

        // The confirmation gets the same empty and length checks, so an error on it moves focus to
        // the confirm field even when the first field also failed.
        if (confirm_password.length() < 6 || confirm_password.length() > 20) {
            mPasswordConfirmView.setError(getString(R.string.error_card_password));
            focusView = mPasswordConfirmView;
            cancel = true;
        }

        // The mismatch check runs last, so "123456" against "123457" passes both length checks but
        // ends with the mismatch message and focus on the confirm field.
        if (!password.equals(confirm_password)) {
            mPasswordConfirmView.setError(getString(R.string.error_card_password_not_correct));
            focusView = mPasswordConfirmView;
            cancel = true;
        }

        if (cancel) {
            //出现错误不进行提交，焦点给含有错误的输入框
            focusView.requestFocus();
        } else {
            String telephone = AccountPrefsUtils.getTelephone();
            // The request carries the stored phone number, the confirmed code from mSmsCode and
            // both password entries.
            mSetUpPayPasswordTask = new SetUpPayPasswordTask(telephone, mSmsCode, password, confirm_password);
            mSetUpPayPasswordTask.execute((Void) null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics: page start and resume here pair with onPageEnd and onPause below, so
        // each visible period of this screen is counted once.
        MobclickAgent.onPageStart("ChangePasswordActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangePasswordActivity");
        MobclickAgent.onPause(this);
    }

    //验证支付密码是否存在,后台返回数据
    public class CheckPayPasswordTask extends BaseHttpTask {
        CheckPayPasswordTask() {
            super(ChangePasswordActivity.this);
            setProgressText(R.string.wait_binding);
        }

        @Override
        protected Response doInBackground(Object[] objects) {
            return TrtApp.api().isPayPasswordExist();
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // A missing "pay_password_exist" key is read as false, which hides the gift-card tab.
            boolean isPayPasswordExist = JsonUtils.getBoolean(root, "pay_password_exist", false);
            chooseChangeType(isPayPasswordExist);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The guard field is cleared whether the task completes here or is cancelled below, so
            // the field never keeps pointing at a finished task.
            mCheckPayPasswordTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mCheckPayPasswordTask = null;
            super.onCancelled();
        }
    }

    //登录修改之登录密码修改
    public class ChangePasswordTask extends BaseHttpTask {
        private final String mPassword;

        ChangePasswordTask(String password) {
            super(ChangePasswordActivity.this);
            mPassword = password;
            setProgressText(R.string.wait_changing);
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().changePassword(mPassword);
        }

        @Override
        protected void onSuccess(JsonObject root) {

            // After the login password changes, this screen closes and LoginActivity is started.
            Toast.makeText(ChangePasswordActivity.this, ViewUtils.getText(R.string.change_password_success), Toast.LENGTH_SHORT).show();
            finish();
            Intent loginIntent = new Intent();
            loginIntent.setClass(ChangePasswordActivity.this, LoginActivity.class);
            startActivity(loginIntent);
        }

        @Override
        protected void onPostExecute(Object result) {
            mChangePasswordTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mChangePasswordTask = null;
            super.onCancelled();
        }
    }

    //后台返回数据发送短信验证
    private class SendSmsCodeTask extends BaseHttpTask {
        private String mTelephone;
        private SMSType mType;

        public SendSmsCodeTask(String telephone, SMSType type) {
            super(ChangePasswordActivity.this);
            this.mTelephone = telephone;
            this.mType = type;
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
            Toast.makeText(ChangePasswordActivity.this, R.string.error_send_sms_code_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onError(String message, Response response) {
            // On failure the base handling runs first, then the countdown stops and the send
            // button is enabled again so a new code can be requested at once.
            super.onError(message, response);
            cancelSendSmsCodeCountDownTime();
            enableSendSmsCodeView();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field lets onSendVerificationCodeClick see no task in flight next time.
            mSendSmsCodeTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mSendSmsCodeTask = null;
            super.onCancelled();
        }
    }

    //后台返回数据验证验证码有效性
    public class ConfirmSmsCodeTask extends BaseHttpTask {

        private String smsCode;

        ConfirmSmsCodeTask(String confirmSmsCode) {
            super(ChangePasswordActivity.this);
            this.smsCode = confirmSmsCode;
            setProgressText(R.string.wait_confirm);
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().confirmSms(smsCode);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // The code is stored only after the server accepts it, and then the form switches to
            // the password step.
            mSmsCode = smsCode;
            nextStep();
        }

        @Override
        protected void onPostExecute(Object result) {
            mConfirmSmsCodeTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mConfirmSmsCodeTask = null;
            super.onCancelled();
        }
    }

    //修改支付密码，传给后台新的支付密码
    public class SetUpPayPasswordTask extends BaseHttpTask {
        private String mTelephone;
        private String mPassword;
        private String mConfirmPassword;

        SetUpPayPasswordTask(String telephone, String smsCode, String password, String confirmPassword) {
            super(ChangePasswordActivity.this);
            this.mTelephone = telephone;
            this.mPassword = password;
            this.mConfirmPassword = confirmPassword;
            setProgressText(R.string.wait_set_up);
        }

        @Override
        protected Response doInBackground(Object[] params) {
            // The code sent is read from the activity's mSmsCode field when the request runs, the
            // value ConfirmSmsCodeTask stored.
            return TrtApp.api().setPaymentPassword(mTelephone, mSmsCode, mPassword, mConfirmPassword);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // A short toast confirms the change and the screen closes, returning to whatever
            // started it.
            DialogUtil.showShortToast(mContext, R.string.change_password_success);
            ChangePasswordActivity.this.finish();
        }

        @Override
        protected void onPostExecute(Object result) {
            mSetUpPayPasswordTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mSetUpPayPasswordTask = null;
            super.onCancelled();
        }
    }

    @Override
    protected void onDestroy() {
        // Any task still running is cancelled with interruption allowed, and the countdown is
        // stopped, before the superclass teardown runs.
        if (mCheckPayPasswordTask != null) {
            mCheckPayPasswordTask.cancel(true);
        }
        if (mChangePasswordTask != null) {
            mChangePasswordTask.cancel(true);
        }
        if(mConfirmSmsCodeTask != null){
            mConfirmSmsCodeTask.cancel(true);
        }
        if(mSetUpPayPasswordTask != null){
            mSetUpPayPasswordTask.cancel(true);
        }
        if(mSendSmsCodeTask != null){
            mSendSmsCodeTask.cancel(true);
        }
        cancelSendSmsCodeCountDownTime();
        super.onDestroy();
    }
}
