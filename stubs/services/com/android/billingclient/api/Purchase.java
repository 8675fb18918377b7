/*
 * Stand-in for Google Play Billing: a purchase that went through. c() is its token and e() its
 * product ids, under the names the game's code calls.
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
    public String c()
    {
        return token;
    }

    /** The product ids bought. */
    public ArrayList<String> e()
    {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }
}
