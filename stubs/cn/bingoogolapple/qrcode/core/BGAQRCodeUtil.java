/*
 * Stand-in for the QR code library's util class: only the debug switch that the QR screen sets,
 * which changes nothing here.
 */
package cn.bingoogolapple.qrcode.core;

public class BGAQRCodeUtil {

    public static void setDebug(boolean debug) {
    }
}
