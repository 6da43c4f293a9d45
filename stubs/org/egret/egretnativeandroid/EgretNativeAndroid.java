/*
 * Stand-in for the Egret native runtime, the game engine and renderer that hosts the HTML5 game;
 * it is not rebuilt here and renders nothing. It keeps the native interfaces registered by name,
 * plays the game script's side (callNativeInterface calls a registered interface by name with a
 * message), and records and logs every callExternalInterface(name, message) in answers, so a run
 * can read what native code answered.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNative";

    /** The engine created last: the one whose game script is running. */
    public static EgretNativeAndroid current;

    public final Config config = new Config();
    /** Each callExternalInterface as "name message", in order. */
    public final List<String> answers = new CopyOnWriteArrayList<>();
    /** "paused", "resumed" or "exited" after those calls. */
    public String state = "created";
    public String gameUrl;
    /** Whether the device offers OpenGL ES 2.0; a run sets false to play a device without it. */
    public static boolean glEs2Supported = true;

    private final Map<String, INativePlayer.INativeInterface> interfaces = new ConcurrentHashMap<>();
    private final Context context;
    private FrameLayout rootFrameLayout;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    public boolean checkGlEsVersion() {
        return glEs2Supported;
    }

    public boolean initialize(String gameUrl) {
        this.gameUrl = gameUrl;
        rootFrameLayout = new FrameLayout(context);
        Log.d(TAG, "initialize " + gameUrl + ", preload in " + config.preloadPath);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void exitGame() {
        state = "exited";
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "native -> game: " + name + " " + message);
        answers.add(name + " " + message);
    }

    /** The game script's side: calls the native interface registered under name. */
    public void callNativeInterface(String name, String message) {
        Log.d(TAG, "game -> native: " + name + " " + message);
        interfaces.get(name).callback(message);
    }
}
