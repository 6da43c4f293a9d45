/*
 * Stand-in for the game platform SDK's constants: the languages the game hands to it.
 */
package com.games.sdk;

public class SdkPlatformConstant {

    public enum Language { EN, JA, ZH, ZH_TW, TH, FR, PT, AR, VI, KO, DE, NL, RU, IT, PL, TR, EL, SV }
}
