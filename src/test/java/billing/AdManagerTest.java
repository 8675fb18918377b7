/*
 * Tests how AdManager passes billing events on to its listeners and which status it keeps. The
 * test runs through a connect, a declined and an approved purchase, two consumes and a destroy.
 * Billing answers arrive on the main looper, so each call is followed by answers().
 */
package billing;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.android.billingclient.api.BillingClient.setNextPurchaseApproved;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Every callback is recorded here with its listener's name, in order; token keeps the last
     * purchase token for consuming.
     */
    private final List<String> heard = new ArrayList<>();
    private String token;

    private AdManager.PurchaseListener listener(String name) {
        return new AdManager.PurchaseListener() {
            public void onBillingReady() {
                heard.add(name + " ready");
            }

            public void onPurchasesUpdated(List<Purchase> purchases) {
                token = purchases.get(0).getPurchaseToken();
                heard.add(name + " bought " + purchases.get(0).getSkus());
            }

            public void onConsumeFinished(String purchaseToken, int result) {
                heard.add(name + " consumed " + result);
            }
        };
    }

    /** The billing stand-in answers later on the main looper. */
    private static void answers() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersAreToldOnceAndTheStatusIsTheLastResponseCode() {
        AdManager billing = new AdManager(Robolectric.buildActivity(Activity.class).setup().get());
        billing.addPurchaseListener(listener("early"));
        // Before the connection answers, the status is SERVICE_DISCONNECTED.
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, billing.getBillingStatus());
        answers();
        // Billing is started again after the first answer, yet the early listener still hears
        // ready only once.
        billing.billingClient.startBilling(null);
        answers();
        AdManager.PurchaseListener shop = listener("late");
        // A listener added after billing is ready hears ready at once, without waiting for the
        // looper.
        billing.addPurchaseListener(shop);
        assertEquals("[early ready, late ready]", heard.toString());
        // Adding the same listener twice must not double its callbacks, as the expected list below
        // shows.
        billing.addPurchaseListener(shop); // as the shop does each time it shows
        heard.clear();

        List<SkuDetails> found = new ArrayList<>();
        billing.querySkuDetails("inapp", Collections.singletonList("sku5000"), (result, details) -> found.addAll(details));
        answers();
        billing.launchPurchase(found.get(0));
        answers();
        assertEquals(BillingResponseCode.USER_CANCELED, billing.getBillingStatus());
        setNextPurchaseApproved(true);
        billing.launchPurchase(found.get(0));
        answers();
        assertEquals(BillingResponseCode.OK, billing.getBillingStatus());
        // The first consume of the token reports 0 to both listeners; the second reports 8, and
        // the status then reads ITEM_NOT_OWNED.
        billing.consumePurchase(token);
        answers();
        billing.consumePurchase(token);
        answers();
        assertEquals(BillingResponseCode.ITEM_NOT_OWNED, billing.getBillingStatus());
        assertEquals("[early bought [sku5000], late bought [sku5000], early consumed 0, late consumed 0, "
                + "early consumed 8, late consumed 8]", heard.toString());

        // After destroy a purchase is refused at once, with no looper pass, and the status goes
        // back to SERVICE_DISCONNECTED.
        billing.destroy();
        billing.launchPurchase(found.get(0));
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, billing.getBillingStatus());
    }
}
