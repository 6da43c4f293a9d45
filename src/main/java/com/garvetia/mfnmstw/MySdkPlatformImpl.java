/*
 * Connects an Egret native game runtime to a games SDK on Android. The constructor registers named
 * handlers on EgretNativeAndroid that JavaScript calls with a string payload; most reply through a
 * matching "...Callback" external interface, and those that open SDK screens post the work to the
 * UI thread. At the end of the constructor the object registers itself as the SDK's platform and
 * payment interface, so SDK results (reloadGame, paymentCallback, shareCallback, getExtendValue)
 * flow back to JavaScript through the same runtime. The topup handler and getExtendValue share
 * mCurrentOrder: topup stores the order before starting a purchase, and the SDK later reads it
 * back. The trackOn* methods forward activity lifecycle events to the SDK.
 */
package com.garvetia.mfnmstw;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.games.sdk.CurrencyCode;
import com.games.sdk.RoleInfo;
import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPaymentInterface;
import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.SdkPlatformConstant.Language;
import com.games.sdk.SdkPlatformInterface;
import com.games.sdk.vo.FBPageInfo;
import com.games.sdk.vo.UserInfo;
import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySdkPlatformImpl implements SdkPlatformInterface,
        SdkPaymentInterface {

    /**
     * Host activity. Supplies the Context, the UI thread for SDK screens and the target of SDK
     * calls; it is set once in the constructor.
     */
    private MainActivity mMainActivity;
    /**
     * Runtime that handlers use to send replies to JavaScript through callExternalInterface.
     */
    private EgretNativeAndroid mEgretNative;
    /**
     * Order string from the most recent topup payload, or null before any topup. Each topup
     * overwrites it, and getExtendValue hands it to the SDK.
     */
    private String mCurrentOrder;
    /**
     * Patch downloader created once per instance and shared by the downloadZip and deleteDir
     * handlers.
     */
    private final MyPatchDownload mPatchDownload;

    void trackOnStart() {
        SdkPlatform.trackOnStart(mMainActivity);
    }

    void trackOnRestart() {
        SdkPlatform.trackOnRestart(mMainActivity);
    }

    void trackOnPause() {
        SdkPlatform.trackOnPause(mMainActivity);
    }

    void trackOnResume() {
        SdkPlatform.trackOnResume(mMainActivity);
    }

    void trackOnStop() {
        SdkPlatform.trackOnStop(mMainActivity);
    }

    /**
     * Reports the destroy event first and then calls SdkPlatform.destroy, so the tracking call
     * runs while the SDK is still set up.
     */
    void trackOnDestroy() {
        SdkPlatform.trackOnDestroy(mMainActivity);

        SdkPlatform.destroy(mMainActivity);
    }

    /**
     * Logs a start-up event, creates the downloader, registers every JavaScript handler and then
     * installs this object as the SDK callback target. The activity parameter is final so the
     * anonymous handlers can capture it.
     */
    MySdkPlatformImpl(EgretNativeAndroid egretNative, final MainActivity activity) {
        mMainActivity = activity;
        SdkPlatform.logEvent("tga_start_up",null, 2);

        mPatchDownload = new MyPatchDownload();

        mEgretNative = egretNative;

        // The payload is a game id. The reply is a JSON array of file paths relative to that
        // game's resource folder, built by listAllDownloadFiles.
        egretNative.setExternalInterface("getAllCacheFiles", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                JSONArray fileList = listAllDownloadFiles(data);
                mEgretNative.callExternalInterface("getAllCacheFilesCallback", fileList.toString());
            }
        });

        mEgretNative.setExternalInterface("saveImage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                try {
                    long t1 = System.currentTimeMillis();
                    // Strips the PNG data-URL prefix if it is present; otherwise the whole payload
                    // is decoded. Base64 text that cannot be decoded throws
                    // IllegalArgumentException, which the catch below turns into a "failed" reply.
                    String dataStr = data.replace("data:image/png;base64,","");
                    byte[] imageBytes = Base64.decode(dataStr, Base64.DEFAULT);
                    long t2 = System.currentTimeMillis();
                    Log.i("js", String.format("trans imgage in  %d ms", t2-t1));

                    //file in cache
                    File cacheDir = mMainActivity.getApplicationContext().getCacheDir();
                    // Both outputs use fixed names in the app cache directory, so each save
                    // replaces the previous image. Any old files are deleted before the new ones
                    // are written.
                    File file = new File(cacheDir, "photoshare.png");
                    File compressFile = new File(cacheDir, "photoshare.jpeg");
                    Log.d("js", file.getAbsolutePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    if (compressFile.exists()) {
                        compressFile.delete();
                    }
                    // The decoded PNG bytes go to disk first because BitmapFactory.decodeFile
                    // reads from a path.
                    FileOutputStream fos = new FileOutputStream(file.getPath());
                    fos.write(imageBytes);
                    fos.close();

                    long t3 = System.currentTimeMillis();
                    Log.i("js", String.format("save image in  %d ms", t3-t2));

                    // Re-encodes the bitmap as JPEG at quality 70 into the second file. The
                    // try-with-resources closes the stream whether or not compress succeeds. The
                    // JPEG path is sent back to JavaScript; any exception sends "failed" instead.
                    Bitmap photoImage = BitmapFactory.decodeFile(file.getPath());
                    try (OutputStream jpegOut = new BufferedOutputStream(new FileOutputStream(compressFile.getPath()))) {
                        if (photoImage.compress(Bitmap.CompressFormat.JPEG, 70, jpegOut)){
                            jpegOut.flush();
                        }
                    }
                    Log.i("js", String.format("compress image in %d ms", System.currentTimeMillis()-t3));
                    mEgretNative.callExternalInterface("saveImageCallback", compressFile.getPath());
                } catch (Exception e) {
                    Log.e("PictureDemo", "Exception in photoCallback", e);
                    mEgretNative.callExternalInterface("saveImageCallback", "failed");
                }
            }
        });

        // Hands the payload, the runtime and the activity to the patch downloader. This handler
        // sends no reply itself.
        egretNative.setExternalInterface("downloadZip", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                mPatchDownload.preDownloadGame(mEgretNative, data, activity);
            }
        });
        // Replies "success" as soon as removeDownload returns, without checking what it removed.
        egretNative.setExternalInterface("deleteDir", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                mPatchDownload.removeDownload(activity);
                mEgretNative.callExternalInterface("deleteDirCallback", "success");
            }
        });


        // JavaScript calls this once the engine has started, and the native splash is removed at
        // that point.
        egretNative.setExternalInterface("afterEnginStart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                mMainActivity.stopGameSplash();

            }
        });

        egretNative.setExternalInterface("getPackageName", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                String packageName = mMainActivity.getPackageName();
                mEgretNative.callExternalInterface("getPackageNameCallback", packageName);
            }
        });

        // The reply name (getNetworkTypeCallback) differs from the handler name. The value is 0, 1
        // or 2 as computed by getNetType.
        egretNative.setExternalInterface("getNetType", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                int netType = getNetType(mMainActivity);
                mEgretNative.callExternalInterface("getNetworkTypeCallback", String.valueOf(netType));
            }
        });

        // Replies with a JSON object holding the device model, brand, OS release string, absolute
        // files directory and a NativeAPI value of 1.
        egretNative.setExternalInterface("getSystemInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                JsonObject result = new JsonObject();
                result.addProperty("MODEL", Build.MODEL);
                result.addProperty("BRAND", Build.BRAND);
                result.addProperty("RELEASE", Build.VERSION.RELEASE);
                result.addProperty("FilesDir", mMainActivity.getApplicationContext().getFilesDir().getAbsolutePath());
                result.addProperty("NativeAPI", 1);
                mEgretNative.callExternalInterface("getSystemInfoCallback", result.toString());

            }
        });

        // The payload is JSON whose "type" selects setUserInfo, mdata or adjust; any other type
        // does nothing. Missing required keys make getString throw JSONException, which is logged
        // and leaves the SDK untouched.
        egretNative.setExternalInterface("event", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    // serverID, serverName, userName and roleID are required. The userName value
                    // becomes the role name, and level and vipLevel default to 0 through optInt
                    // when absent.
                    if (type.equals("setUserInfo")) {
                        String serverID = jsonObject.getString("serverID");
                        String serverName = jsonObject.getString("serverName");
                        String roleName = jsonObject.getString("userName");
                        String roleID = jsonObject.getString("roleID");
                        int level = jsonObject.optInt("level");
                        int vipLevel = jsonObject.optInt("vipLevel");

                        RoleInfo info = new RoleInfo();
                        info.setServerId(serverID);
                        info.setServerName(serverName);
                        info.setRoleName(roleName);
                        info.setRoleId(roleID);
                        info.setLevel(level);
                        info.setVipLevel(vipLevel);

                        System.out.println(String.format("setRoleInfo=%s", roleName));

                        SdkPlatform.setRoleInfo(info);
                    } else if (type.equals("mdata")) {
                        String eventName = jsonObject.getString("value");
                        String eventParamsStr = jsonObject.getString("params");
                        JSONObject eventParams = new JSONObject(eventParamsStr);
                        Map<String, Object> params = new HashMap<String, Object>();
                        Iterator<String> keys = eventParams.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            params.put(key, eventParams.getString(key));
                        }
                        System.out.println(String.format("send mdata event: eventName=%s, params=%s", eventName, params.toString()));
                        SdkPlatform.logEvent(eventName, params, 2);
                    }else if (type.equals("adjust")) {
                        String eventName = jsonObject.getString("value");
                        System.out.println(String.format("send adjust event: eventName=%s", eventName));
                        SdkPlatform.logEvent(eventName, null, 1);
                    }
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                    Log.d("Event", e.getMessage());
                }
            }
        });
        // If the SDK already holds a user, replies at once with {uid, token}. Otherwise it starts
        // the SDK login on the UI thread and sends no reply here; reloadGame sends the same
        // loginCallback shape when the SDK calls it.
        egretNative.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                UserInfo userInfo = SdkPlatform.getUserInfo();
                if (userInfo == null) {
                    mMainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            SdkPlatform.login(activity, -1);
                        }
                    });
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("uid", userInfo.uid);
                        json.put("token", userInfo.token);
                        mEgretNative.callExternalInterface("loginCallback", json.toString());
                    } catch (JSONException e) {
                        Log.e("PLATFORM", e.getMessage());
                    }
                }
            }
        });
        egretNative.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        // The payload is JSON with "order" and "id". A parse error returns without purchasing and
        // without a reply. If "order" parses but "id" is missing, mCurrentOrder has already been
        // updated.
        egretNative.setExternalInterface("topup", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String id = "";
                try {
                    JSONObject jobj = new JSONObject(message);
                    mCurrentOrder = jobj.getString("order");
                    id = jobj.getString("id");
                } catch (JSONException e) {
                    Log.e("TOPUP", e.getMessage());
                    return;
                }

                // Copies the id into a final local so the Runnable can capture it. The
                // topupCallback reply comes from paymentCallback, not from this handler.
                final String iapId = id;
                mMainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkPlatform.purchase(mMainActivity, iapId, 1.0, 1, CurrencyCode.JPY);
                    }
                });
            }

        });
        // The payload is parsed as a URI and opened in a new task with ACTION_VIEW, so the system
        // picks the app that handles it.
        egretNative.setExternalInterface("openUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(message);
                intent.setData(content_url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mMainActivity.startActivity(intent);
            }
        });
        egretNative.setExternalInterface("openPlayStore", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(message));
                // Restricts the intent to the Play Store package, so only that app can receive it.
                intent.setPackage("com.android.vending");
                mMainActivity.startActivity(intent);
            }
        });
        egretNative.setExternalInterface("help", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                mMainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkPlatform.contactCustomerService(mMainActivity);
                    }
                });
            }
        });
        egretNative.setExternalInterface("closeGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Only the exact string "true" exits the runtime and finishes the activity; any
                // other payload is ignored.
                if (message.equals("true")) {
                    mEgretNative.exitGame();
                    mMainActivity.finish();
                }
            }
        });
        egretNative.setExternalInterface("getVersion", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Replies with the app's versionName, or an empty string if the package lookup
                // fails.
                String version = getVersionStr(mMainActivity.getApplicationContext());
                mEgretNative.callExternalInterface("getVersionCallback", version);
            }
        });
        egretNative.setExternalInterface("setLanguage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                mMainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkPlatformConstant.Language lang = convertLangToSdk(message);
                        SdkPlatform.setLanguage(mMainActivity, lang);
                    }
                });
            }
        });
        egretNative.setExternalInterface("bindAccount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Opens the SDK personal center on the UI thread; this handler sends no reply.
                mMainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkPlatform.showPersonalCenter(mMainActivity);
                    }
                });
            }
        });
        egretNative.setExternalInterface("switchAccount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                mMainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkPlatform.switchUser(mMainActivity);
                    }
                });
            }
        });

        egretNative.setExternalInterface("copy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Places the payload on the system clipboard as plain text under the fixed label
                // "Label".
                ClipboardManager cm = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", message);
                cm.setPrimaryClip(clipData);
            }
        });


        egretNative.setExternalInterface("share", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // The payload is JSON with optional text, imgPath and link and a required
                    // "types" array. optString with a null fallback yields null for an absent key,
                    // and a missing "types" throws JSONException, which skips the share.
                    JSONObject jsonObject = new JSONObject(message);
                    String text = jsonObject.optString("text", null);
                    String imgPath = jsonObject.optString("imgPath", null);
                    if (!TextUtils.isEmpty(imgPath)) {
                            try {
                                File src = new File(imgPath);
                                File cacheDir = mMainActivity.getApplicationContext().getCacheDir();
                                // Accepts an image only when its canonical path lies under the app
                                // cache directory. Otherwise imgPath becomes null and the share
                                // continues without an image. A path inside the cache that does
                                // not exist is passed on unchanged.
                                if (!isInsideDir(src, cacheDir)) {
                                    imgPath = null;
                                } else if (src.exists()) {
                                    String name = src.getName();
                                    // The copy keeps the source file name in a fixed subfolder of
                                    // external storage. The parent folders are created on demand
                                    // and an older copy is removed first.
                                    File dst = new File(Environment.getExternalStorageDirectory(), "/isekai/share/" + name);
                                    if (!dst.getParentFile().exists()) {
                                        dst.getParentFile().mkdirs();
                                    }
                                    if (dst.exists()) {
                                        dst.delete();
                                    }

                                    //复制图片数据
                                    int len = 0;
                                    // Copies the file in 1024-byte chunks until read returns -1 at
                                    // end of file.
                                    byte[] buf = new byte[1024]; // 缓冲区
                                    try (FileInputStream fis = new FileInputStream(src);
                                         FileOutputStream fos = new FileOutputStream(dst)) {
                                        while ((len = fis.read(buf)) != -1)
                                        {
                                            fos.write(buf, 0, len);
                                        }

                                        fis.close();
                                        fos.close();
                                    }

                                    // On a successful copy the SDK receives the external-storage
                                    // path. If the copy throws, it is logged and the original
                                    // cache path is kept.
                                    imgPath = dst.getAbsolutePath();
                                }
                            } catch (Exception e) {
                                Log.e("Share", e.getMessage());
                            }

                    }
                    String link= jsonObject.optString("link", null);

                    // Each entry is read with optString, so a non-string entry is converted to
                    // text.
                    JSONArray typeArray = jsonObject.getJSONArray("types");
                    String[] types = new String[typeArray.length()];
                    for (int i = 0; i < types.length; i++) {
                        types[i] = typeArray.optString(i);
                    }
                    SdkPlatform.share(mMainActivity, text, imgPath, link, types);
                } catch (JSONException e) {
                    Log.e("Share", e.getMessage());
                }
            }
        });
        egretNative.setExternalInterface("OGHelp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The payload must be an integer menu position. A non-numeric payload throws
                // NumberFormatException out of the callback before anything is posted.
                final int pos = Integer.parseInt(message);
                mMainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkPlatform.showMenu(mMainActivity, pos, true);
                    }
                });
            }
        });

        egretNative.setExternalInterface("addNotification", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The payload is passed unchanged to MyNotificationUtils, which defines its
                // format.
                MyNotificationUtils.pushNotification(mMainActivity, message);
            }
        });

        egretNative.setExternalInterface("removeNotification", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The payload is the integer id of the notification to remove.
                int id = Integer.parseInt(message);
                MyNotificationUtils.deleteNotification(mMainActivity, id);
            }
        });

        egretNative.setExternalInterface("getAllNotification", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Replies with whatever string MyNotificationUtils builds for the current
                // notifications.
                String result = MyNotificationUtils.listAllNotifications(mMainActivity);
                mEgretNative.callExternalInterface("getAllNotificationCallback", result);
            }
        });


        /**
         *  以下不用Android处理
         */
        egretNative.setExternalInterface("setGameVersion", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (MainActivity.s_IsStoreVersion) {
                    return;
                }

            }
        });
        egretNative.setExternalInterface("setGameServer", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (MainActivity.s_IsStoreVersion) {
                    return;
                }

            }
        });
        egretNative.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (!MainActivity.s_IsStoreVersion) {
                    return;
                }
                if (message != null) {
                    String str = "Native get onError message: " + message;

                }

            }
        });
        egretNative.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (!MainActivity.s_IsStoreVersion) {
                    return;
                }
            }
        });

        egretNative.setExternalInterface("logError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        egretNative.setExternalInterface("logException", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (!MainActivity.s_IsStoreVersion) {
                    return;
                }
            }
        });

        egretNative.setExternalInterface("hideBottomMenuUI", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("PLATFORM", "hideBottomMenuUI");
                // Delegates directly to the activity and sends no reply.
                activity.hideBottomMenuUI();
            }
        });


        // Registration comes after every handler is installed, so SDK callbacks arriving from here
        // on find a complete bridge.
        SdkPlatform.setSdkPlatformInterfaceImpl(this);
        SdkPlatform.setSdkPaymentInterfaceImpl(this);
    }

    @Override
    public void quitApplication(int i, String s) {

    }

    @Override
    public void connectCallback(String s, int i, String s1, UserInfo userInfo, String s2) {

    }

    /**
     * Builds the same {uid, token} JSON as the login handler's signed-in branch. It posts the SDK
     * menu (position 2) to the UI thread and then sends loginCallback right away, so JavaScript
     * may get the reply before the menu appears. userInfo must not be null, because toString is
     * called on it first.
     */
    @Override
    public void reloadGame(UserInfo userInfo) {
        Log.d("PLATFORM", userInfo.toString());
        JSONObject json = new JSONObject();
        try {
            json.put("uid", userInfo.uid);
            json.put("token", userInfo.token);

            mMainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    SdkPlatform.showMenu(mMainActivity, 2, true);
                }
            });
            mEgretNative.callExternalInterface("loginCallback", json.toString());
        } catch (JSONException e) {
            Log.e("PLATFORM", e.getMessage());
        }
    }

    @Override
    public void vkFriendsListCallback(int i, String s, String s1, String s2) {

    }

    @Override
    public void adCallback(int i, String s) {

    }

    @Override
    public void deviceTokenCallback(String s) {

    }

    /**
     * Only resultCode -1 is reported as "success"; every other code becomes "fail". The SDK order
     * id and status message are not passed on.
     */
    @Override
    public void paymentCallback(String sdkOrder, int resultCode, String statusMsg) {
        if (resultCode == -1) {
            mEgretNative.callExternalInterface("topupCallback", "success");
        } else {
            mEgretNative.callExternalInterface("topupCallback", "fail");
        }
    }

    @Override
    public void fbFriendsListCallback(int i, int i1, FBPageInfo fbPageInfo) {

    }

    @Override
    public void fbRequestCallback(int i, int i1, String s) {

    }

    @Override
    public void decideProductsVisibility(Map<String, Boolean> map, SdkCallback sdkCallback) {

    }

    /**
     * Returns the order stored by the last topup handler, or null if no topup has parsed yet.
     */
    @Override
    public void getExtendValue(String s, String s1, String extra, SdkCallback sdkCallback) {
        sdkCallback.success(mCurrentOrder);
    }

    /**
     * Maps resultCode -1 to "success", 4 to "cancel" and every other code to "failed".
     */
    @Override
    public void shareCallback(String s, int resultCode, String channel, String messageId) {
        if (resultCode == -1) {
            mEgretNative.callExternalInterface("shareCallback", "success");
        } else if (resultCode == 4) {
            mEgretNative.callExternalInterface("shareCallback", "cancel");
        } else {
            mEgretNative.callExternalInterface("shareCallback", "failed");
        }
    }

    private Language convertLanguage() {
        return convertLangToSdk("en");
    }

    /**
     * Maps the game's language codes to SDK values. The game uses "jp", "cn" and "tw" rather than
     * locale codes for Japanese and the two Chinese variants. Unknown codes fall back to EN, and a
     * null code throws NullPointerException because a string switch calls hashCode.
     */
    private static Language convertLangToSdk(String lang) {
        switch (lang) {
            case "en":
                return Language.EN;
            case "jp":
                return Language.JA;
            case "cn":
                return Language.ZH;
            case "tw":
                return Language.ZH_TW;
            case "th":
                return Language.TH;
            case "fr":
                return Language.FR;
            case "pt":
                return Language.PT;
            case "ar":
                return Language.AR;
            case "vi":
                return Language.VI;
            case "ko":
                return Language.KO;
            case "de":
                return Language.DE;
            case "nl":
                return Language.NL;
            case "ru":
                return Language.RU;
            case "it":
                return Language.IT;
            case "pl":
                return Language.PL;
            case "tr":
                return Language.TR;
            case "el":
                return Language.EL;
            case "sv":
                return Language.SV;
            default:
                return Language.EN;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparison. With dir /a/cache,
     * /a/cache/../files/x becomes /a/files/x and returns false. Adding the separator stops a
     * sibling such as /a/cache2/x from matching, and the directory itself also returns false. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File file, File dir) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads versionName from the package manager. It returns "" when the own package cannot be
     * found.
     */
    private String getVersionStr(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Walks the folder recursively and appends the path of each regular file, relative to
     * baseFolder, to fileList. A missing or unreadable folder adds nothing, and entries come in
     * listFiles order. Files whose path ends in "#header" are skipped.
     */
    public static void listAllFilesInDir(String folderName, String baseFolder, JSONArray fileList) {
        File directory = new File(folderName);
        if (!directory.exists()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // check if the file is a file
            if (file.isFile()) {
                String name = file.getName();
                String path = file.getAbsolutePath();
                if (path.endsWith("#header")) {
                    continue;
                }
                // replaceFirst treats baseFolder as a regular expression. With base
                // ".../games/7/resource/", the file ".../games/7/resource/img/a.png" becomes
                // "img/a.png".
                String relativeFileName = path.replaceFirst(baseFolder, "");
                try {
                    fileList.put(relativeFileName);
                } catch (Exception e) {

                }
            } else if (file.isDirectory()) {
                listAllFilesInDir(file.getAbsolutePath(), baseFolder, fileList);
            }
        }
    }

    /**
     * Lists the files under files/games/<gameId>/resource/ as paths relative to that folder. When
     * the activity is null, a fixed absolute path is used instead.
     */
    private JSONArray listAllDownloadFiles(String gameId) {
        JSONArray fileList = new JSONArray();
        if (mMainActivity == null) {
            Log.d("LOGCAT", "no mMainActivity");
            String folderName = "/data/data/com.example.game.android/files/games/" + gameId + "/resource/";
            listAllFilesInDir(folderName, folderName, fileList);
            return fileList;
        }
        String folderName = mMainActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/games/" + gameId + "/resource/";
        listAllFilesInDir(folderName, folderName, fileList);
        return fileList;
    }

    /**
     * Network type codes sent to JavaScript by the getNetType handler.
     */
    public static final int NET_TYPE_NO = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_MOBILE = 2;

    /**
     * Returns 0 when there is no active network or it is not available, 1 for Wi-Fi and 2 for any
     * other connected type.
     */
    public int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NET_TYPE_WIFI;
            }
            return NET_TYPE_MOBILE;
        }
        return NET_TYPE_NO;
    }

}
