/*
 * Stand-in for Google Play Billing: the answer of a consume call.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
