/*
 * Stand-in for Google Play Billing: a product from the catalogue (billing-catalogue.properties),
 * with its price and product id.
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
    public String getPrice()
    {
        return price;
    }

    /** The product id. */
    public String getSku()
    {
        return sku;
    }

    public String getTitle()
    {
        return title;
    }
}
