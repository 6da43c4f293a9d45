/*
 * Previews the camera and decodes each preview frame for a QR code with ZXing. It ends with
 * SdkQRUtils' result codes and shows their message: QR_SUCCESS with the decoded text in the
 * "result" extra, QR_FAIL_CAMERA when the camera can't be opened, QR_CANCEL_USER when the user
 * backs out. The message also goes back in the "message" extra.
 */
package com.games.qr;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class SdkQRScanActivity extends Activity implements Camera.PreviewCallback {

	private final QRCodeReader mReader = new QRCodeReader();
	private SurfaceView mPreview;
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreview = new SurfaceView(this);
		setContentView(mPreview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// null when the device has no back-facing camera
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e("SDK_QR", "camera failed", e);
			finishWith(SdkQRUtils.QR_FAIL_CAMERA, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame is NV21: its first width * height bytes are the luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			finishWith(SdkQRUtils.QR_SUCCESS, mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		} catch (ReaderException e) {
			// no code in this frame: the next one is tried
		} finally {
			mReader.reset();
		}
	}

	@Override
	public void onBackPressed() {
		finishWith(SdkQRUtils.QR_CANCEL_USER, null);
	}

	private void finishWith(int resultCode, String text) {
		String message = SdkQRUtils.getLocalErrorMessage(resultCode);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		setResult(resultCode, new Intent().putExtra("result", text).putExtra("message", message));
		finish();
	}
}
