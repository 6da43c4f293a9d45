/*
 * Stand-in for the game platform SDK's page of social friends; the game reads none of it.
 */
package com.games.sdk.vo;

public class FBPageInfo {
}
