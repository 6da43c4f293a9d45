/*
 * Stand-in for the game platform SDK's currency codes: the one the game pays in.
 */
package com.games.sdk;

public enum CurrencyCode { JPY }
