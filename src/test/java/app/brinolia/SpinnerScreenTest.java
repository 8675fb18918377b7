/*
 * Tests of the prize wheel, reached from the shop's video button. spin seeds MathUtils.random so
 * the test knows how many frames the spin lasts. It then gives the last frames chosen lengths of
 * time, which decide the frame the wheel stops on. The prize is checked in preferences through
 * stored() and in the result label, and a further test checks that the wheel's music and the
 * player's music setting are swapped and given back.
 */
package app.brinolia;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.MathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import game.SoundManager;
import host.FramePump;

import static app.brinolia.HomeScreenTest.field;
import static app.brinolia.HomeScreenTest.prefs;
import static app.brinolia.ShopScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpinnerScreenTest {

    /** Home menu, shop, rewarded video: the wheel, its buttons in place. */
    static SpinnerScreen openWheel(FramePump pump) throws Exception {
        ShopScreen shop = openShop(pump);
        pump.tap(actor(shop, "buttonVideo"));
        SpinnerScreen wheel = pump.until(SpinnerScreen.class, 2);
        settle(pump); // these 2.1 s also turn the wheel past frame 5, which starts it again at 0 s
        return wheel;
    }

    /**
     * Presses play with MathUtils.random seeded, so the spin lasts a known number of frames; no
     * time passes until its last frames, which take the given milliseconds each.
     * Returns the wheel frame showing when it stops.
     */
    static int spin(FramePump pump, SpinnerScreen wheel, long seed, long... lastFrames) throws Exception {
        // countspinner is set to 3 so the test can tell a turning wheel, which leaves it alone,
        // from a stopped one, which the assertions below expect to have set it to 0.
        prefs().edit().putInt("countspinner", 3).commit();
        // The first draw tells the test the spin length, 30 to 150 frames; reseeding makes the
        // screen's own draw give the same number.
        MathUtils.random.setSeed(seed);
        int frames = MathUtils.random(30, 150);
        MathUtils.random.setSeed(seed);
        pump.tap(actor(wheel, "buttonPlay")); // the first of the spin's frames
        // The tap already ran two frames, press and release, and the timed frames come last, so
        // with 80 frames and one timed frame 77 run here.
        pump.frames(frames - 2 - lastFrames.length);
        for (long millis : lastFrames) {
            assertEquals("still turning", 3, prefs().getInt("countspinner", 0));
            pump.pass(millis);
        }
        assertEquals("stopped", 0, prefs().getInt("countspinner", 3));
        // The stop frame is the index, in the wheel's frames array, of the frame being shown.
        return Arrays.asList((Object[]) field(wheel, "frames")).indexOf(field(wheel, "currentFrame"));
    }

    @Test
    public void theFrameShowingWhenTheWheelStopsPicksThePrize() throws Exception {
        FramePump pump = start(1000, 1, 0);
        String[] said = {"Try again!", "You won a life!", "You won 50 stars!", "You won 100 stars!",
                "You won a joker!", "You won 150 stars!"};
        // after stopping on frames 1, 2, 3, 4, 5, 0
        String[] after = {"2 1000 0", "2 1050 0", "2 1150 0", "2 1150 1", "2 1300 1", "2 1300 1"};
        int turn = 0;
        // Each pass seeds with the frame number and lets the last frame take 100 * frame + 50 ms,
        // e.g. 250 ms for frame 2; the wheel must stop on that frame.
        for (int frame : new int[] {1, 2, 3, 4, 5, 0}) {
            SpinnerScreen wheel = openWheel(pump);
            assertEquals(frame, spin(pump, wheel, frame, 100 * frame + 50));
            // Totals build up over the turns: frame 1 gives a life, 2 gives 50 stars, 3 gives 100,
            // 4 a joker, 5 gives 150 stars and 0 nothing.
            assertEquals(said[frame], after[turn++], stored());
            assertEquals(said[frame], text(field(wheel, "resultLabel")));
            // Only "Try again!" shows the play button again; after any prize the test goes home so
            // openWheel can start from the menu.
            assertEquals(frame == 0, actor(wheel, "buttonPlay").isVisible());
            if (frame > 0) {
                pump.tap(actor(wheel, "buttonExit"));
                pump.until(HomeScreen.class, 3);
            }
        }
    }

    @Test
    public void exitStopsTheWheelsMusicAndGivesBackThePlayersMusicSetting() throws Exception {
        FramePump pump = start(0, 5, 0);
        SoundManager sound = pump.activity.game.getSoundManager();
        // The first visit keeps the music on; the tap at the end of the loop turns it off for the
        // second.
        for (boolean musicOn : new boolean[] {true, false}) {
            SpinnerScreen wheel = openWheel(pump);
            // The player's music setting is off while the wheel shows, and pressing play starts
            // the wheel's own music.
            assertFalse(sound.isMusicEnabled());
            pump.tap(actor(wheel, "buttonPlay"));
            Music music = (Music) field(sound, "spinnerMusic");
            assertTrue(music.isPlaying());
            pump.tap(actor(wheel, "buttonExit"));
            // Exit stops that music at once and restores the setting the player had.
            assertFalse(music.isPlaying());
            assertEquals(musicOn, sound.isMusicEnabled());
            HomeScreen home = pump.until(HomeScreen.class, 3);
            pump.tap(actor(home, "checkBoxMusic")); // the player turns the music off for the next visit
        }
    }

    @Test
    public void aSlowLastFramePaysThePrizeOfTheFrameItShows() throws Exception {
        FramePump pump = start(1000, 1, 0);
        SpinnerScreen wheel = openWheel(pump);
        // 450 ms shows frame 4; 160 ms more passes frame 5, and the wheel shows frame 0 again.
        assertEquals(0, spin(pump, wheel, 9, 450, 160));
        assertEquals("Try again!", text(field(wheel, "resultLabel")));
        // Frame 0 pays nothing, so the stars stay at 1000.
        assertEquals(1000, prefs().getInt("scoretotal", 0));
    }
}
