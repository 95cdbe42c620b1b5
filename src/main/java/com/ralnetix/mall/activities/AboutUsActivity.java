/*
 * Shows the about-us screen: a toolbar with a title and back arrow, a hotline text that asks for
 * confirmation before opening the dialer, and a logo that shows the version name after repeated
 * quick taps. Logo taps share an AtomicInteger counter with TimerTasks on mExitTimer, and each
 * task lowers the counter two seconds after its tap. The timer is cancelled in onDestroy.
 * Analytics page sessions are reported in onResume and onPause.
 */
package com.ralnetix.mall.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.components.CustomDialog;
import com.ralnetix.mall.listeners.OnCustomDialogClickListener;
import com.ralnetix.mall.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AboutUsActivity extends BaseAppCompatActivity {

    private Context mContext = this;
    private boolean mIsExit = false;
    /**
     * Number of logo taps made in the last two seconds. It is atomic because the timer thread
     * decrements it while the UI thread reads and increments it.
     */
    private final AtomicInteger mShowVersion = new AtomicInteger(); // 显示版本号
    /**
     * One background thread that runs every delayed decrement scheduled by onLogoClick.
     */
    private Timer mExitTimer = new Timer();
    TextView mTelTextView;
    ImageView mImageViewLogo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        init();
    }


    private void init() {
        initView();
    }

    private void initView() {
        initActionbar();

        mTelTextView = (TextView) findViewById(R.id.text_view_about_us_tel);
        // Tapping the hotline opens a confirm dialog, and the listener below decides what each
        // dialog button does.
        mTelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnCustomDialogClickListener listener = new OnCustomDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, View v) {
                        // The left button only closes the dialog. The right one closes it and
                        // hands the hotline number, read from resources, to the dialer as a tel:
                        // URI.
                        switch (v.getId()) {
                            case R.id.btn_dialog_left:
                                dialog.dismiss();
                                break;
                            case R.id.btn_dialog_right:
                                dialog.dismiss();
                                String str = "tel:" + ViewUtils.getText(R.string.hotline_tel);
                                // ACTION_DIAL opens the dialer on the number, which needs no
                                // permission; the call starts from there.
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse(str));
                                startActivity(intent);
                                break;
                        }
                    }
                };
                CustomDialog customDialog = new CustomDialog(mContext,
                        "",
                        ViewUtils.getText(R.string.cancle),
                        ViewUtils.getText(R.string.sure),
                        ViewUtils.getText(R.string.call),
                        "",
                        listener);
                customDialog.show();

            }
        });
        mImageViewLogo = (ImageView) findViewById(R.id.image_view_logo);
        mImageViewLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoClick();
            }
        });
    }

    /**
     * Example: taps at 0.0, 0.3, 0.6, 0.9 and 1.2 s raise the counter to 5. A sixth tap before 2.0
     * s, when the first decrement runs, finds 5 and shows the version instead of incrementing.
     * Slower taps never reach 5, because each decrement undoes a tap two seconds after it.
     */
    private void onLogoClick() {
        if (mShowVersion.get() != 5) {
            mShowVersion.incrementAndGet();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mShowVersion.decrementAndGet();
                }
            };
            mExitTimer.schedule(task, 2000);
        } else {
            Toast.makeText(this, TrtApp.getVersionName(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initActionbar() {
        // The custom bar is inflated without a parent and then added into the toolbar at full
        // size, so its own title and back arrow appear there.
        final View customActionbar = View.inflate(this, R.layout.layout_my_orders_actionbar, null);
        final Toolbar mToolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbarView);

        mToolbarView.addView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.
                MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        final TextView title = (TextView) customActionbar.findViewById(R.id.text_view_title);
        title.setTextColor(getResources().getColor(R.color.normal_title_color));
        title.setText(ViewUtils.getText(R.string.about_us));

        ImageView back = (ImageView) customActionbar.findViewById(R.id.image_view_back_my_order);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here with no action; other items go to the base class.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause to mark the start and end of this screen's analytics
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The timer's thread would otherwise outlive the screen.
        mExitTimer.cancel();
        super.onDestroy();
    }
}
