/*
 * Stand-in for the WeChat callback screen of the Umeng social SDK (a sign-in service, not to be
 * had here): a plain Activity that closes at once, as there is no WeChat to answer.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
