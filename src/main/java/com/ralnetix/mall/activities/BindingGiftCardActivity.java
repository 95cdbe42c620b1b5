/*
 * Collects a gift card code typed as four pieces, joins them, and binds the card in two server
 * steps. Tapping the button runs attemptBind, which checks that no field is empty and then starts
 * CheckPayPasswordTask to ask whether the user has a pay password. If one exists, that task starts
 * ActiveVoucherTask with the joined code; otherwise it opens the SMS confirmation screen with the
 * code and closes this one. The two task fields act as in-flight guards: each task clears its
 * field when it ends or is cancelled, and onDestroy cancels whichever is still set.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定礼品卡
 */
public class BindingGiftCardActivity extends BaseAppCompatActivity {

    /**
     * Its click handler is the only way a bind attempt starts.
     */
    private Button mButtonBinding;

    /**
     * Characters per field; reaching it moves focus to the next field, and only the fourth field
     * is trimmed to it here.
     */
    private static final int PASSWORD_LENGTH = 4;

    // 四个编辑密码输入框
    private EditText mPasswordView, mPasswordViewOne, mPasswordViewTwo, mPasswordViewThree, mPasswordViewFour;

    /**
     * Non-null while the pay password check runs, so a second tap in attemptBind returns without
     * sending another request.
     */
    private CheckPayPasswordTask mCheckPayPasswordTask = null;
    /**
     * Non-null while activation runs; CheckPayPasswordTask checks it so only one activation
     * request is started.
     */
    private ActiveVoucherTask mActiveVoucherTask = null;

