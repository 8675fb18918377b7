/*
 * Stand-in for Google Play Billing: a product from the catalogue (billing-catalogue.properties).
 * b() is its price and c() its product id, under the names the game's code calls.
 */
package com.android.billingclient.api;

public class SkuDetails
{
    private final String sku;
    private final String price;
    private final String title;

    SkuDetails(String sku, String price, String title)
    {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    /** The formatted price. */
    public String b()
    {
        return price;
    }

    /** The product id. */
    public String c()
    {
        return sku;
    }

    public String getTitle()
    {
        return title;
    }
}
