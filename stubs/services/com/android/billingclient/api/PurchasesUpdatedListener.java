/*
 * Stand-in for Google Play Billing: told how a launched purchase ended (purchases null unless OK).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
