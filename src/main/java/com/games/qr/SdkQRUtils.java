/*
 * Maps the scan result codes to Chinese user messages; any other code returns an empty string.
 */
package com.games.qr;

public class SdkQRUtils {

	static final int QR_SUCCESS = -1;
	static final int QR_FAIL_CAMERA = 0;
	static final int QR_CANCEL_USER = 1;
	
	static String getLocalErrorMessage(int error) {
		String msg = "";
		switch (error) {
		case QR_SUCCESS:
			msg = "扫码成功。";
			break;
		case QR_FAIL_CAMERA:
			msg = "摄像机打开失败。";
			break;
		case QR_CANCEL_USER:
			msg = "用户取消操作。";
			break;
		default:
			break;
		}

		return msg;
	}
}
