/*
 * Small working replacement for the game platform SDK's adapter: the signed-in player, whose token
 * SdkHttpClient sends. The sign-in stand-in in SdkPlatform sets it.
 */
package com.games.sdk.base.util;

import com.games.sdk.vo.UserInfo;

public class SdkAdapter {

    public static UserInfo playerMe;
}
