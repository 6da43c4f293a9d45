/*
 * Stand-in for the QR code library's util class: only the debug switch that the QR screen sets.
 */
package cn.bingoogolapple.qrcode.core;

public class BGAQRCodeUtil {

    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
