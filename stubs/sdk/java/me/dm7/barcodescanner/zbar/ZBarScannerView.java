/*
 * Stand-in for the camera scanner view of me.dm7.barcodescanner:zbar. The real view shows the
 * camera preview and decodes barcodes with a native library; neither a camera nor that library
 * is to be had under Robolectric. This one is a plain dark View with the members ScannerActivity
 * calls. It never decodes anything by itself: a test hands a result to the ResultHandler
 * (the activity) directly.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ZBarScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }
}
