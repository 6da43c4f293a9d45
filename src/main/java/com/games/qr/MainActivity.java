/*
 * Asks for the camera permission each time the screen starts and, once it is granted through
 * EasyPermissions, opens SdkQRScanActivity. The system's permission result is forwarded to
 * EasyPermissions, which then calls onPermissionsGranted or onPermissionsDenied and reruns the
 * annotated request method.
 */
package com.games.qr;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;

import com.games.qr.activity.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main Activity.
 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
	

	private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		BGAQRCodeUtil.setDebug(true);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.test_scan_qrcode) {
			startActivity(new Intent(this, TestScanActivity.class));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen asks again while the camera permission
		// is still missing.
		requestCodeQRCodePermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}


	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Only a camera grant for this request code launches the scanner.
		if(requestCode == REQUEST_CODE_QRCODE_PERMISSIONS && perms!= null){
			if(perms.contains(Manifest.permission.CAMERA)){
				Intent intent = new Intent(this,SdkQRScanActivity.class);
				startActivity(intent);
			}
			
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if(requestCode == REQUEST_CODE_QRCODE_PERMISSIONS && perms!= null){
			if(perms.contains(Manifest.permission.CAMERA)){
				Log.d("SDK_QR", "授权失败");
			}
			
		}
		
	}

	/**
	 * Does nothing when the permission is already held; the annotation makes EasyPermissions call
	 * it again after the grant.
	 */
	@AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
	private void requestCodeQRCodePermissions() {
		String[] perms = { Manifest.permission.CAMERA };
		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限", REQUEST_CODE_QRCODE_PERMISSIONS, perms);
		}
	}	
	
	
}
