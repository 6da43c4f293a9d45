/*
 * Stand-in for the game platform SDK's callbacks to the game, which the game implements.
 */
package com.games.sdk;

import com.games.sdk.vo.FBPageInfo;
import com.games.sdk.vo.UserInfo;

/**
 * The game implements these callbacks; SdkPlatform.login calls reloadGame with each new guest
 * user.
 */
public interface SdkPlatformInterface {

    void quitApplication(int code, String message);

    void connectCallback(String platform, int code, String message, UserInfo userInfo, String extra);

    void reloadGame(UserInfo userInfo);

    void vkFriendsListCallback(int code, String message, String friends, String extra);

    void adCallback(int code, String message);

    void deviceTokenCallback(String token);

    void fbFriendsListCallback(int code, int page, FBPageInfo pageInfo);

    void fbRequestCallback(int code, int type, String message);

    void shareCallback(String message, int resultCode, String channel, String messageId);
}
