/*
 * Stand-in for Google Play Billing: the answer of a billing call. a() is the response code
 * (BillingClient.BillingResponseCode), under the name the game's code calls.
 */
package com.android.billingclient.api;

public final class BillingResult
{
    private final int responseCode;

    BillingResult(int responseCode)
    {
        this.responseCode = responseCode;
    }

    /** The response code. */
    public int a()
    {
        return responseCode;
    }
}
