/*
 * Shows the splash layout for two seconds, then opens the startup guide if CachePrefsUtils says it
 * should be shown, or the home screen otherwise, and finishes itself. When TrtApp reports no
 * session, a GetAndSaveSessionTask starts alongside the delay, and navigation does not wait for it
 * to finish. Umeng analytics is configured in the same onCreate.
 */
package com.ralnetix.mall.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralnetix.mall.R;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.tasks.GetAndSaveSessionTask;
import com.ralnetix.mall.utils.CachePrefsUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * {@link SplashActivity}是应用启动时要显示的界面。在开屏界面中，首先会检测是否已有会话，
 * 没有则获取并保存会话；延迟后进入引导页或首页。
 */
public class SplashActivity extends BaseAppCompatActivity {
	/**
	 * In milliseconds, so postDelayed waits 2 * 1000 = 2000 ms.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 2 * 1000;// 延迟2秒

	private Context mContext = this;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		if(!TrtApp.isSession()) {
			new GetAndSaveSessionTask(this){
				@Override
				protected void onPostExecute(Object session) {
					super.onPostExecute(session);
				}
			}.execute();

		}

		mHandler.postDelayed(new Runnable() {

			public void run() {
				if(CachePrefsUtils.isShowStartupGuide()) {
					Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
					startActivity(intent);

				} else {
					Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
					startActivity(intent);
				}

				// Finishing takes the splash off the back stack, so Back from the next screen does
				// not return here.
				SplashActivity.this.finish();
			}

		}, SPLASH_DISPLAY_LENGTH);

		/** 友盟统计：关闭默认的页面时长统计、关闭调试模式、更新在线参数并启用日志加密 */
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(false);

		MobclickAgent.updateOnlineConfig(mContext);
		AnalyticsConfig.enableEncrypt(true);
	}

	@Override
	protected void onDestroy() {
		// A splash left during the delay opens no next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
