/*
 * Stand-in for the game platform SDK's billing callbacks, which the game implements.
 */
package com.games.sdk;

import java.util.Map;

public interface SdkPaymentInterface {

    void paymentCallback(String sdkOrder, int resultCode, String statusMsg);

    void decideProductsVisibility(Map<String, Boolean> products, SdkCallback callback);

    void getExtendValue(String productId, String price, String extra, SdkCallback callback);
}
