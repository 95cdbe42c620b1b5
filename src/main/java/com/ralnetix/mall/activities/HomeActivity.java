/*
 * Hosts the app's four bottom tabs in a FragmentTabHost. On launch it either shows a no-network
 * dialog or, when online, runs a user check (logged in) or a promotion check (logged out), then
 * checks for a software update. mCurrentTab remembers the last accepted tab, so the tab listener
 * can send a logged-out user to login and snap back when they pick the fourth tab. A promotion
 * reply can set a global flag and reveal a coupon overlay that leads to registration. Back must be
 * pressed twice within two seconds to finish.
 */
package com.ralnetix.mall.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.R;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.CustomDialog;
import com.ralnetix.mall.fragments.CartFragment;
import com.ralnetix.mall.fragments.CategoryFragment;
import com.ralnetix.mall.fragments.IndexFragment;
import com.ralnetix.mall.fragments.IndexHeadBannerItemFragment;
import com.ralnetix.mall.fragments.MineFragment;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;
import com.ralnetix.mall.model.Promotions;
import com.ralnetix.mall.tasks.BaseHttpTask;
import com.ralnetix.mall.tasks.CheckUserTask;
import com.ralnetix.mall.utils.Constants;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.NetworkUtils;
import com.ralnetix.mall.utils.UpdateManager;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseAppCompatActivity implements
        IndexHeadBannerItemFragment.OnUpdateBannerHeightListener {

    /**
     * Holds the activity itself, so anonymous listeners below can use it to build dialogs and
     * intents and to log analytics events.
     */
    private Context mContext = this;

    //tab标签
    private String[] TAB_TAGS = {"index", "category", "cart", "mine"};
    //tab 名称
    private int[] TAB_NAMES = {R.string.tab_index,
            R.string.tab_category,
            R.string.tab_shopping_cart,
            R.string.tab_my};

    //tab 图标
    private int[] TAB_ICONS = {R.drawable.ic_tab_home,
            R.drawable.ic_tab_classify,
            R.drawable.ic_tab_cart,
            R.drawable.ic_tab_mine};


    //tab 对应classes
    private Class<?>[] TAB_CLASSES = {IndexFragment.class, CategoryFragment.class,
            CartFragment.class, MineFragment.class};
    /**
     * Tabs are added in array order, so each tab's position indexes TAB_TAGS, TAB_NAMES, TAB_ICONS
     * and TAB_CLASSES alike. Those arrays must keep the same length and order, or initView and the
     * tab listener will index past their ends.
     */
    private FragmentTabHost mTabHost;

    //当前tab
    private int mCurrentTab = 0;//默认为主界面首页

    //退出程序标识
    private boolean mIsExit = false;

    //退出计时器
    private Timer mExitTimer = new Timer();

    //领取优惠券

    private FrameLayout mCouponFrameLayout;

    private ImageView mCloseImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Tabs and the coupon overlay are built before the network check, so the screen is usable
        // even when the offline dialog appears.
        init();


        // 检测网络状态
        if (!NetworkUtils.checkNetState()) {
            // The left button only dismisses the dialog. The right button also opens the system
            // settings screen so the user can enable a connection.
            OnCustomDialogClickListener listener = new OnCustomDialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog, View v) {
                    switch (v.getId()) {
                        case R.id.btn_dialog_left:
                            dialog.dismiss();
                            break;
                        case R.id.btn_dialog_right:
                            dialog.dismiss();
                            Intent gprsIntent = new Intent(Settings.ACTION_SETTINGS); //直接进入手机中的设置界面
                            mContext.startActivity(gprsIntent); //打开设置界面
                            break;
                        default:
                            break;
                    }
                }
            };

            CustomDialog customDialog = new CustomDialog(mContext, "", ViewUtils.getText(R.string.cancle),
                    ViewUtils.getText(R.string.setting_network), ViewUtils.getText(R.string.cannot_connect_the_network),
                    ViewUtils.getText(R.string.please_check_network), listener);
            customDialog.show();

        } else {

            //如果已登录
            if (TrtApp.isLogin()) {
               // Logged-in users skip the promotion check, so on this path the coupon overlay is
               // not shown to them.
               new CheckUserTask(this).execute();
            } else {

                //未登录则检测活动是否开启
                mCheckActiveTask = new CheckActiveTask();
                // The reference is kept so the task can clear it when it finishes or is cancelled.
                mCheckActiveTask.execute();
            }

            // 检查软件更新
            UpdateManager updateManager = new UpdateManager(mContext, true);
            // Update checking happens only on the online branch.
            updateManager.checkSoftwareUpdate();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired on every screen so analytics sessions open
        // and close with visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        initView();
        initData();
        initViewContent();
        initListener();
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab, and tab fragments are placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null); // 去掉tab的分割线

        for (int i = 0; i < TAB_TAGS.length; i++) {
            // No arguments bundle is passed, so each tab fragment is created from its class alone.
            mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i])
                    .setIndicator(getTabView(i)), TAB_CLASSES[i], null);
        }

        mCouponFrameLayout = (FrameLayout) findViewById(R.id.frame_layout_new_coupon);
        mCloseImageView = (ImageView) findViewById(R.id.image_view_coupon_close);

        // Tapping the overlay opens registration and hides it. The close icon below only hides it,
        // and nothing here records that it was dismissed.
        mCouponFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //去注册页面
                Intent intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
                mCouponFrameLayout.setVisibility(View.GONE);

            }
        });

        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCouponFrameLayout.setVisibility(View.GONE);
            }
        });

    }

    private View getTabView(int position) {
        // The tab item layout's root must be a TextView, or this cast fails.
        TextView tabNameView = (TextView) View.inflate(this, R.layout.layout_tab_item, null);
        tabNameView.setText(TAB_NAMES[position]);

        Drawable drawable = ViewUtils.getDrawable(TAB_ICONS[position]);

        // The icon goes in the top slot, so it sits above the tab label.
        tabNameView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return tabNameView;
    }

    private void initData() {
        // The caller may choose the starting tab with the "current_tab" extra. Without it, tab 0
        // (index) is shown.
        mCurrentTab = getIntent().getIntExtra("current_tab", 0);
    }

    private void initViewContent() {
        // This runs before initListener registers the change listener, so the starting tab is
        // neither logged to analytics nor checked for login.
        mTabHost.setCurrentTab(mCurrentTab);
    }

    private void initListener() {
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int tab = mTabHost.getCurrentTab();
                // Position 3 is the "mine" tab. Reverting fires this listener again with the old
                // tab, which takes the else branch. For example, from tab 0 a logged-out user taps
                // mine, login opens, tab 0 is reselected, and a home-tab analytics event is
                // recorded.
                if (tab == 3 && TrtApp.isNotLogin()) {
                    goToLogin();
                    mTabHost.setCurrentTab(mCurrentTab);
                } else {
                    mCurrentTab = tab;
                    // 底部Tab点击统计

                    Map<String, String> map_value = new HashMap<>();

                    // The event carries the tab's display name, plus the tab index as its numeric
                    // value.
                    map_value.put("home_bottom_title", ViewUtils.getText(TAB_NAMES[tab]));


                    MobclickAgent.onEventValue(mContext, "main_bottom_bar",
                            map_value, tab);

                }
            }
        });
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Public so other screens' code can switch tabs. Both of these methods go through the change
     * listener, so analytics still fire.
     */
    public void selectCategory() {
        mTabHost.setCurrentTab(1);
    }

    public void selectHome() {
        mTabHost.setCurrentTab(0);
    }

    /**
     * 活动页面展示
     *
     * @param promotions 活动实体
     */
    private void showPromotionsPage(Promotions promotions) {

        // Only an active value of 1 counts as running. Any other value clears the flag and leaves
        // the overlay as it was.
        if (promotions.getActive() == 1) {

            Constants.FLAG_PROMOTIONS_ACTIVE = true;

            //用户未领取该活动优惠券时显示悬浮领取按钮
            if (!TrtApp.isReceiveCoupon()) {
                // The overlay is shown only if the user has not already claimed the coupon.
                mCouponFrameLayout.setVisibility(View.VISIBLE);
            }
        } else {

            Constants.FLAG_PROMOTIONS_ACTIVE = false;
        }

    }

    /* 监听手机上的物理按键 */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back skips super, so the default handling never finishes the activity; onBackClick alone
        // decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void onBackClick() {
        if (!mIsExit) {
            // The first press arms the flag and a timer clears it after 2000 ms. For example,
            // presses at 0 s and 1.5 s finish the activity, but presses at 0 s and 2.5 s only show
            // the toast again.
            mIsExit = true;
            Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            //开启计时器
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mIsExit = false;
                }
            };

            // One Timer instance is reused for every reset task.
            mExitTimer.schedule(task, 2000);

        } else {
            finish();
        }
    }

    /**
     * Non-null only while the promotion check is pending. onPostExecute and onCancelled set it
     * back to null.
     */
    private CheckActiveTask mCheckActiveTask;

    /**
     * 检测微注册活动是否开启
     */
    private class CheckActiveTask extends BaseHttpTask {

        public CheckActiveTask() {
            super(HomeActivity.this);
            setProgressText(R.string.waiting);
        }

        @Override
        protected boolean showProgress() {
            return false;
        }

        @Override
        protected Response doInBackground(Object[] params) {
            // Fetches the promotion state for logged-out users. showProgress returns false, so the
            // check runs without a progress indicator.
            return TrtApp.api().checkActive();
        }

        @Override
        protected void onPostExecute(Object result) {
            mCheckActiveTask = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onSuccess(JsonObject root) {

            // The payload is parsed only after isResponseSuccess accepts the root. The TypeToken
            // yields the type Promotions, and "data" is read as one object.
            if (isResponseSuccess(root)) {

                JsonObject data = JsonUtils.getJSONObject(root, "data");

                //定义泛型
                Type listType = new TypeToken<Promotions>() {
                }.getType();

                Promotions promotions = TrtApp.json().deserialize(data, listType);

                // A null deserialization result leaves both the flag and the overlay untouched.
                if (promotions != null) {

                    showPromotionsPage(promotions);
                }
            }
        }

        @Override
        protected void onCancelled() {
            mCheckActiveTask = null;
            super.onCancelled();
        }
    }

    @Override
    public void onUpdateBannerHeight(int height) {
        // The fragment list can be null. Null entries fail the instanceof test, and each
        // IndexFragment found receives the new banner height.
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments != null){
            for (Fragment fragment : allFragments) {
                if (fragment instanceof IndexFragment) {
                    ((IndexFragment) fragment).updateBannerHeight(height);
                }
            }
        }
    }

}
