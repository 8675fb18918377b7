/*
 * Robolectric tests that play LevelScreen through FramePump. They open a level from the home menu,
 * shoot by dragging from the ball, lose lives by tapping the ball, and read the screen's private
 * state through dotted field paths. Time moves in 50 ms frames on the looper clock, so run(45) is
 * 2.25 s and run(70) is 3.5 s of game time. Each test first seeds prefs such as open levels,
 * stored lives, jokers or the ads flag. It then checks HUD labels, prefs, physics bodies and the
 * level state as levels complete, fail and load. Interstitial shows are counted through the
 * screen's ad content callback.
 */
package app.brinolia;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.physics.AnimatedObstacle;
import app.physics.Ball;
import app.physics.BasketObject;
import app.physics.SlidingPlatform;
import game.ContactHandler;
import game.GameState;
import game.ball.SpringBallGame;
import host.FramePump;

import static app.brinolia.HomeScreenTest.prefs;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

    private FramePump pump;
    private LevelScreen screen;

    /**
     * Walks a dotted path one field at a time, so "movingSurface.pipes" reads movingSurface, then
     * its pipes field. Any reflection failure becomes an AssertionError, so callers need no throws
     * clause.
     */
    private static Object field(Object owner, String path) {
        try {
            for (String name : path.split("\\.")) {
                owner = HomeScreenTest.field(owner, name);
            }
            return owner;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Object get(String path) {
        return field(screen, path);
    }

    private Actor hud(String name) {
        return ((Stage) get("hudStage")).getRoot().findActor(name);
    }

    private String label(String name) {
        return ((Label) hud(name)).getText().toString();
    }

    private Ball ball() {
        return (Ball) get("ballObject");
    }

    /** Frames of 50 ms on the looper clock, which libGDX's frame time follows (20 fps). */
    private void run(int frames) {
        for (int i = 0; i < frames; i++) {
            // Each pass moves the clock 50 ms and draws one frame, so run(20) is one second.
            pump.pass(50);
        }
    }

    private void runUntil(BooleanSupplier done) {
        // Gives up after 300 frames, 15 s of game time, and then fails on the final assert.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) run(1);
        assertTrue(done.getAsBoolean());
    }

    private boolean playing(int level, int mission) {
        // The int arguments are autoboxed to Integer, and equals compares them with the boxed
        // values that reflection returns for the level and mission fields.
        return get("level").equals(level) && get("mission").equals(mission) && get("levelState") == GameState.Active;
    }

    /** Home menu, start, level select, then level button n. */
    private void open(int n) {
        // Marking today's gift as claimed keeps the daily gift window hidden.
        prefs().edit().putLong("dategift", System.currentTimeMillis()).commit();
        pump = FramePump.start();
        pump.until(HomeScreen.class, 300);
        // 45 frames, 2.25 s, let the menu's 2 s slide-ins end before the tap.
        run(45);
        pump.tap(((Stage) field(pump.screen(), "stage")).getRoot().findActor("buttonStart"));
        pump.until(LevelSelectScreen.class, 3);
        pick(n);
    }

    /** On level select: tap level button n, the hourglass shows, the level slides in (15 frames). */
    private void pick(int n) {
        run(45);
        // Level buttons are named by their number, so "" + n finds button n on the page currently
        // shown.
        pump.tap(((Stage) field(pump.screen(), "stage")).getRoot().findActor("" + n));
        screen = pump.until(LevelScreen.class, 3);
        // 16 frames: the 15-frame slide-in plus one, after which the level must be Active.
        run(16);
        assertEquals(GameState.Active, get("levelState"));
    }

    /** Mission 1's basket shot: FramePump.drag holds a frame at the end point, where the aim is taken. */
    private void shoot() {
        // The drag runs from the ball's start point (200, 629) to (316, 405); 70 frames, 3.5 s,
        // give the shot time to land and the next ball time to appear.
        pump.drag(200, 629, 316, 405);
        run(70);
    }

    private void levelsButton() throws InterruptedException {
        Thread.sleep(120); // TouchButton.hitTest takes one hit per 100 ms of real time
        pump.tap(hud("buttonLevels"));
    }

    /** Tapping the ball launches it with no strength, so it stops at once; a second tap removes it. */
    private void loseAllLives() {
        // At most 30 rounds, with two frames between rounds so the next ball can appear; the loop
        // stops as soon as the level is Paused.
        for (int i = 0; i < 30 && get("levelState") != GameState.Paused; i++) {
            pump.tap(200, 629);
            pump.tap(200, 629);
            run(2);
        }
        // 12 frames, 0.6 s, for the panel to reach y 684, checked within 1 unit.
        run(12);
        assertEquals(684f, ((Actor) get("buttonPanel")).getY(), 1); // the game-over panel is down
    }

    private Actor panel(String name) {
        return ((Group) get("buttonPanel")).findActor(name);
    }

    /** Counts shows of the interstitial the screen holds, through its content callback. */
    private void watch(int[] shown) {
        ((AdManagerInterstitialAd) get("interstitialAd")).setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // A one-cell array, so the anonymous callback can change a count that the test
                // reads afterwards.
                shown[0]++;
            }
        });
    }

    /** 5 s of play: the level's platform moves, turns back at an inverter, and its bounds stay on screen. */
    private void platformMovesAndTurnsBack() {
        SlidingPlatform platform = (SlidingPlatform) ((List<?>) get("dynamicObjects")).get(0);
        OrthographicCamera camera = (OrthographicCamera) get("camera");
        // A rectangle centred on (0, 0), one viewport wide and one high; the platform's bounds
        // must stay inside it on every frame.
        Rectangle onScreen = new Rectangle(-camera.viewportWidth / 2, -camera.viewportHeight / 2, camera.viewportWidth, camera.viewportHeight);
        Vector2 first = platform.getBody().getLinearVelocity().cpy();
        assertTrue(first.len() > 0);
        boolean turned = false;
        for (int i = 0; i < 100; i++) {
            run(1);
            // A negative dot product with the first velocity means the platform now moves against
            // its starting direction; |= keeps the flag true once the turn has been seen.
            turned |= platform.getBody().getLinearVelocity().dot(first) < 0;
            assertTrue(platform.bounds.toString(), onScreen.contains(platform.bounds));
        }
        assertTrue(turned);
    }

    /** A contact of two bodies in the order given, as Box2D hands it to the contact listener. */
    private static Contact contact(Body a, Body b) {
        // Contact and Fixture get no world and a native address of 0, so only the overridden
        // getters may be called on them.
        return new Contact(null, 0) {
            @Override
            public Fixture getFixtureA() {
                return new Fixture(a, 0) { };
            }

            @Override
            public Fixture getFixtureB() {
                return new Fixture(b, 0) { };
            }
        };
    }

    @Test
    public void levelOneOpensWithBallBasketAndHud() {
        open(1);
        assertTrue(ball().visible && ball().body.isActive());
        assertNotNull(get("basket"));
        assertEquals("Level 1", label("labelLevel"));
        assertEquals("0", label("counterStar"));
        assertEquals("5", label("counterLife"));
    }

    @Test
    public void basketShotGivesAStarFifteenPointsAndANewBall() {
        open(1);
        Ball first = ball();
        shoot();
        assertEquals(1, get("starsCollected"));
        assertTrue(((Stage) get("hudStage")).getActors().contains((Actor) get("starLeft"), true));
        // One basket adds 15 points to the stored total and to the star counter.
        assertEquals(15, prefs().getInt("scoretotal", 0));
        assertEquals("15", label("counterStar"));
        assertNotSame(first, ball());
        assertTrue(ball().visible && !ball().launched);
        assertEquals(-17.19f, ball().body.getPosition().x, 0.01f);
    }

    @Test
    public void threeStarsOpenAndLoadTheNextLevel() {
        open(1);
        for (int i = 0; i < 3; i++) shoot();
        // Three stars end level 1; the next level loads over several frames, so the test waits
        // until level 2 of mission 1 is Active.
        runUntil(() -> playing(2, 1));
        assertEquals(2, prefs().getInt("levelopen", 0));
        assertEquals(2, prefs().getInt("level", 0));
        assertEquals(2, prefs().getInt("levelcount", 0));
        assertEquals("Level 2", label("labelLevel"));
        assertTrue(ball().body.isActive());
        // 3 shots × 15 points = 45.
        assertEquals(45, prefs().getInt("scoretotal", 0));
    }

    @Test
    public void missedLaunchCostsAStoredLifeAndATapBringsTheNextBall() {
        prefs().edit().putInt("lifetotal", 7).commit();
        open(1);
        // 7 stored lives on top of the base 5 show as 12.
        assertEquals("12", label("counterLife"));
        Ball first = ball();
        pump.drag(200, 629, 215, 600); // a short lob that lands just ahead of the start
        run(40);
        assertTrue(first.finished);
        assertFalse(first.body.isActive());
        assertEquals("11", label("counterLife"));
        // 12 - 1 leaves 11 lives, of which 11 - 5 = 6 are stored.
        assertEquals(6, prefs().getInt("lifetotal", 0)); // the lives above the base 5
        // A tap away from the ball brings the next ball, and the life count stays at 11.
        pump.tap(640, 600);
        run(2);
        assertNotSame(first, ball());
        assertTrue(ball().visible && !ball().launched);
        assertEquals("11", label("counterLife"));
    }

    @Test
    public void noLivesLeftBringsThePanelWithRepeatVideoJokerAndShop() {
        // Mission 9 level 10, the last page of level select; its joker completion wraps to mission 1.
        prefs().edit().putInt("levelopen", 90).putFloat("scroll", 1e6f).putInt("jollytotal", 1).commit();
        open(90);
        loseAllLives();
        assertEquals(GameState.Paused, get("levelState"));
        // Every stored life is gone by the time the panel shows.
        assertEquals(0, prefs().getInt("lifetotal", -1));
        assertTrue(panel("buttonVideo").isVisible()); // the rewarded ad has loaded

        pump.tap(panel("buttonVideo"));
        // The video gives 2 lives and resumes the same level at once, with no reload.
        assertEquals("2", label("counterLife"));
        assertEquals(GameState.Active, get("levelState"));
        run(3);
        assertTrue(ball().visible && !ball().launched);

        loseAllLives();
        pump.tap(panel("buttonRepeat"));
        // Repeat reloads the same level, level 10 of mission 9, with the base 5 lives.
        runUntil(() -> playing(10, 9));
        assertEquals("5", label("counterLife"));

        loseAllLives();
        pump.tap(panel("buttonJoker"));
        assertEquals(0, prefs().getInt("jollytotal", -1));
        // The joker completes the level, and play wraps to level 1 of mission 1; the mission pref
        // follows.
        runUntil(() -> playing(1, 1));
        assertEquals("Level 1", label("labelLevel"));
        assertEquals(1, prefs().getInt("mission", 0));

        loseAllLives();
        pump.tap(panel("buttonUpdate"));
        pump.until(ShopScreen.class, 3);
    }

    @Test
    public void levelsButtonReturnsToLevelSelect() throws Exception {
        open(1);
        levelsButton();
        pump.until(LevelSelectScreen.class, 1);
        // Leaving the level destroys every body in its physics world.
        assertEquals(0, ((World) get("physicsWorld")).getBodyCount());
        screen.dispose();
    }

    @Test
    public void theBallMeetsTheHoopInEitherOrderAndBodiesWithoutDataAreIgnored() {
        open(1);
        // A fresh handler built with the game's sound manager receives fake contacts directly,
        // without a world step.
        ContactHandler contacts = new ContactHandler(pump.activity.game.soundManager);
        // The second body has no user data and postSolve must pass over it; the impulse argument
        // is null here.
        contacts.postSolve(contact(ball().body, ((World) get("physicsWorld")).createBody(new BodyDef())), null);
        contacts.beginContact(contact(ball().body, ((BasketObject) get("basket")).hoop.body));
        // Touching the hoop hides the ball.
        assertTrue(ball().hidden && !ball().visible);
    }

    @Test
    public void theSlideOutAfterALevelKeepsAPlatformTurned() {
        prefs().edit().putInt("levelopen", 7).commit();
        open(7);
        for (int i = 0; i < 3; i++) shoot();
        runUntil(() -> get("levelState") == GameState.Completed);
        run(10);
        SlidingPlatform platform = (SlidingPlatform) ((List<?>) get("dynamicObjects")).get(0);
        // Ten frames after completion the first platform's body is still at π/2 radians, within
        // 1e-4.
        assertEquals(Math.PI / 2, platform.getBody().getAngle(), 1e-4);
    }

    @Test
    public void interstitialAfterTwoLevelsOrThreeFailuresOnlyWhileNoadsTrue() {
        // These counters are static and survive between tests, so they are reset before counting
        // starts.
        SpringBallGame.levelsSinceInterstitial = SpringBallGame.failuresSinceInterstitial = 0;
        int[] shown = {0};
        open(1);
        for (int level = 1; level <= 2; level++) {
            for (int i = 0; i < 3; i++) shoot();
            // Registered after the shots, on the ad the screen holds at that moment, so it counts
            // a show during the coming level switch.
            watch(shown);
            int next = level + 1;
            runUntil(() -> playing(next, 1));
            // Going from level 1 to 2 shows none and going from 2 to 3 shows one: one interstitial
            // per two completed levels.
            assertEquals(level - 1, shown[0]);
        }
        for (int failure = 1; failure <= 6; failure++) {
            // The count stays 1 through failures 1 and 2, becomes 2 on the third, and stays 2
            // through the sixth because noads is false from the fourth on.
            if (failure == 4) prefs().edit().putBoolean("noads", false).commit();
            loseAllLives();
            watch(shown);
            pump.tap(panel("buttonRepeat"));
            runUntil(() -> playing(3, 1));
            assertEquals(failure < 3 ? 1 : 2, shown[0]);
        }
    }

    @Test
    public void everyKindOfItemLoadsAndRuns() throws Exception {
        // Opens level buttons up to 20.
        prefs().edit().putInt("levelopen", 20).commit();
        // level button -> the lists its file fills: fixed piece, box, rotatebox, mine, windmill,
        // platforms V, O and EV with their inverters, pipe file; button 20 has EO with inverters, as 9
        String[] items = {null, null, "surfaceBodies.staticBodies", "boxes", "boxes", "mines", "windmills",
                "dynamicObjects inverters", "dynamicObjects inverters", "dynamicObjects inverters", "movingSurface.pipes"};
        open(2);
        for (int n : new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 20}) {
            if (n > 2) {
                levelsButton();
                pump.until(LevelSelectScreen.class, 1);
                if (n == 20) pump.drag(1000, 360, 300, 360); // to the second page
                pick(n);
            }
            // Button 20 reuses entry 9's lists; entries 0 and 1 are never read.
            String lists = items[n == 20 ? 9 : n];
            // An entry may name several lists separated by a space, and each of them must be
            // non-empty.
            for (String list : lists.split(" ")) {
                assertFalse(n + " " + list, ((Collection<?>) get(list)).isEmpty());
            }
            if (lists.startsWith("dynamicObjects")) platformMovesAndTurnsBack();
            if (n == 5) { // a mine set off plays its explosion once
                AnimatedObstacle mine = (AnimatedObstacle) ((List<?>) get("mines")).get(0);
                // exploded is set by hand; 30 frames, 1.5 s, play the explosion, after which the
                // mine is no longer alive.
                mine.exploded = true;
                run(30);
                assertFalse(mine.alive);
            }
            shoot();
            assertEquals(GameState.Active, get("levelState"));
            // After a shot the level stays Active and its world still holds more than three
            // bodies.
            assertTrue(((World) get("physicsWorld")).getBodyCount() > 3);
        }
    }

    @Test
    public void levelTenGoesToTheNextMissionAndLaterMissionsOpenTheirNextLevel() {
        // Opens levels up to 11 and stores one joker for the failure later in the test.
        prefs().edit().putInt("levelopen", 11).putInt("jollytotal", 1).commit();
        open(10); // mission 1 level 10, with the pipe file
        for (int i = 0; i < 3; i++) shoot();
        // the pipe sprites slide out with their bodies
        Sprite pipe = (Sprite) field(((List<?>) get("movingSurface.pipes")).get(0), "sprite");
        Array<Body> bodies = new Array<>();
        ((World) get("physicsWorld")).getBodies(bodies);
        Body pipeBody = bodies.select(b -> b.getUserData() == get("movingSurface")).iterator().next();
        // The horizontal gap between the pipe sprite's centre and its body, taken before the
        // slide-out and compared 10 frames after completion within 0.01.
        float offset = pipe.getX() + pipe.getWidth() / 2 - pipeBody.getPosition().x;
        runUntil(() -> get("levelState") == GameState.Completed);
        run(10);
        assertEquals(offset, pipe.getX() + pipe.getWidth() / 2 - pipeBody.getPosition().x, 0.01f);
        runUntil(() -> playing(1, 2));
        // Level 1 of mission 2 is labelled Level 11: (2 - 1) × 10 + 1.
        assertEquals("Level 11", label("labelLevel"));
        assertEquals(11, prefs().getInt("levelopen", 0));
        assertEquals(2, prefs().getInt("mission", 0));
        loseAllLives();
        pump.tap(panel("buttonJoker")); // completes level 11, mission 2 level 1
        runUntil(() -> playing(2, 2));
        assertEquals("Level 12", label("labelLevel"));
        // Completing level 11 through the joker opens level 12.
        assertEquals(12, prefs().getInt("levelopen", 0));
    }
}
