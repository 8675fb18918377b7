/*
 * Robolectric tests of BrinoLiaScreen, reached from the home menu through level select. Prefs
 * written before start decide which ball is offered and how many stars the player holds. The tests
 * then tap the buy actor and check the stored open-ball list, the selected ball and the star
 * total.
 */
package app.brinolia;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.FramePump;

import static app.brinolia.HomeScreenTest.field;
import static app.brinolia.HomeScreenTest.prefs;
import static app.brinolia.ShopScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrinoLiaScreenTest {

    /** Home menu's start button, then level select's ball button. */
    static BrinoLiaScreen openBallScreen(FramePump pump) throws Exception {
        HomeScreen home = pump.until(HomeScreen.class, 300);
        settle(pump);
        pump.tap(actor(home, "buttonStart"));
        LevelSelectScreen levels = pump.until(LevelSelectScreen.class, 3);
        pump.frame(); // the ball button takes its place when first drawn
        pump.tap((Actor) field(levels, "ballActor"));
        BrinoLiaScreen balls = pump.until(BrinoLiaScreen.class, 1);
        pump.frame();
        return balls;
    }

    @Test
    public void fiveHundredStarsBuyTheOfferedBall() throws Exception {
        // Ball 2 is already open and selected, so the offered ball is 3, whose atlas region is
        // ball3.
        prefs().edit().putInt("balltype", 2).putString("ballsopen", "[{\"ball\":2}]").commit();
        FramePump pump = start(500, 5, 0);
        BrinoLiaScreen balls = openBallScreen(pump);
        assertEquals("ball3", ((AtlasRegion) field(field(balls, "buyBall"), "region")).name);
        assertEquals("500", text(actor(balls, "counterStar")));

        pump.tap((Actor) field(balls, "buyBall"));
        // Buying appends to the JSON list, selects the new ball and spends the whole price: 500 -
        // 500 leaves 0.
        assertEquals("[{\"ball\":2},{\"ball\":3}]", prefs().getString("ballsopen", ""));
        assertEquals(3, prefs().getInt("balltype", 0));
        assertEquals(0, prefs().getInt("scoretotal", -1));
        // The star counter catches up over the next frames, not at the moment of the tap.
        pump.frames(5);
        assertEquals("0", text(actor(balls, "counterStar")));
    }

    @Test
    public void tooFewStarsShowTheMessageAndExitReturnsToLevelSelect() throws Exception {
        FramePump pump = start(499, 5, 0);
        BrinoLiaScreen balls = openBallScreen(pump);
        pump.tap((Actor) field(balls, "buyBall"));
        assertTrue(((Actor) field(balls, "message")).isVisible());
        assertEquals("Insufficient stars", text(field(balls, "message")));
        // With 499 stars, one short of the price, nothing is spent and ballsopen stays absent, so
        // the default "" is read.
        assertEquals(499, prefs().getInt("scoretotal", 0));
        assertEquals("", prefs().getString("ballsopen", ""));

        // settle lets the slide-ins end so the exit button is at its final place before the tap.
        settle(pump);
        pump.tap(actor(balls, "buttonExit"));
        pump.until(LevelSelectScreen.class, 3);
    }
}
