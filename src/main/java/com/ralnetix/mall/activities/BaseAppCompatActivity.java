/*
 * Base activity that turns on the analytics SDK's capture of uncaught exceptions each time it
 * resumes, while pause only defers to the superclass.
 */
package com.ralnetix.mall.activities;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

public class BaseAppCompatActivity extends AppCompatActivity {

  @Override protected void onResume() {
    super.onResume();

   MobclickAgent.setCatchUncaughtExceptions(true);
  }

  @Override protected void onPause() {
    super.onPause();

  }
}
