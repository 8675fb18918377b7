/*
 * Robolectric tests that drive the level-select screen through FramePump as a player would. Each
 * test writes shared preferences first, reaches the screen from the home menu with levelSelect,
 * and taps or drags on actors found by name. It then checks the screen's private fields, the
 * preferences it writes, and the intents or dialogs it opens. The helpers imported from
 * HomeScreenTest supply the pump, actor lookup, settling and preference access. Preferences must
 * be committed before levelSelect, because the screen reads them and bumps the rate count when it
 * is built, as the last test shows.
 */
package app.brinolia;

import android.app.Dialog;
import android.content.Intent;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import game.GameState;
import game.ball.SpringBallGame;
import host.FramePump;
import it.brinolix.springball.R;
import it.brinolix.springball.SplashActivity;

import static app.brinolia.HomeScreenTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectScreenTest {

    /**
     * Starts from the home menu, taps its start button and allows at most three frames for the
     * switch; until fails the test if the level-select screen has not appeared by then. Settling
     * afterwards gives the buttons time to reach their places before any test taps them.
     */
    private static FramePump levelSelect() throws Exception {
        FramePump pump = home(true);
        pump.tap(actor(pump, "buttonStart"));
        pump.until(LevelSelectScreen.class, 3);
        settle(pump);
        return pump;
    }

    /** Taps a point of an actor that no later actor covers (the settings pictures overlap). */
    private static void tapAt(FramePump pump, Actor actor, float x, float y) {
        // Turns the local point into stage coordinates so the stage can be hit-tested there.
        Vector2 point = actor.localToStageCoordinates(new Vector2(x, y));
        // The hit test, touchable actors only, must return this very actor, so the tap cannot land
        // on a picture drawn over it.
        assertSame(actor, actor.getStage().hit(point.x, point.y, true));
        // stageToScreenCoordinates rewrites point in place before point.y is read, so both
        // coordinates passed on are screen pixels.
        pump.tap(actor.getStage().stageToScreenCoordinates(point).x, point.y);
    }

    @Test
    public void pagesAddedAfterTheScrollPaneIsSizedTakeItsWidth() {
        // Sizing the pane before adding a page is the order under test: the new page's cell must
        // take the 800-pixel width, and the zero delta demands an exact match.
        SnapScrollPane pane = new SnapScrollPane();
        pane.setWidth(800);
        pane.addItem(new Actor());
        assertEquals(800, ((Table) pane.getActor()).getCells().first().getPrefWidth(), 0);
    }

    @Test
    public void openButtonsCarryTheirNumberAndOpenTheirLevel() throws Exception {
        // With 23 levels open, buttons 1 to 23 carry their numbers and 24 is the first locked one;
        // levelcount 9 names the button the test expects in magenta.
        prefs().edit().putInt("levelopen", 23).putInt("levelcount", 9).commit();
        FramePump pump = levelSelect();
        for (int n = 1; n <= 23; n++) {
            assertEquals("" + n, ((TextButton) actor(pump, "" + n)).getText().toString());
        }
        TextButton locked = actor(pump, "24");
        assertEquals("", locked.getText().toString());
        assertTrue(locked.isDisabled());
        // Only the button named by levelcount is magenta; its neighbour 8 keeps another colour.
        assertEquals(Color.MAGENTA, ((TextButton) actor(pump, "9")).getLabel().getColor());
        assertNotEquals(Color.MAGENTA, ((TextButton) actor(pump, "8")).getLabel().getColor());

        pump.drag(1000, 360, 300, 360); // swipe to the second page, 13 to 24
        settle(pump);
        // The screen is kept before tapping, so its fields can still be read after the game moves
        // on to the level.
        Screen screen = pump.screen();
        // Tapping the disabled button does nothing: three frames later the state is still Active.
        pump.tap(locked);
        pump.frames(3);
        assertEquals(GameState.Active, field(screen, "state"));

        // Tapping 23 on the second page stores the pane's positive scroll offset and 23 as
        // levelcount, and sets the state to Loading. The mission and level preferences and the
        // switch to LevelScreen only come with the next frame; 23 splits into mission 3, level 3.
        pump.tap(actor(pump, "23"));
        float scroll = ((SnapScrollPane) field(screen, "levelScroll")).getScrollX();
        assertTrue(scroll > 0);
        assertEquals(scroll, prefs().getFloat("scroll", 0), 0);
        assertEquals(23, prefs().getInt("levelcount", 0));
        assertEquals(GameState.Loading, field(screen, "state"));
        pump.frame();
        assertEquals(3, prefs().getInt("mission", 0));
        assertEquals(3, prefs().getInt("level", 0));
        assertTrue(pump.screen() instanceof LevelScreen);
    }

    @Test
    public void settingsWindowTogglesOpensItsLinksAndTheRateDialog() throws Exception {
        FramePump pump = levelSelect();
        // The settings window exists from the start but stays hidden until its button is tapped.
        Group settings = actor(pump, "windowsSettings");
        assertFalse(settings.isVisible());
        pump.tap(actor(pump, "buttonSettings"));
        assertTrue(settings.isVisible());

        pump.tap(settings.findActor("checkBoxMusic"));
        pump.tap(settings.findActor("checkBoxSound"));
        assertMusicAndSoundOff(pump);

        // The consent button reopens SplashActivity with isSetting true, which SplashActivityTest
        // shows makes the consent page appear again even when a choice is stored.
        pump.tap(settings.findActor("buttonEU"));
        Intent consent = nextIntent(pump);
        assertEquals(SplashActivity.class.getName(), consent.getComponent().getClassName());
        assertTrue(consent.getBooleanExtra("isSetting", false));

        // Each link actor starts a view intent; nextIntent returns the next one started, so they
        // are checked one tap at a time.
        pump.tap(settings.findActor("buttonLogo"));
        assertEquals("https://www.gamestudio.example", nextIntent(pump).getDataString());
        tapAt(pump, settings.getChild(1), 50, 3); // the more-games picture, first after the title
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Games", nextIntent(pump).getDataString());
        tapAt(pump, settings.findActor("buttonPrivacy"), 137, 20);
        assertEquals("https://www.gamestudio.example/index.php/privacy.html", nextIntent(pump).getDataString());

        // No dialog exists before the rate button, so the one showing afterwards must have come
        // from that tap.
        assertNull(ShadowDialog.getLatestDialog());
        pump.tap(settings.findActor("buttonRate"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pump.tap(settings.findActor("buttonOk"));
        assertFalse(settings.isVisible());
    }

    @Test
    public void creditsOpenAndCloseAndExitReturnsHome() throws Exception {
        FramePump pump = levelSelect();
        Group credits = actor(pump, "windowsInf");
        pump.tap(actor(pump, "buttonInf"));
        assertTrue(credits.isVisible());
        pump.tap(credits.findActor("buttonOk"));
        assertFalse(credits.isVisible());
        pump.tap(actor(pump, "buttonExit"));
        pump.until(HomeScreen.class, 3);
    }

    @Test
    public void ballButtonOffersTheBallAfterTheOneInUse() throws Exception {
        // With ball 24 in use the expected offer is 1, so the next ball wraps back round to the
        // first.
        prefs().edit().putInt("balltype", 24).commit();
        FramePump pump = levelSelect();
        // The ball picture is a private field rather than a named actor, so it is fetched by
        // reflection.
        pump.tap((Actor) field(pump.screen(), "ballActor"));
        pump.until(BrinoLiaScreen.class, 3);
        assertEquals(1, SpringBallGame.offeredBall);
    }

    @Test
    public void fourthVisitPromptsToRateAndCancelResetsTheCount() throws Exception {
        // With 3 stored, building the screen brings the count to 4 and the rate dialog shows at
        // once; cancel writes 0 so the count starts over.
        prefs().edit().putInt("countrate", 3).commit();
        levelSelect();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The dialog's buttons are Android views, clicked directly instead of through the pump.
        rate.findViewById(R.id.btn_cancel).performClick();
        assertFalse(rate.isShowing());
        assertEquals(0, prefs().getInt("countrate", -1));
    }

    @Test
    public void rateOkStoresRatedOpensTheStoreAndEndsThePrompt() throws Exception {
        // A stored count of 4 prompts as well; OK stores israted and starts the STORE intent.
        prefs().edit().putInt("countrate", 4).commit();
        FramePump pump = levelSelect();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btn_okay).performClick();
        assertTrue(prefs().getBoolean("israted", false));
        assertEquals(STORE, nextIntent(pump).getDataString());

        // After a round trip home and back, the latest dialog is still the same object and hidden,
        // so no new prompt appears once rated.
        pump.tap(actor(pump, "buttonExit"));
        pump.until(HomeScreen.class, 3);
        settle(pump);
        pump.tap(actor(pump, "buttonStart"));
        pump.until(LevelSelectScreen.class, 3);
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertFalse(rate.isShowing());
    }

    @Test
    public void levelNumbersSplitIntoMissionAndLevel() throws Exception {
        // Ninety levels open, so every case below names an enabled button.
        prefs().edit().putInt("levelopen", 90).commit();
        FramePump pump = levelSelect();
        LevelSelectScreen screen = (LevelSelectScreen) pump.screen();
        // Each case is {level number, mission, level}. They fit mission = (n - 1) / 10 + 1 and
        // level = (n - 1) % 10 + 1, so 10 gives 1/10, 11 gives 2/1 and 90 gives 9/10.
        int[][] cases = {{1, 1, 1}, {9, 1, 9}, {10, 1, 10}, {11, 2, 1}, {20, 2, 10}, {23, 3, 3}, {89, 9, 9}, {90, 9, 10}};
        for (int[] c : cases) {
            InputEvent event = new InputEvent();
            // The listener is called directly with the button as listener actor, skipping touch
            // handling; no frame runs between calls, so the screen stays in place for all eight
            // clicks.
            event.setListenerActor(actor(pump, "" + c[0]));
            screen.levelClickListener.clicked(event, 0, 0);
            assertEquals("level " + c[0], c[1] + "/" + c[2], field(screen, "mission") + "/" + field(screen, "level"));
        }
    }

    @Test
    public void rateCountStopsAtFiveOrOnceRatedAndEuAreaHidesConsent() throws Exception {
        // With euarea false the settings window never gets the consent button.
        prefs().edit().putBoolean("euarea", false).commit();
        FramePump pump = levelSelect();
        assertNull(((Group) actor(pump, "windowsSettings")).findActor("buttonEU"));

        // The game's camera is reused so extra screens can be built directly, each construction
        // standing for one visit.
        OrthographicCamera camera = (OrthographicCamera) field(pump.activity.game, "camera");
        prefs().edit().putInt("countrate", 0).commit();
        // Each visit adds one to countrate until it reaches 5, where it stays.
        for (int expected : new int[] {1, 2, 3, 4, 5, 5}) {
            new LevelSelectScreen(camera, pump.activity);
            assertEquals(expected, prefs().getInt("countrate", -1));
        }
        // Once israted is true the count stops changing, here staying at 2.
        prefs().edit().putInt("countrate", 2).putBoolean("israted", true).commit();
        new LevelSelectScreen(camera, pump.activity);
        assertEquals(2, prefs().getInt("countrate", -1));
    }
}
