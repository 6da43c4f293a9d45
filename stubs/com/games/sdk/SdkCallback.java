/*
 * Stand-in for the game platform SDK's callback through which the game hands a value back.
 */
package com.games.sdk;

public interface SdkCallback {

    void success(String result);
}
