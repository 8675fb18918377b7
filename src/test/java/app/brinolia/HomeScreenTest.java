/*
 * Robolectric tests of the home menu, plus helpers the other screen tests import. prefs opens the
 * game's preferences file, field reads private fields by reflection, actor finds stage actors by
 * name, settle lets the slide-ins end, and nextIntent waits for an activity started from another
 * thread. home() opens the menu and can first mark today's gift as claimed, so the daily gift
 * window stays hidden unless a test wants it. Tests drive the game with FramePump frames, taps and
 * keys, then check screens, prefs and started intents.
 */
package app.brinolia;

import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import game.GameState;
import host.FramePump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    static final String STORE = "https://play.google.com/store/apps/details?id=com.example.springball";

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ballspreferences", 0);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's runtime class, not inherited
        // ones, so the name must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static <T extends Actor> T actor(FramePump pump, String name) throws Exception {
        // findActor searches the whole tree under the stage root by actor name and returns null
        // when no actor matches.
        return ((Stage) field(pump.screen(), "stage")).getRoot().findActor(name);
    }

    static FramePump home(boolean giftClaimedToday) throws Exception {
        // Storing the current time as the last gift date makes the gift count as already claimed
        // today.
        if (giftClaimedToday) prefs().edit().putLong("dategift", System.currentTimeMillis()).commit();
        FramePump pump = FramePump.start();
        pump.until(HomeScreen.class, 300);
        settle(pump);
        return pump;
    }

    /** Frame times follow Robolectric's clock: advance it so the 2 s slide-ins end. */
    static void settle(FramePump pump) {
        // 2100 ms leaves 100 ms of margin over the 2 s animations; the frame after it is drawn
        // with that time.
        pump.pass(2100);
        pump.frame();
    }

    /** Link buttons start their intent from a worker thread that posts back to the render loop. */
    static Intent nextIntent(FramePump pump) throws Exception {
        // Polls up to 100 frames with a 10 ms real sleep after each, about a second in all,
        // because the intent is started off the render thread and only posted back later.
        for (int i = 0; i < 100; i++) {
            pump.frame();
            Intent next = shadowOf(pump.activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("no intent started");
    }

    static void assertMusicAndSoundOff(FramePump pump) throws Exception {
        // Both prefs default to true when they are absent, so this passes only if both were
        // written as false.
        assertFalse(prefs().getBoolean("musicenabled", true) || prefs().getBoolean("soundenabled", true));
        assertFalse(pump.activity.game.getSoundManager().isMusicEnabled());
        // soundEnabled is private, so it is read through reflection.
        assertEquals(false, field(pump.activity.game.getSoundManager(), "soundEnabled"));
    }

    @Test
    public void startShowsTheHourglassThenLevelSelect() throws Exception {
        FramePump pump = home(true);
        Screen home = pump.screen();
        pump.tap(actor(pump, "buttonStart"));
        // The tap does not switch screens at once: the home screen first enters Loading, and the
        // switch happens on the next frame.
        assertSame(home, pump.screen());
        assertEquals(GameState.Loading, field(home, "state"));
        pump.frame();
        assertTrue(pump.screen() instanceof LevelSelectScreen);
    }

    @Test
    public void updateButtonOpensTheShop() throws Exception {
        FramePump pump = home(true);
        pump.tap(actor(pump, "buttonUpdate"));
        pump.until(ShopScreen.class, 3);
    }

    @Test
    public void linkButtonsStartTheirIntents() throws Exception {
        FramePump pump = home(true);
        // Children are taken by index in the order the group holds them: the store page, the share
        // chooser and then two web links.
        Group links = (Group) field(pump.screen(), "socialGroup");
        pump.tap(links.getChild(0));
        assertEquals(STORE, nextIntent(pump).getDataString());

        pump.tap(links.getChild(1));
        Intent chooser = nextIntent(pump);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and travels as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        pump.tap(links.getChild(2));
        assertEquals("https://www.facebook.com/examplestudio", nextIntent(pump).getDataString());
        pump.tap(links.getChild(3));
        assertEquals("https://play.google.com/store/search?q=pub:Example Studio", nextIntent(pump).getDataString());
    }

    @Test
    public void musicAndSoundTogglesChangeTheSettingsAndPrefs() throws Exception {
        FramePump pump = home(true);
        pump.tap(actor(pump, "checkBoxMusic"));
        pump.tap(actor(pump, "checkBoxSound"));
        assertMusicAndSoundOff(pump);
    }

    @Test
    public void backLeavesTheGame() throws Exception {
        FramePump pump = home(true);
        pump.key(android.view.KeyEvent.KEYCODE_BACK);
        // The back key on the home menu finishes the activity.
        assertTrue(pump.activity.isFinishing());
    }

    @Test
    public void dailyGiftIsClaimedOnceADay() throws Exception {
        // 1000 stars beforehand, so the gift's addition can be checked exactly.
        prefs().edit().putInt("scoretotal", 1000).commit();
        FramePump pump = home(false);
        Actor gift = actor(pump, "windowsCoinsGift");
        assertTrue(gift.isVisible());
        int points = Integer.parseInt(((Label) actor(pump, "labelStarPoints")).getText().toString());
        // The gift is one of four amounts, so any of them is accepted; for example, 150 makes the
        // stored total 1150.
        assertTrue(Arrays.asList(100, 150, 200, 250).contains(points));

        // Taken before the tap, so the stored claim date must be at or after it.
        long before = System.currentTimeMillis();
        pump.tap(actor(pump, "buttonOk"));
        assertFalse(gift.isVisible());
        assertEquals(1000 + points, prefs().getInt("scoretotal", 0));
        assertTrue(prefs().getLong("dategift", 0) >= before);

        // Back to the menu the same day: level select, then its exit button.
        pump.tap(actor(pump, "buttonStart"));
        pump.until(LevelSelectScreen.class, 3);
        // settle so the level-select exit button has slid into place before it is tapped.
        settle(pump);
        pump.tap(actor(pump, "buttonExit"));
        pump.until(HomeScreen.class, 3);
        // Still the same day, so back on the menu the gift window stays hidden.
        assertFalse(actor(pump, "windowsCoinsGift").isVisible());
    }
}
