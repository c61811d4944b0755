package com.evvolin.kiosoft2;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner screen, free to turn with the phone (the manifest sets its orientation).
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
