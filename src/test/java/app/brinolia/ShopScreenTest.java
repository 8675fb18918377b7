/*
 * Robolectric tests of the shop screen, reached from the home menu's update button. start seeds
 * the star, life and joker totals and boots the game. The tests then touch the life and joker
 * pictures, which spend stars and write new totals straight to preferences, or the star packs,
 * which go through AdManager and the BillingClient. That client declines each purchase unless
 * setNextPurchaseApproved(true) comes first, and it answers on the main looper, so the tests run
 * frames after each tap. SpinnerScreenTest reuses these helpers.
 */
package app.brinolia;


import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import host.FramePump;

import static app.brinolia.HomeScreenTest.field;
import static app.brinolia.HomeScreenTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {

    /** Stars, lives, jokers; today's gift already claimed, so its dialog stays hidden. */
    static FramePump start(int stars, int lives, int jokers) {
        // The values are committed before FramePump.start, so the game finds them when it starts.
        prefs().edit().putInt("scoretotal", stars).putInt("lifetotal", lives).putInt("jollytotal", jokers)
                .putLong("dategift", System.currentTimeMillis()).commit();
        return FramePump.start();
    }

    /** Lives, stars, jokers. */
    static String stored() {
        // The order here, lives then stars then jokers, differs from start's arguments: start(700,
        // 2, 1) reads back as "2 700 1".
        return prefs().getInt("lifetotal", 0) + " " + prefs().getInt("scoretotal", 0) + " " + prefs().getInt("jollytotal", 0);
    }

    static <T extends Actor> T actor(Screen screen, String name) throws Exception {
        // Names are looked up under the screen's private stage; a name not found gives null.
        return ((Stage) field(screen, "stage")).getRoot().findActor(name);
    }

    static String text(Object label) {
        return ((Label) label).getText().toString();
    }

    /** Buttons slide in for 2 s; the game's clock is the looper's. */
    static void settle(FramePump pump) {
        // 2100 ms is just over the 2 s slide, so buttons rest in their final places.
        pump.pass(2100);
    }

    /** The home menu's update button opens the shop. */
    static ShopScreen openShop(FramePump pump) throws Exception {
        // Up to 300 frames lets the splash screen give way to the home menu.
        HomeScreen home = pump.until(HomeScreen.class, 300);
        settle(pump);
        pump.tap(actor(home, "buttonUpdate"));
        return pump.until(ShopScreen.class, 3);
    }

    /** A touch on the left of a picture, clear of the count drawn over its middle. */
    static void touchLeft(FramePump pump, Actor actor) {
        // One fifth of the width and half the height, turned into screen pixels.
        Vector2 at = actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 5, actor.getHeight() / 2)));
        pump.tap(at.x, at.y);
    }

    @Test
    public void shopSellsLivesAndJokersForStarsAndExitsToTheMenu() throws Exception {
        FramePump pump = start(700, 2, 1);
        ShopScreen shop = openShop(pump);
        assertEquals("700", text(actor(shop, "counterStar")));
        assertEquals("2", text(field(shop, "heartCounter")));
        assertEquals("1", text(field(shop, "jollyCounter")));

        Actor heart = actor(shop, "labelHeart");
        Vector2 onHeart = heart.getStage().stageToScreenCoordinates(heart.localToStageCoordinates(new Vector2(heart.getWidth() / 5, heart.getHeight() / 2)));
        // The press starts near the top of the screen and only moves onto the heart, so the totals
        // stay unchanged.
        pump.drag(onHeart.x, 20, onHeart.x, onHeart.y); // a finger sliding onto the heart buys nothing
        assertEquals("2 700 1", stored());
        // A life costs 200 stars: 700 becomes 500 and lives go from 2 to 3. A joker then costs
        // 400, so 500 becomes 100.
        touchLeft(pump, heart);
        assertEquals("3 500 1", stored());
        touchLeft(pump, actor(shop, "labelJolly"));
        assertEquals("3 100 2", stored());
        // The on-screen counters catch up on later frames, while the preferences changed at the
        // tap itself.
        pump.frames(5);
        assertEquals("100", text(actor(shop, "counterStar")));
        assertEquals("2", text(field(shop, "jollyCounter")));

        // With 100 stars left both purchases fail, show the message and leave every total as it
        // was.
        touchLeft(pump, actor(shop, "labelHeart"));
        touchLeft(pump, actor(shop, "labelJolly"));
        Label message = (Label) field(shop, "messageLabel");
        assertTrue(message.isVisible());
        assertEquals("Insufficient stars", text(message));
        assertEquals("3 100 2", stored());

        settle(pump);
        pump.tap(actor(shop, "buttonExit"));
        pump.until(HomeScreen.class, 3);
    }

    @Test
    public void starPacksShowCataloguePricesAndCreditOnlyPaidPurchases() throws Exception {
        FramePump pump = start(300, 5, 0);
        // noads starts true so the test can see a paid purchase clear it.
        prefs().edit().putBoolean("noads", true).commit();
        ShopScreen shop = openShop(pump);
        pump.frames(2); // billing answers come on the main looper
        assertEquals("$0.99", text(field(shop, "price5000Label")));
        assertEquals("$2.99", text(field(shop, "price20000Label")));
        assertEquals("$5.99", text(field(shop, "price50000Label")));

        // Without approval the purchase ends as USER_CANCELED and changes neither stars nor noads.
        pump.tap(actor(shop, "label5000"));
        pump.frames(2);
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, status(pump));
        assertEquals(300, prefs().getInt("scoretotal", 0));
        assertTrue(prefs().getBoolean("noads", false));

        BillingClient.setNextPurchaseApproved(true);
        pump.tap(actor(shop, "label20000"));
        pump.frames(2);
        // The approved 20000 pack adds to the 300 held, giving 20300, and clears noads; the log
        // line shows the purchase was consumed.
        assertEquals(20300, prefs().getInt("scoretotal", 0));
        assertFalse(prefs().getBoolean("noads", true));
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream()
                .anyMatch(log -> log.msg.equals("Consumption successful. Provisioning.")));
    }

    static int status(FramePump pump) {
        // The status AdManager kept from its last billing answer.
        return pump.activity.game.adManager.getBillingStatus();
    }

    @Test
    public void withNoProductsToSellThePricesStayUnavailable() throws Exception {
        // The catalogue file is emptied in place for this test; the finally block writes its bytes
        // back, since later tests read the same file.
        Path catalogue = Paths.get(BillingClient.class.getResource("/billing-catalogue.properties").toURI());
        byte[] products = Files.readAllBytes(catalogue);
        Files.write(catalogue, new byte[0]);
        try {
            FramePump pump = start(300, 5, 0);
            ShopScreen shop = openShop(pump);
            pump.frames(2);
            // showBillingError: status 0 picks "no products", which it does not show.
            assertEquals(BillingClient.BillingResponseCode.OK, status(pump));
            // With no products the label shows "Not available" instead of a price.
            assertEquals("Not available", text(field(shop, "price5000Label")));
            // Tapping a pack then launches nothing, so the status stays OK.
            pump.tap(actor(shop, "label5000"));
            pump.frames(2);
            assertEquals("no purchase launched", BillingClient.BillingResponseCode.OK, status(pump));
        } finally {
            Files.write(catalogue, products);
        }
    }

    @Test
    public void aLoadedRewardedVideoOpensThePrizeWheel() throws Exception {
        FramePump pump = start(0, 5, 0);
        ShopScreen shop = openShop(pump);
        // The video button shows and labelStop is hidden; the tap opens the wheel within two
        // frames.
        assertTrue(actor(shop, "buttonVideo").isVisible());
        assertFalse(actor(shop, "labelStop").isVisible());
        pump.tap(actor(shop, "buttonVideo"));
        pump.until(SpinnerScreen.class, 2);
    }
}
