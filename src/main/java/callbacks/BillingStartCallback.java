/*
 * Reports the two outcomes of one billing connection attempt: a finished setup with its result, or
 * a connection that was lost afterwards.
 */
package callbacks;

import com.android.billingclient.api.BillingResult;

/**
 * Told how a billing connection started by AdManager.Connection.startBilling ended.
 */
public interface BillingStartCallback
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
