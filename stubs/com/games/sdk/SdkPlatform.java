/*
 * Stand-in for the game platform SDK (sign-in, billing, share, customer service, analytics), an
 * outside service that is not rebuilt here. Sign-in answers a guest user through reloadGame and
 * getUserInfo; purchase asks the game for its order through getExtendValue, then answers unpaid
 * through paymentCallback; every other call is recorded in calls and logged with its arguments.
 * init also starts the SDK's plumbing in com.games.sdk.base.util.
 */
package com.games.sdk;

import android.app.Activity;
import android.util.Log;

import com.games.sdk.base.util.ClientInfo;
import com.games.sdk.base.util.SdkAdapter;
import com.games.sdk.base.util.SdkVolley;
import com.games.sdk.vo.UserInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkPlatform {

    /** Each call as "name [arguments]", in order; the activity is left out. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static SdkPlatformInterface platformInterface;
    public static SdkPaymentInterface paymentInterface;

    private static void record(String name, Object... args) {
        String call = name + " " + Arrays.deepToString(args);
        Log.d("SdkPlatform", call);
        calls.add(call);
    }

    public static void init(Activity activity, boolean debug, SdkPlatformConstant.Language language) {
        record("init", debug, language);
        SdkVolley.init(activity);
        ClientInfo.init(activity);
    }

    public static void setSdkPlatformInterfaceImpl(SdkPlatformInterface impl) {
        platformInterface = impl;
    }

    public static void setSdkPaymentInterfaceImpl(SdkPaymentInterface impl) {
        paymentInterface = impl;
    }

    public static UserInfo getUserInfo() {
        return SdkAdapter.playerMe;
    }

    /** Signs in a new guest user and hands it to the game. */
    public static void login(Activity activity, int type) {
        record("login", type);
        UserInfo guest = new UserInfo();
        guest.uid = "guest-" + UUID.randomUUID();
        guest.token = UUID.randomUUID().toString();
        SdkAdapter.playerMe = guest;
        platformInterface.reloadGame(guest);
    }

    /** No billing service is here: the game's order is asked for, then answered unpaid. */
    public static void purchase(Activity activity, final String productId, double price, int count, CurrencyCode currency) {
        record("purchase", productId, price, count, currency);
        paymentInterface.getExtendValue(productId, String.valueOf(price), null, new SdkCallback() {
            @Override
            public void success(String order) {
                record("order", order);
                paymentInterface.paymentCallback(order, Activity.RESULT_CANCELED, "unpaid: no billing service");
            }
        });
    }

    public static void logEvent(String name, Map<String, Object> params, int channel) {
        record("logEvent", name, params, channel);
    }

    public static void setRoleInfo(RoleInfo info) {
        record("setRoleInfo", info);
    }

    public static void checkPermissions(Activity activity, int requestCode, String[] permissions, String[] notices,
                                        SdkPlatformConstant.Language language) {
        record("checkPermissions", requestCode, permissions, notices, language);
    }

    public static void setLanguage(Activity activity, SdkPlatformConstant.Language language) {
        record("setLanguage", language);
    }

    public static void contactCustomerService(Activity activity) {
        record("contactCustomerService");
    }

    public static void showPersonalCenter(Activity activity) {
        record("showPersonalCenter");
    }

    public static void switchUser(Activity activity) {
        record("switchUser");
    }

    public static void showMenu(Activity activity, int position, boolean show) {
        record("showMenu", position, show);
    }

    public static void share(Activity activity, String text, String imagePath, String link, String[] types) {
        record("share", text, imagePath, link, types);
    }

    public static void trackOnStart(Activity activity) {
        record("trackOnStart");
    }

    public static void trackOnRestart(Activity activity) {
        record("trackOnRestart");
    }

    public static void trackOnPause(Activity activity) {
        record("trackOnPause");
    }

    public static void trackOnResume(Activity activity) {
        record("trackOnResume");
    }

    public static void trackOnStop(Activity activity) {
        record("trackOnStop");
    }

    public static void trackOnDestroy(Activity activity) {
        record("trackOnDestroy");
    }

    public static void destroy(Activity activity) {
        record("destroy");
    }
}
