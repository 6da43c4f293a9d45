/*
 * The scanner that the QR screen's test button opens: SdkQRScanActivity as it is.
 */
package com.games.qr;

public class TestScanActivity extends SdkQRScanActivity {
}
