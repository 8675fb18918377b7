/*
 * Stand-in for Google Play Billing: the billing client. Every answer comes later on the main
 * looper. The products and prices come from billing-catalogue.properties (stubs/services). Nothing
 * is paid here: a launched purchase ends USER_CANCELED, unless a test has called
 * setNextPurchaseApproved(true), which lets the next one go through and then resets.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class BillingClient
{
    public @interface BillingResponseCode
    {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType
    {
        String INAPP = "inapp";
    }

    private static boolean nextPurchaseApproved;
    private static int purchaseCount;
    private final PurchasesUpdatedListener purchasesListener;
    /** Tokens of the purchases not consumed yet. */
    private final Set<String> owned = new HashSet<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener)
    {
        this.purchasesListener = purchasesListener;
    }

    /** Test hook: whether the next launched purchase goes through (once) instead of cancelled. */
    public static void setNextPurchaseApproved(boolean approved)
    {
        nextPurchaseApproved = approved;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            // Play Billing's build() throws when no listener was set or pending purchases were not
            // enabled; this one accepts both.
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable answer)
    {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public boolean isReady()
    {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener)
    {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, while the
        // Play service can fail setup or drop the connection later.
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection()
    {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        Properties catalogue = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.properties")) {
            catalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // No catalogue: no products.
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = catalogue.getProperty(sku + ".price");
            if (price != null) {
                found.add(new SkuDetails(sku, price, catalogue.getProperty(sku + ".title", sku)));
            }
        }
        boolean connected = ready;
        post(() -> listener.onSkuDetailsResponse(new BillingResult(connected
                ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                connected ? found : null));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        boolean approved = nextPurchaseApproved;
        nextPurchaseApproved = false;
        String sku = params.skuDetails.getSku();
        post(() -> {
            if (approved) {
                Purchase purchase = new Purchase(sku, "token-" + sku + "-" + ++purchaseCount);
                owned.add(purchase.getPurchaseToken());
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            } else {
                purchasesListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        String token = params.getPurchaseToken();
        post(() -> listener.onConsumeResponse(new BillingResult(owned.remove(token)
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token));
    }
}
