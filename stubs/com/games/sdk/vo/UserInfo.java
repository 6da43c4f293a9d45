/*
 * Stand-in for the game platform SDK's signed-in user.
 */
package com.games.sdk.vo;

public class UserInfo {

    public String uid;
    public String token;
}
