/*
 * Reads a title and an address from the intent and loads the address into a WebView with
 * JavaScript turned on. The action bar title is set only when a title is given. The up arrow
 * closes the screen, and analytics hears of each resume and pause.
 */
package com.ralnetix.mall.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnetix.mall.R;
import com.ralnetix.mall.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the page at the "url" extra, titled with the "actionbar_title" extra when one is given.
 */
public class WebViewActivity extends BaseAppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String title = getIntent().getStringExtra("actionbar_title");
        String url = getIntent().getStringExtra("url");

        // The arrow shown here is handled in onOptionsItemSelected by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (StringUtils.isNotEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // With no url the WebView stays blank, since this class loads nothing else.
        if (StringUtils.isNotEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
}
