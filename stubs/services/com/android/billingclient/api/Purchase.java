/*
 * Stand-in for Google Play Billing: a purchase that went through, with its token and product ids.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase
{
    private final String sku;
    private final String token;

    Purchase(String sku, String token)
    {
        this.sku = sku;
        this.token = token;
    }

    /** The purchase token. */
    public String getPurchaseToken()
    {
        return token;
    }

    /** The product ids bought. */
    public ArrayList<String> getSkus()
    {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }
}
