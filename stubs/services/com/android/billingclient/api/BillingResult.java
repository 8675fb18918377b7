/*
 * Stand-in for Google Play Billing: the answer of a billing call, with its response code
 * (BillingClient.BillingResponseCode).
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
    public int getResponseCode()
    {
        return responseCode;
    }
}
