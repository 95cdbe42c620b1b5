/*
 * Shows the settings screen with a push switch, version information and rows that check for
 * updates, open the change-password, personal-info and about screens, or log out. The push switch
 * starts from the saved push status, and toggling it asks the push agent to enable or disable.
 * Only the agent's callbacks write the new status back to preferences and confirm it with a toast.
 * Logout runs as a BaseHttpTask kept in mLogoutTask, which is cleared when the task ends and
 * cancelled in onDestroy. A successful logout response clears account data and opens the login
 * screen.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.Constants;
import com.ralnetix.mall.utils.DialogUtil;
import com.ralnetix.mall.utils.UpdateManager;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

public class SettingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    // 消息推送
    private RelativeLayout mRelativeLayoutMessagePush;
    private RelativeLayout mRelativeLayoutClearCache;
    private RelativeLayout mRelativeLayoutNewVersionDetection;
    private RelativeLayout mRelativeLayoutChangePassword;
    private RelativeLayout mRelativeLayoutImprovePersionalInfo;
    private RelativeLayout mRelativeLayoutFeedback;
    private RelativeLayout mRelativeLayoutAboutUs;
    private RelativeLayout mRelativeLayoutLogout;
    private CheckBox mCheckBoxPush;
    private ImageView mImageViewNewVersion;
    private TextView mTextViewCurrentVersion;
    /**
     * Assigned on each logout tap and cleared when the task finishes or is cancelled; onDestroy
     * cancels it if it is still set.
     */
    private LogoutTask mLogoutTask;
    /**
     * The activity itself, kept so the anonymous listener and the push callbacks have a Context
     * for the push agent and for toasts.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        initActionbar();
        mRelativeLayoutMessagePush = (RelativeLayout) findViewById(R.id.relative_layout_setting_message_push);
        mRelativeLayoutClearCache = (RelativeLayout) findViewById(R.id.relative_layout_setting_clear_cache);
        mRelativeLayoutNewVersionDetection = (RelativeLayout) findViewById(R.id.relative_layout_setting_new_version_detection);
        mRelativeLayoutChangePassword = (RelativeLayout) findViewById(R.id.relative_layout_setting_change_password);
        mRelativeLayoutImprovePersionalInfo = (RelativeLayout) findViewById(R.id.relative_layout_setting_improve_personal_info);
        mRelativeLayoutFeedback = (RelativeLayout) findViewById(R.id.relative_layout_setting_feedback);
        mRelativeLayoutAboutUs = (RelativeLayout) findViewById(R.id.relative_layout_setting_about_us);
        mRelativeLayoutLogout = (RelativeLayout) findViewById(R.id.relative_layout_setting_logout);
        // All eight rows share this activity as their click listener and are told apart by view id
        // in onClick.
        mRelativeLayoutMessagePush.setOnClickListener(this);
        mRelativeLayoutClearCache.setOnClickListener(this);
        mRelativeLayoutNewVersionDetection.setOnClickListener(this);
        mRelativeLayoutChangePassword.setOnClickListener(this);
        mRelativeLayoutImprovePersionalInfo.setOnClickListener(this);
        mRelativeLayoutFeedback.setOnClickListener(this);
        mRelativeLayoutAboutUs.setOnClickListener(this);
        mRelativeLayoutLogout.setOnClickListener(this);

        mCheckBoxPush = (CheckBox) findViewById(R.id.checkbox_setting_push_switch);
        mImageViewNewVersion = (ImageView) findViewById(R.id.image_view_setting_new_version_tip);
        mTextViewCurrentVersion = (TextView) findViewById(R.id.text_view_setting_current_version);
        // The saved status is applied before the listener is attached, so restoring the switch
        // position does not call enable or disable.
        boolean checkFlag = AccountPrefsUtils.getPushStatus();
        mCheckBoxPush.setChecked(checkFlag);
        mCheckBoxPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // enable and disable only request the change; the stored status and toast are
                // updated later in the matching callback.
                final PushAgent mPushAgent = PushAgent.getInstance(mContext);
                if (isChecked) {
                    mPushAgent.enable(mRegisterCallback);
                } else {
                    mPushAgent.disable(mUnregisterCallback);
                }
            }
        });

        // The flag is read only when the view is built, so the new-version tip does not change
        // while this screen stays open.
        if (Constants.FLAG_NEW_VERSION) {
            mImageViewNewVersion.setVisibility(View.VISIBLE);
        } else {
            mImageViewNewVersion.setVisibility(View.GONE);
        }
        // The label is the localized prefix text followed directly by the app's version name, with
        // no separator added.
        mTextViewCurrentVersion.setText(ViewUtils.getText(R.string.current_version_setting) + TrtApp.getVersionName());
    }

    private void initActionbar() {
        View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);
        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        title.setText(ViewUtils.getText(R.string.settings));
        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_layout_setting_new_version_detection:
                // A fresh UpdateManager is built on each tap, and the false flag is passed to it
                // unchanged.
                UpdateManager updateManager = new UpdateManager(this, false);
                updateManager.checkSoftwareUpdate();
                break;
            case R.id.relative_layout_setting_change_password:
                Intent changeIntent = new Intent(this, ChangePasswordActivity.class);
                // Only the change-password launch carries an extra, "origin" set to "setting"; the
                // other screens are started with a bare intent.
                changeIntent.putExtra("origin", "setting");
                startActivity(changeIntent);
                break;
            case R.id.relative_layout_setting_improve_personal_info:
                Intent improveIntent = new Intent(this, ImprovePersonalInfoActivity.class);
                startActivity(improveIntent);
                break;
            case R.id.relative_layout_setting_about_us:
                Intent aboutIntent = new Intent(this, AboutUsActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.relative_layout_setting_logout:
                // A new task is created on each tap; the field keeps the latest one so the
                // callbacks can clear it and onDestroy can cancel it.
                mLogoutTask = new LogoutTask();
                mLogoutTask.execute();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_settings item is consumed without any action; every other item, including
        // home, goes to the default handler.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fixed page name must match the one used in onPause so the page start and end pair
        // up.
        MobclickAgent.onPageStart("SettingActivity"); //统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingActivity"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Invoked by the push agent when registration completes; only at that point is the enabled
     * status saved and confirmed to the user.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registrationId) {
            AccountPrefsUtils.savePushStatus(true);
            DialogUtil.showShortToast(mContext, "已开启push服务");
        }
    };

    /**
     * Invoked by the push agent when unregistration completes; only at that point is the disabled
     * status saved and confirmed.
     */
    public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
        @Override
        public void onUnregistered(String registrationId) {
            AccountPrefsUtils.savePushStatus(false);
            DialogUtil.showShortToast(mContext, "已关闭push服务");
        }
    };

    /**
     * Sends the logout request with the progress text set in the constructor, and acts on the
     * reply only when isResponseSuccess accepts it.
     */
    private class LogoutTask extends BaseHttpTask {
        public LogoutTask() {
            super(SettingActivity.this);
            setProgressText(R.string.waiting);
        }

        @Override
        protected boolean showProgress() {
            return true;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            return TrtApp.api().logout();
        }

        @Override
        protected void onPostExecute(final Object success) {
            // Cleared before delegating so onDestroy does not try to cancel a task that has
            // already finished.
            mLogoutTask = null;
            super.onPostExecute(success);
        }

        @Override
        protected void onSuccess(JsonObject root) {
            if (isResponseSuccess(root)) {
                // Local account data is cleared only after the server reply is accepted, so a
                // failed logout leaves the stored account in place.
                TrtApp.clearAccountData();
                Intent loginIntent = new Intent();
                loginIntent.setClass(SettingActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        }

        @Override
        protected void onCancelled() {
            mLogoutTask = null;
            super.onCancelled();
        }
    }

    /**
     * Cancels a pending logout with interrupt so it ends through onCancelled instead of opening
     * the login screen after destruction.
     */
    @Override
    public void onDestroy() {
        if (mLogoutTask != null) {
            mLogoutTask.cancel(true);
        }
        super.onDestroy();
    }
}