    /**
     * Joined code, set in attemptBind before the check task starts and read by that task's
     * onSuccess. For example, "1234", "5678", "9012" and "3456" become "1234567890123456".
     */
    private String mCardPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_gift_card);
        // initView must come first because initListener attaches watchers to the fields that
        // initView assigns.
        initView();
        initListener();
    }

    private void initView() {
        initActionbar();
        mPasswordView = (EditText) findViewById(R.id.edit_text_password);
        mPasswordViewOne = (EditText) findViewById(R.id.edit_text_password_one);
        mPasswordViewTwo = (EditText) findViewById(R.id.edit_text_password_two);
        mPasswordViewThree = (EditText) findViewById(R.id.edit_text_password_three);
        mPasswordViewFour = (EditText) findViewById(R.id.edit_text_password_four);
        mButtonBinding = (Button) findViewById(R.id.button_bind_card_now);
        mButtonBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptBind();
            }
        });
    }

    private void initListener() {
        mPasswordViewOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only at exactly four characters, so backspacing from five to four also
                // moves focus on.
                if (s.length() == PASSWORD_LENGTH) {
                    mPasswordViewTwo.requestFocus();
                }
            }
        });
        mPasswordViewTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PASSWORD_LENGTH) {
                    mPasswordViewThree.requestFocus();
                }

            }
        });
        mPasswordViewThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PASSWORD_LENGTH) {
                    mPasswordViewFour.requestFocus();
                }
            }
        });

        mPasswordViewFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                // Setting the text calls this watcher again, but the trimmed text has length four,
                // so the second pass does nothing. Pasting "123456" leaves "1234".
                if (password.length() > PASSWORD_LENGTH) {
                    password = password.substring(0, PASSWORD_LENGTH);
                    mPasswordViewFour.setText(password);
                    Editable etable = mPasswordViewFour.getText();
                    Selection.setSelection(etable, password.length());//光标的位置
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button closes the screen, as the custom back image does.
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionbar() {
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        // The custom title view is added after setSupportActionBar and fills the whole toolbar.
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
     * Checks that all four password fields are filled in, then starts the
     * pay password check. Empty fields get an error and nothing is sent.
     */
    public void attemptBind() {
        // A check already in flight means this tap is ignored.
        if (mCheckPayPasswordTask != null) {
            return;
        }

        // Reset errors.
        mPasswordViewOne.setError(null);
        mPasswordViewTwo.setError(null);
        mPasswordViewThree.setError(null);
        mPasswordViewFour.setError(null);

        // Only emptiness is checked below, so a field with fewer than four characters still passes
        // and the joined code can be shorter than sixteen characters.
        String passwordOne = mPasswordViewOne.getText().toString();
        String passwordTwo = mPasswordViewTwo.getText().toString();
        String passwordThree = mPasswordViewThree.getText().toString();
        String passwordFour = mPasswordViewFour.getText().toString();
        boolean cancel = false;
        // The checks run in order and each empty field overwrites this, so focus lands on the last
        // empty field. If fields two and four are empty, both show the error and field four gets
        // focus.
        View focusView = null;
        // Check for a valid password.
        if (TextUtils.isEmpty(passwordOne)) {
            mPasswordViewOne.setError(getString(R.string.error_field_required));
            focusView = mPasswordViewOne;
            cancel = true;
        }
        if (TextUtils.isEmpty(passwordTwo)) {
            mPasswordViewTwo.setError(getString(R.string.error_field_required));
            focusView = mPasswordViewTwo;
            cancel = true;
        }
        if (TextUtils.isEmpty(passwordThree)) {
            mPasswordViewThree.setError(getString(R.string.error_field_required));
            focusView = mPasswordViewThree;
            cancel = true;
        }
        if (TextUtils.isEmpty(passwordFour)) {
            mPasswordViewFour.setError(getString(R.string.error_field_required));
            focusView = mPasswordViewFour;
            cancel = true;
        }

        if (cancel) {
            // focusView is never null here, because cancel is only set alongside it.
            focusView.requestFocus();
        } else {
            mCardPassword = passwordOne + passwordTwo + passwordThree + passwordFour;
            mCheckPayPasswordTask = new CheckPayPasswordTask();
            // The field is assigned before execute, so the guard at the top of this method holds
            // from this point on.
            mCheckPayPasswordTask.execute((Void) null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses the same page name in onResume and onPause so each start is paired
        // with an end.
        MobclickAgent.onPageStart("BindingGiftCardActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BindingGiftCardActivity");
        MobclickAgent.onPause(this);
    }

    // 启动激活礼品卡任务，开始跟服务器交流
    private class ActiveVoucherTask extends BaseHttpTask {
        /**
         * The joined card code sent to the server.
         */
        private String mCode;

        public ActiveVoucherTask(String code) {
            super(BindingGiftCardActivity.this);
            mCode = code;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            // Runs off the main thread and returns the raw response that BaseHttpTask hands to
            // onSuccess.
            return TrtApp.api().activeVoucher(mCode);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // The toast and finish happen only when the response reports success; otherwise the
            // screen stays open with the fields as they were.
            if (isResponseSuccess(root)) {
                Toast.makeText(BindingGiftCardActivity.this, ViewUtils.getText(R.string.toast_binding_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPostExecute(final Object o) {
            // Clearing the guard before calling super lets a later check start a new activation.
            mActiveVoucherTask = null;
            super.onPostExecute(o);
        }

        @Override
        protected void onCancelled() {
            mActiveVoucherTask = null;
            super.onCancelled();
        }
    }

    // 绑定礼品卡检查用户是否存在支付密码的任务
    public class CheckPayPasswordTask extends BaseHttpTask {
        CheckPayPasswordTask() {
            super(BindingGiftCardActivity.this);
            // The progress text is set here, so the wait message shown is the binding one.
            setProgressText(R.string.wait_binding);
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().isPayPasswordExist();
        }

        @Override
        protected void onSuccess(JsonObject root) {
            // A missing key counts as false, which sends the user to the SMS confirmation screen.
            boolean isPayPasswordExit = JsonUtils.getBoolean(root, "pay_password_exist", false);
            if (isPayPasswordExit) {
                // 发送绑定礼品卡激活请求
                if (mActiveVoucherTask == null) {
                    mActiveVoucherTask = new ActiveVoucherTask(mCardPassword);
                    mActiveVoucherTask.execute();
                }
            } else {
                // 跳转至支付密码验证界面
                Intent setUpIntent = new Intent(BindingGiftCardActivity.this, PaymentPasswordConfirmSmsCodeActivity.class);
                // The next screen gets the code under "card_password", and finish means Back does
                // not return here.
                setUpIntent.putExtra("card_password", mCardPassword);
                startActivity(setUpIntent);
                finish();
            }
        }

        @Override
        protected void onPostExecute(final Object o) {
            // Clearing the guard lets attemptBind start a new check after this one ends.
            mCheckPayPasswordTask = null;
            super.onPostExecute(o);
        }

        @Override
        protected void onCancelled() {
            // Cleared on cancel as well, so a cancelled check does not block later attempts.
            mCheckPayPasswordTask = null;
            super.onCancelled();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any request still running when the screen is destroyed. Each task's onCancelled
        // then clears its own field.
        if (mCheckPayPasswordTask != null) {
            mCheckPayPasswordTask.cancel(true);
        }
        if (mActiveVoucherTask != null) {
            mActiveVoucherTask.cancel(true);
        }
        super.onDestroy();
    }
}
