/*
 * Boot tests of MainActivity's game: the splash logo shows first, then the home menu, and every
 * screen reached through the game's show methods must load its art and take over.
 */
package it.brinolix.springball;

import com.badlogic.gdx.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.brinolia.BrinoLiaScreen;
import app.brinolia.HomeScreen;
import app.brinolia.LevelSelectScreen;
import app.brinolia.ShopScreen;
import app.brinolia.SpinnerScreen;
import app.brinolia.SplashScreen;
import game.ball.SpringBallGame;
import host.FramePump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theGameShowsTheSplashLogoThenTheHomeMenu() {
        FramePump pump = FramePump.start();
        assertTrue(pump.screen() instanceof SplashScreen);
        assertNotNull(pump.activity.game.getPreferences());
        // The splash still shows after 150 frames and must give way to the home menu within the
        // next 100.
        pump.frames(150);
        assertTrue(pump.screen() instanceof SplashScreen);
        pump.until(HomeScreen.class, 100);
    }

    @Test
    public void everyScreenFindsItsArt() {
        FramePump pump = FramePump.start();
        pump.until(HomeScreen.class, 300);
        SpringBallGame game = pump.activity.game;
        // Each show call is followed by 30 frames and an exact class check, so a screen that fails
        // to load its art and leaves another one showing fails the test.
        game.showLevelSelect();
        expect(pump, LevelSelectScreen.class);
        game.showShop(0);
        expect(pump, ShopScreen.class);
        game.showSpinner();
        expect(pump, SpinnerScreen.class);
        game.showBallScreen(2);
        expect(pump, BrinoLiaScreen.class);
        game.showMenu();
        expect(pump, HomeScreen.class);
    }

    private static void expect(FramePump pump, Class<? extends Screen> type) {
        // Comparing classes with equals rather than instanceof makes a subclass fail too.
        pump.frames(30);
        assertEquals(type, pump.screen().getClass());
    }
}
