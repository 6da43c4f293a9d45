/*
 * Hosts an Egret native game view in a full-screen activity that keeps the screen on, and links
 * the game's script side to native logging, SDK tracking, notifications and a splash overlay.
 * onCreate configures the engine and registers script callbacks. It then initializes the engine
 * with the game address from MyPatchDownload, sets the engine's root layout as content, starts the
 * SDK and the notification service, and lays a splash image over the game. Lifecycle callbacks
 * forward to the engine's pause and resume and to the SDK wrapper's tracking calls. The tracking
 * calls are skipped when onCreate returned early and left the wrapper null.
 */
package com.garvetia.mfnmstw;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {

    private EgretNativeAndroid mNativeAndroid;

    private MySdkPlatformImpl mSdkPlatform;
    static boolean s_IsStoreVersion = false;

    private final String TAG = "MainActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created before the GL check, so the field is set even when onCreate returns early;
        // onPause and onResume use it without a null check.
        mNativeAndroid = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 the activity stays open with no content view, no SDK wrapper and
        // no splash.
        if (!mNativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        hideBottomMenuUI();
        mNativeAndroid.config.showFPS = false;
        mNativeAndroid.config.fpsLogTime = 30;
        mNativeAndroid.config.disableNativeRender = true;
        mNativeAndroid.config.clearCache = false;
        mNativeAndroid.config.loadingTimeout = 0;

        // Points the engine at the same cache subfolder that MyPatchDownload wipes and unpacks the
        // downloaded game into.
        mNativeAndroid.config.preloadPath =  getCacheDir() + "/isekai/";

        // Registered before initialize, so the handlers are in place from the engine's start.
        setExternalInterfacesForEgret();

        if (!mNativeAndroid.initialize(MyPatchDownload.GAME_URL)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The engine's root layout becomes the content view, and the splash image is later stacked
        // above it.
        setContentView(mNativeAndroid.getRootFrameLayout());

        // The SDK starts only after the engine has initialized, so any early return above leaves
        // mSdkPlatform null.
        SdkPlatform.init(this, false, SdkPlatformConstant.Language.ZH_TW);
        mSdkPlatform = new MySdkPlatformImpl(mNativeAndroid, this);

        // 初始化通知系統
        MyNotificationUtils.beginNotification(this);

        // Added last so it sits on top of the game view until stopGameSplash fades it.
        playGameSplash();
    }

    /**
     * Only logs, so a back press that reaches here does not finish the activity.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
    }

    /**
     * Below API 15 nothing changes. API 15 to 18 hide only the navigation bar. API 19 and up also
     * hide the status bar and use sticky immersive mode, where bars swiped into view hide again on
     * their own.
     */
    public void hideBottomMenuUI(){
        //隐藏底部虚拟按键
        //沉浸式状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSdkPlatform != null) mSdkPlatform.trackOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mSdkPlatform != null) mSdkPlatform.trackOnRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNativeAndroid.pause();

        if (mSdkPlatform != null) mSdkPlatform.trackOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNativeAndroid.resume();

        if (mSdkPlatform != null) mSdkPlatform.trackOnResume();

        // Reapplied on each resume so the bars are hidden again after the activity returns to the
        // front.
        hideBottomMenuUI();
    }

    @Override
    protected void onStop() {
        if (mSdkPlatform != null) mSdkPlatform.trackOnStop();

        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is forwarded to the game script as androidKeyDown with keycode_back and consumed by
        // returning true, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mNativeAndroid.callExternalInterface("androidKeyDown", "keycode_back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each of the three handlers logs the incoming message with its own label and echoes that text
     * back to the script through sendToJS.
     */
    private void setExternalInterfacesForEgret() {
        mNativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String msg = "Egret Native onError: " + message;
                Log.d(TAG, msg);
                mNativeAndroid.callExternalInterface("sendToJS", msg);
            }
        });

        mNativeAndroid.setExternalInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String msg = "Egret Native egretGameStarted: " + message;
                Log.d(TAG, msg);
                mNativeAndroid.callExternalInterface("sendToJS", msg);
            }
        });

        mNativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                String msg = "Egret Native sendToNative: " + message;
                Log.d(TAG, msg);
                mNativeAndroid.callExternalInterface("sendToJS", msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mSdkPlatform != null) mSdkPlatform.trackOnDestroy();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private ImageView mSplashImage;
    private ActionBar.LayoutParams mSplashParams;
    /**
     * Fills the frame with the splash drawable, scaled down to fit inside it with its aspect ratio
     * kept.
     */
    public void playGameSplash() {
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
       
        mSplashImage = new ImageView(this);

        Drawable img = this.getResources().getDrawable(R.drawable.splash);
        mSplashImage.setImageDrawable(img);
        mSplashImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // addContentView stacks the image over the engine layout rather than replacing it.
        this.addContentView(mSplashImage, params);
    }
    /**
     * Needs playGameSplash to have run first, since it uses mSplashImage. The image fades from
     * full to zero alpha over 500 ms, fill-after keeps it invisible, and the end callback then
     * removes it from layout.
     */
    public void stopGameSplash() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mSplashImage.setVisibility(View.GONE);
            }
 
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
 
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mSplashImage.startAnimation(animation);
    }
}
