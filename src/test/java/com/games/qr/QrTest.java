/*
 * Checks the QR flow under Robolectric. It covers MainActivity asking for the camera permission
 * with request code 1, its test button opening TestScanActivity, a granted permission opening
 * SdkQRScanActivity, and the scanner's three endings. Preview frames are fed through the shadow
 * camera's preview callback, so decoding runs in the real ZXing reader. BrokenCamera replaces
 * Camera.open only in the test that needs the camera to fail.
 */
package com.games.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Button;

import com.games.qr.activity.R;
import com.garvetia.mfnmstw.Screen;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrTest {

    /** A camera that can't be opened, as when another app holds it. */
    @Implements(Camera.class)
    public static class BrokenCamera {
        /**
         * Throwing from open sends the scanner's onResume into its catch, which ends the scanner
         * with QR_FAIL_CAMERA.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Builds MainActivity, checks the permission request it made, then clears the queue of started
     * activities. After that, each test sees only the activities started by its own actions.
     */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void startShowsButtonAndAsksForCamera() {
        MainActivity main = startMain();
        System.out.println("asked for " + Arrays.toString(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        Screen.dump(main.getWindow().getDecorView());
        Button button = main.findViewById(R.id.test_scan_qrcode);
        assertEquals("Scan QR code", button.getText().toString());
        button.performClick();
        assertEquals(TestScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantOpensScannerAndDenialIsLogged() {
        MainActivity main = startMain();
        // A denial starts no activity and only logs its message under the SDK_QR tag.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("SDK_QR").stream().anyMatch(log -> log.msg.equals("授权失败")));
        // The grant is set on the application as well, so the app's permission state agrees with
        // the result passed in.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SdkQRScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** An NV21 preview frame of the camera's preview size, white, with text drawn as a QR code when given. */
    private static void showFrame(SdkQRScanActivity scanner, String text) throws Exception {
        // The camera field is private, so it is read by reflection. It is set only in onResume,
        // which setup has already run.
        Field field = SdkQRScanActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luminance bytes plus half as many chroma bytes, hence 3/2.
        // Filling with 255 makes the luminance plane white; a 640 by 480 preview would give 460800
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // The 300 by 300 code goes at column 170 and row 90 of the luminance plane,
                    // black where a module is set. The preview must be at least 470 wide and 390
                    // high for the code to stay in that plane.
                    frame[(y + 90) * size.width + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
                }
            }
        }
        // invokePreviewCallback calls onPreviewFrame with this frame before it returns, so the
        // scanner's state can be checked straight after.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannerEndsWithDecodedTextOnlyWhenAFrameHoldsACode() throws Exception {
        TestScanActivity scanner = Robolectric.buildActivity(TestScanActivity.class).setup().get();
        // A blank frame makes the reader throw ReaderException, so the scanner keeps running.
        showFrame(scanner, null);
        assertFalse(scanner.isFinishing());
        showFrame(scanner, "otp:482913");
        assertTrue(scanner.isFinishing());
        assertEquals(SdkQRUtils.QR_SUCCESS, shadowOf(scanner).getResultCode());
        assertEquals("otp:482913", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        // A success also shows its message as a toast.
        assertEquals("扫码成功。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backingOutCancels() {
        SdkQRScanActivity scanner = Robolectric.buildActivity(SdkQRScanActivity.class).setup().get();
        // Back ends the scanner with QR_CANCEL_USER and sends the cancel message in the message
        // extra.
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        assertEquals(SdkQRUtils.QR_CANCEL_USER, shadowOf(scanner).getResultCode());
        assertEquals("用户取消操作。", shadowOf(scanner).getResultIntent().getStringExtra("message"));
    }

    @Test
    @Config(shadows = BrokenCamera.class)
    public void cameraThatFailsToOpenEndsWithCameraFailure() {
        SdkQRScanActivity scanner = Robolectric.buildActivity(SdkQRScanActivity.class).setup().get();
        assertTrue(scanner.isFinishing());
        assertEquals(SdkQRUtils.QR_FAIL_CAMERA, shadowOf(scanner).getResultCode());
        assertEquals("摄像机打开失败。", ShadowToast.getTextOfLatestToast());
    }
}
