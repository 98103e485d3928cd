package com.renbenix.plugin.substitute.scan;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.renbenix.plugin.substitute.view.ViewfinderView;

/**
 * A screen that scans with CaptureHandler and is told the decoded code.
 */
public interface ScanResultView {

    ViewfinderView getViewfinderView();

    void drawViewfinder();

    void handleDecode(Result result, Bitmap barcode);

    void onScanResult(int resultCode, Intent data);

    void goBack();
}
