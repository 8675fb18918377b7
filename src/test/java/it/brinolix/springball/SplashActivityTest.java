/*
 * Tests of SplashActivity's consent page. On a first launch it loads the consent form in its
 * WebView and stores each choice under consentinit. Exit starts MainActivity with the stored
 * choice as its consent extra and finishes the splash. Once a choice is stored, later launches
 * skip the page, unless it is opened from settings with isSetting, where exit only finishes.
 */
package it.brinolix.springball;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SharedPreferences prefs() {
        // The preferences file that holds the consent choice; mode 0 is private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ballspreferences", 0);
    }

    private static String page(SplashActivity splash) {
        // The last URL the page's WebView loaded, or null when it loaded none.
        return shadowOf((WebView) splash.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchStoresTheChoiceAndExitOpensTheGameWithIt() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("file:///android_asset/consentform.html", page(splash));

        // Each press stores its choice at once: ok writes true, and no then overwrites it with
        // false.
        Launcher.press(splash, "ok", "rilevantClick");
        assertTrue(prefs().getBoolean("consentinit", false));
        Launcher.press(splash, "no", "lessRilevantClick");
        assertFalse(prefs().getBoolean("consentinit", true));

        Launcher.press(splash, "ex", "exitClick");
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Exit hands on the last choice, false, as consent and finishes the splash.
        assertFalse(main.getBooleanExtra("consent", true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchSkipsThePageWithTheStoredChoice() {
        prefs().edit().putBoolean("consentinit", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // With a stored choice nothing loads, and MainActivity starts at once with that choice.
        assertNull(page(splash));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("consent", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingWithoutAChoiceShowsThePageAgainAndADeclineIsKept() throws Exception {
        // This launch is destroyed without any choice, so nothing is stored and the next launch
        // shows the page again.
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("file:///android_asset/consentform.html", page(splash));

        Launcher.press(splash, "no", "lessRilevantClick");
        Launcher.press(splash, "ex", "exitClick");
        // After a decline and exit, a new launch skips the page and passes false.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(page(splash));
        assertFalse(shadowOf(splash).getNextStartedActivity().getBooleanExtra("consent", true));
    }

    @Test
    public void openedFromSettingsThePageShowsAgainAndExitOnlyReturns() throws Exception {
        prefs().edit().putBoolean("consentinit", true).commit();
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("isSetting", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, fromSettings).setup().get();
        assertEquals("file:///android_asset/consentform.html", page(splash));

        Launcher.press(splash, "ex", "exitClick");
        assertTrue(splash.isFinishing());
        // From settings, exit finishes without starting MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
