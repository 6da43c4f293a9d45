/*
 * Small working replacement for the game platform SDK's Volley holder: the app context and two
 * real Volley request queues, one for string requests and one for JSON posts. SdkPlatform.init
 * starts them; before that both queues are null.
 */
package com.games.sdk.base.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class SdkVolley {

    private static Context sContext;
    private static RequestQueue sRequestQueue;
    private static RequestQueue sJsonRequestQueue;

    public static void init(Context context) {
        if (sRequestQueue != null) {
            sRequestQueue.stop();
            sJsonRequestQueue.stop();
        }
        sContext = context.getApplicationContext();
        sRequestQueue = Volley.newRequestQueue(sContext);
        sJsonRequestQueue = Volley.newRequestQueue(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public static RequestQueue getJsonRequestQueue() {
        return sJsonRequestQueue;
    }
}
