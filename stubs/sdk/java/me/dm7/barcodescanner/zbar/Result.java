/*
 * Stand-in for the scan result of me.dm7.barcodescanner:zbar (see ZBarScannerView): the decoded
 * contents of one barcode.
 */
package me.dm7.barcodescanner.zbar;

public class Result {
    private String mContents;

    public void setContents(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
