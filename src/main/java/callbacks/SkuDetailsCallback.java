/*
 * One call per product query, made after AdManager has already stored the response code as its
 * billing status.
 */
package callbacks;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Receives the products found by AdManager.querySkuDetails (the list is null on failure).
 */
public interface SkuDetailsCallback
{
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
