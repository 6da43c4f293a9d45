/*
 * Runs the game shell under Robolectric and reads two records. SdkPlatform.calls lists each SDK
 * call as a name followed by its bracketed arguments. The engine's answers list each message sent
 * back to the game script. Every test starts from a cleared call list and no signed-in player. It
 * then drives the activity through its lifecycle, key events, or the native interfaces that the
 * script calls. The call helper idles the main looper after each interface call, so answers posted
 * there are recorded before they are read.
 */
package com.garvetia.mfnmstw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.util.SdkAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import notification.MyNotificationService;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EgretNativeAndroid engine;

    @Before
    public void start() {
        SdkPlatform.calls.clear();
        SdkAdapter.playerMe = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The engine that this activity built is published in EgretNativeAndroid.current, so it is
        // read after setup.
        engine = EgretNativeAndroid.current;
    }

    /** The game script calls a native interface; its answer, if any, is the last one recorded. */
    private String call(String name, String message) {
        // Answers are counted before the call, so an interface that answers nothing returns null
        // instead of an older answer.
        int before = engine.answers.size();
        engine.callNativeInterface(name, message);
        shadowOf(Looper.getMainLooper()).idle();
        return engine.answers.size() > before ? engine.answers.get(engine.answers.size() - 1) : null;
    }

    private String lastSdkCall() {
        // Throws IndexOutOfBoundsException when no SDK call has been recorded.
        return SdkPlatform.calls.get(SdkPlatform.calls.size() - 1);
    }

    @Test
    public void startShowsEngineAndSplashAndStartsSdkAndNotifications() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Screen.dump(activity.getWindow().getDecorView());
        assertEquals(MyPatchDownload.GAME_URL, engine.gameUrl);
        assertEquals(engine.getRootFrameLayout(), content.getChildAt(0));
        assertTrue(content.getChildAt(1) instanceof ImageView);
        // The SDK is started first with language ZH_TW. Notification-policy permission is then
        // asked for with request code 1103 and a reason text.
        assertEquals("init [false, ZH_TW]", SdkPlatform.calls.get(0));
        assertTrue(SdkPlatform.calls.contains("checkPermissions [1103, [android.permission.ACCESS_NOTIFICATION_POLICY], "
                + "[通知權限用於每日遊戲活動的提醒], ZH_TW]"));
        // Startup also starts the notification service.
        ComponentName service = shadowOf(activity).getNextStartedService().getComponent();
        System.out.println("started service " + service.getClassName());
        assertEquals(new ComponentName(activity, MyNotificationService.class), service);
    }

    @Test
    public void lifecycleReachesSdkAndEngine() {
        // setup has already passed onStart and onResume to the SDK.
        assertTrue(SdkPlatform.calls.containsAll(List.of("trackOnStart []", "trackOnResume []")));
        controller.pause();
        assertEquals("paused", engine.state);
        controller.stop().restart().resume();
        assertEquals("resumed", engine.state);
        controller.pause().stop().destroy();
        // From the first pause onward, each lifecycle step is forwarded in order, and destroy ends
        // with a destroy call after trackOnDestroy.
        assertEquals(List.of("trackOnPause []", "trackOnStop []", "trackOnRestart []", "trackOnStart []",
                        "trackOnResume []", "trackOnPause []", "trackOnStop []", "trackOnDestroy []", "destroy []"),
                SdkPlatform.calls.subList(SdkPlatform.calls.indexOf("trackOnPause []"), SdkPlatform.calls.size()));
    }

    @Test
    public void withoutGlEs2ItWarnsAndLivesThroughItsLifecycle() {
        // glEs2Supported is static, so it is restored in finally, even if setup throws, before
        // later tests run.
        EgretNativeAndroid.glEs2Supported = false;
        try {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        } finally {
            EgretNativeAndroid.glEs2Supported = true;
        }
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyIsSentToGameAndDoesNotClose() {
        // onKeyDown consumes back and forwards it to the script as androidKeyDown. onBackPressed
        // then leaves the activity open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("androidKeyDown keycode_back", engine.answers.get(engine.answers.size() - 1));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void gameMessagesEchoAndSplashFadesAndMenuHides() {
        // Both messages are echoed to the script with the interface name and the received text.
        assertEquals("sendToJS Egret Native egretGameStarted: ok", call("@egretGameStarted", "ok"));
        assertEquals("sendToJS Egret Native sendToNative: hi", call("sendToNative", "hi"));
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        // afterEnginStart hides the splash, which is the content view's second child. Idling the
        // main looper for one second runs the delayed work, after which the splash is GONE.
        call("afterEnginStart", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, splash.getVisibility());
        // The flags are cleared first, so the ones checked come from hideBottomMenuUI alone.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        call("hideBottomMenuUI", "");
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void infoInterfacesAnswerOnTheirCallbacks() throws Exception {
        // Cache files live under filesDir/games/<id>/resource and are listed by paths relative to
        // it, with subdirectories joined by a slash. A name containing # is left out, so three
        // files give two entries. An unknown id gives an empty array.
        File resource = new File(activity.getFilesDir(), "games/g1/resource");
        new File(resource, "sub").mkdirs();
        new FileOutputStream(new File(resource, "a.png")).close();
        new FileOutputStream(new File(resource, "sub/b.json")).close();
        new FileOutputStream(new File(resource, "sub/b.json#header")).close();
        JSONArray files = new JSONArray(call("getAllCacheFiles", "g1").substring("getAllCacheFilesCallback ".length()));
        assertEquals(2, files.length());
        assertTrue(files.toString(), files.toString().contains("\"a.png\"") && files.toString().contains("\"sub\\/b.json\""));
        assertEquals("getAllCacheFilesCallback []", call("getAllCacheFiles", "none"));
        assertEquals("getPackageNameCallback com.garvetia.mfnmstw", call("getPackageName", ""));
        // Network type answers 2 on Robolectric's default network, 1 on Wi-Fi and 0 when there is
        // no active network.
        assertEquals("getNetworkTypeCallback 2", call("getNetType", ""));
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("getNetworkTypeCallback 1", call("getNetType", ""));
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("getNetworkTypeCallback 0", call("getNetType", ""));
        // System info is a JSON object holding the device model, the files directory and NativeAPI
        // 1.
        JSONObject info = new JSONObject(call("getSystemInfo", "").substring("getSystemInfoCallback ".length()));
        assertEquals(Build.MODEL, info.getString("MODEL"));
        assertEquals(activity.getFilesDir().getAbsolutePath(), info.getString("FilesDir"));
        assertEquals(1, info.getInt("NativeAPI"));
        assertEquals("getVersionCallback 1.0", call("getVersion", ""));
    }

    @Test
    public void saveImageWritesJpegOrFails() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is an 8 by 6 PNG sent as a base64 data URL. The answer is the path of the JPEG
        // written to the cache dir, the PNG is kept beside it, and the JPEG keeps the width of 8.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String answer = call("saveImage", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        File jpeg = new File(activity.getCacheDir(), "photoshare.jpeg");
        assertEquals("saveImageCallback " + jpeg.getPath(), answer);
        assertTrue(new File(activity.getCacheDir(), "photoshare.png").exists());
        assertEquals(8, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
        // A payload that doesn't decode to an image answers failed.
        assertEquals("saveImageCallback failed", call("saveImage", "data:image/png;base64,a=b"));
    }

    @Test
    public void eventsReachSdk() {
        // Event messages are lenient JSON with unquoted keys. setUserInfo maps serverID,
        // serverName, userName, roleID, level and vipLevel onto RoleInfo.
        call("event", "{type:setUserInfo, serverID:s1, serverName:Asia, userName:Ann, roleID:r9, level:12, vipLevel:3}");
        assertEquals("setRoleInfo [RoleInfo{serverId=s1, serverName=Asia, roleName=Ann, roleId=r9, level=12, vipLevel=3}]", lastSdkCall());
        // mdata logs the value with its params string parsed into a map and last argument 2.
        // adjust logs the value with null params and 1.
        call("event", "{type:mdata, value:levelup, params:'{\"lv\":5}'}");
        assertEquals("logEvent [levelup, {lv=5}, 2]", lastSdkCall());
        call("event", "{type:adjust, value:tutorial}");
        assertEquals("logEvent [tutorial, null, 1]", lastSdkCall());
        // Input that doesn't parse, and a setUserInfo without fields, reach no SDK call.
        int calls = SdkPlatform.calls.size();
        call("event", "not json");
        call("event", "{type:setUserInfo}");
        assertEquals(calls, SdkPlatform.calls.size());
    }

    @Test
    public void loginSignsInThenAnswersAtOnce() throws Exception {
        // The first login signs in through the SDK and opens menu 2. The answer is a user JSON
        // with a non-empty uid and token.
        JSONObject user = new JSONObject(call("login", "").substring("loginCallback ".length()));
        assertTrue(user.getString("uid").length() > 0 && user.getString("token").length() > 0);
        assertTrue(SdkPlatform.calls.containsAll(List.of("login [-1]", "showMenu [2, true]")));
        // Once signed in, login answers at once with the same user and makes no SDK call.
        int calls = SdkPlatform.calls.size();
        assertEquals("loginCallback " + user, call("login", ""));
        assertEquals(calls, SdkPlatform.calls.size());
    }

    @Test
    public void topupIsAnsweredUnpaid() {
        // topup answers fail straight away after passing the id, 1.0, 1 and JPY to purchase and
        // the order id to order. The payment callback for that order with code -1 later answers
        // success.
        assertEquals("topupCallback fail", call("topup", "{order:'o-77', id:'gem_100'}"));
        assertTrue(SdkPlatform.calls.containsAll(List.of("purchase [gem_100, 1.0, 1, JPY]", "order [o-77]")));
        SdkPlatform.paymentInterface.paymentCallback("o-77", -1, "paid");
        assertEquals("topupCallback success", engine.answers.get(engine.answers.size() - 1));
        int calls = SdkPlatform.calls.size();
        // Without an order field, topup calls nothing and answers nothing.
        assertEquals(null, call("topup", "{id:'gem_100'}"));
        assertEquals(calls, SdkPlatform.calls.size());
    }

    @Test
    public void accountAndLanguageCallsReachSdk() {
        // tw maps to ZH_TW, jp to JA, and any other code to EN.
        call("setLanguage", "tw");
        assertEquals("setLanguage [ZH_TW]", lastSdkCall());
        call("setLanguage", "jp");
        assertEquals("setLanguage [JA]", lastSdkCall());
        call("setLanguage", "xx");
        assertEquals("setLanguage [EN]", lastSdkCall());
        call("help", "");
        assertEquals("contactCustomerService []", lastSdkCall());
        call("bindAccount", "");
        assertEquals("showPersonalCenter []", lastSdkCall());
        call("switchAccount", "");
        assertEquals("switchUser []", lastSdkCall());
        // OGHelp's message is the menu number passed to showMenu.
        call("OGHelp", "3");
        assertEquals("showMenu [3, true]", lastSdkCall());
    }

    @Test
    public void shareCopiesCacheImageAndAnswersResult() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.jpeg");
        new FileOutputStream(image).write(new byte[]{1, 2, 3});
        // The image lives in the cache dir and is shared with a link and two platform types.
        call("share", new JSONObject().put("text", "t").put("imgPath", image.getPath()).put("link", "http://l")
                .put("types", new JSONArray().put("facebook").put("line")).toString());
        // The image is copied under external storage to isekai/share with its own file name, and
        // the copy's path goes to the SDK.
        File copy = new File(Environment.getExternalStorageDirectory(), "isekai/share/shot.jpeg");
        assertEquals("share [t, " + copy.getAbsolutePath() + ", http://l, [facebook, line]]", lastSdkCall());
        assertEquals(3, copy.length());
        // A path outside the cache dir is not copied and reaches the SDK as null; a missing link
        // is null too.
        call("share", "{text:t, imgPath:'/etc/passwd', types:[]}");
        assertEquals("share [t, null, null, []]", lastSdkCall());
        // Share result codes: -1 answers success, 4 answers cancel and 2 answers failed.
        SdkPlatform.platformInterface.shareCallback("", -1, "facebook", "m");
        SdkPlatform.platformInterface.shareCallback("", 4, "facebook", "m");
        SdkPlatform.platformInterface.shareCallback("", 2, "facebook", "m");
        assertEquals(List.of("shareCallback success", "shareCallback cancel", "shareCallback failed"),
                engine.answers.subList(engine.answers.size() - 3, engine.answers.size()));
    }

    @Test
    public void urlsOpenClipboardCopiesAndCloseGameExits() {
        // openUrl starts an ACTION_VIEW intent for the given URL.
        call("openUrl", "https://example.org/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
        call("openPlayStore", "market://details?id=com.garvetia.mfnmstw");
        // openPlayStore aims its intent at the store app's package.
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        call("copy", "code-123");
        assertEquals("code-123", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText());
        // closeGame false keeps the activity open. true puts the engine in the exited state and
        // finishes the activity.
        call("closeGame", "false");
        assertFalse(activity.isFinishing());
        call("closeGame", "true");
        assertEquals("exited", engine.state);
        assertTrue(activity.isFinishing());
    }
}
