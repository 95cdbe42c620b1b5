/*
 * Uses a ZBarScannerView as its whole content. The camera runs only between onResume and onPause,
 * and this activity registers itself as the result handler on each resume. The first decoded
 * result ends the screen.
 */
package com.ralnetix.mall.activities;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * 扫一扫: scans a code with the camera and returns its contents to the caller as "scan_contents"
 * with RESULT_OK.
 */
public class ScannerActivity extends BaseAppCompatActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        // Started here and stopped in onPause, so the camera is held only while this screen is in
        // front.
        mScannerView.startCamera();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
        MobclickAgent.onPause(this);
    }

    @Override
    public void handleResult(Result rawResult) {
        // Only the decoded text is returned. Backing out instead leaves the default
        // RESULT_CANCELED with no data intent.
        Intent data = new Intent();
        data.putExtra("scan_contents", rawResult.getContents());
        setResult(RESULT_OK, data);
        finish();
    }
}
