/*
 * Wraps a Play Billing client for one activity: the constructor builds the client with itself as
 * the purchases listener and starts connecting at once. The nested Connection reports each setup
 * result to the registered PurchaseListeners and to an optional BillingStartCallback. Product
 * queries, the purchase flow and consumption all go through the Connection's client, and every
 * result they return overwrites the shared billingStatus field. The ready flag records a
 * successful setup so that listeners added later still hear onBillingReady; a disconnect and
 * destroy both clear it. Purchases reach the listeners only on an OK response that carries a
 * non-null list.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import callbacks.BillingStartCallback;
import callbacks.SkuDetailsCallback;

/**
 * Drives Play billing for the shop: connects the billing client on creation, queries products,
 * launches purchases, consumes them and tells the registered PurchaseListeners. Every answer
 * arrives on the main thread.
 */
public class AdManager implements PurchasesUpdatedListener
{
    private static final String TAG = "AdManager";

    /**
     * Told when billing is connected, when purchases went through and when a consumption ended.
     */
    public interface PurchaseListener
    {
        void onBillingReady();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String purchaseToken, int result);
    }

    /**
     * The billing connection. startBilling (re)connects and reports the outcome.
     */
    public class Connection
    {
        /**
         * Package-private and final, so the outer class reads it directly for queries, purchases
         * and consumption, and it is never replaced after construction.
         */
        private final BillingClient client;

        Connection(BillingClient client)
        {
            this.client = client;
        }

        public void startBilling(final BillingStartCallback callback)
        {
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {
                    // Every setup result is recorded, OK or not, so getBillingStatus reflects a
                    // failed setup as well.
                    billingStatus = billingResult.getResponseCode();
                    // The !ready test means a second OK setup while still connected notifies no
                    // one; once a disconnect has cleared ready, the next OK setup notifies again.
                    if (billingStatus == BillingClient.BillingResponseCode.OK && !ready) {
                        ready = true;
                        // Iterates over a copy, so a listener may register another listener from
                        // inside its callback without a ConcurrentModificationException.
                        for (PurchaseListener listener : new ArrayList<>(listeners)) {
                            listener.onBillingReady();
                        }
                    }
                    // The callback is told after the listeners and may be null, as in the
                    // constructor's first attempt.
                    if (callback != null) {
                        callback.onBillingSetupFinished(billingResult);
                    }
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    // Only the flag is reset here: billingStatus keeps the last result, and
                    // nothing reconnects unless startBilling is called again.
                    ready = false;
                    if (callback != null) {
                        callback.onBillingServiceDisconnected();
                    }
                }
            });
        }
    }

    public final Connection billingClient;
    private final Activity activity;
    /**
     * Listeners are notified in the order they were registered.
     */
    private final List<PurchaseListener> listeners = new ArrayList<>();
    private boolean ready;
    /**
     * Starts at SERVICE_DISCONNECTED so getBillingStatus has a value before the first setup answer
     * arrives.
     */
    private int billingStatus = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    /**
     * Builds the billing client for the activity and starts connecting it.
     */
    public AdManager(Activity activity)
    {
        this.activity = activity;
        billingClient = new Connection(BillingClient.newBuilder(activity)
                .setListener(this).enablePendingPurchases().build());
        // The null callback means only the PurchaseListeners hear how this first attempt ends.
        billingClient.startBilling(null);
    }

    /**
     * Registers a listener once; if billing is already connected it is told so at once.
     */
    public void addPurchaseListener(PurchaseListener listener)
    {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Runs whether or not the listener was new, so a late registration still learns that
        // billing is up without waiting for another setup.
        if (ready) {
            listener.onBillingReady();
        }
    }

    /**
     * The response code of the last billing answer (-1 before the connection is set up).
     */
    public int getBillingStatus()
    {
        return billingStatus;
    }

    /**
     * Queries the given product ids of one type; the response code is stored before the callback
     * runs, so getBillingStatus already matches inside it. The callback must not be null.
     */
    public void querySkuDetails(String skuType, List<String> skus, final SkuDetailsCallback callback)
    {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.client.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            billingStatus = billingResult.getResponseCode();
            callback.onSkuDetailsResponse(billingResult, skuDetailsList);
        });
    }

    /**
     * Opens the purchase flow for a product; does nothing until its details have been queried.
     */
    public void launchPurchase(SkuDetails skuDetails)
    {
        if (skuDetails == null) {
            Log.w(TAG, "No product details yet, purchase not launched.");
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Only the launch result is stored here; the outcome of the purchase itself arrives later
        // in onPurchasesUpdated.
        billingStatus = billingClient.client.launchBillingFlow(activity, params).getResponseCode();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        billingStatus = billingResult.getResponseCode();
        // A cancelled or failed purchase, or an OK answer without a list, is only logged, and the
        // listeners hear nothing.
        if (billingStatus == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (PurchaseListener listener : new ArrayList<>(listeners)) {
                listener.onPurchasesUpdated(purchases);
            }
        } else {
            Log.d(TAG, "Purchase not completed, response code " + billingStatus);
        }
    }

    /**
     * Consumes one purchase by token; every listener gets the token and the result code whether
     * the consumption succeeded or not, so each listener has to check the code itself.
     */
    public void consumePurchase(String purchaseToken)
    {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.client.consumeAsync(params, (billingResult, token) -> {
            billingStatus = billingResult.getResponseCode();
            for (PurchaseListener listener : new ArrayList<>(listeners)) {
                listener.onConsumeFinished(token, billingResult.getResponseCode());
            }
        });
    }

    /**
     * Closes the billing connection and forgets the listeners.
     */
    public void destroy()
    {
        // Clearing the listeners and the ready flag means a later successful setup would notify no
        // one until listeners register again.
        billingClient.client.endConnection();
        listeners.clear();
        ready = false;
    }
}
