/*
 * The start: runs the game under Robolectric as a fresh install on a phone would. It opens
 * SplashActivity, presses the consent page's buttons through its JavaScript objects (the WebView
 * runs no script here), starts the MainActivity intent that results and pumps frames through the
 * splash screen into the home menu, printing each screen shown and each step taken.
 * Run it with: mvn -q test -Dtest=Launcher
 */
package host;

import android.content.Intent;
import android.webkit.WebView;

import com.badlogic.gdx.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import app.brinolia.HomeScreen;
import it.brinolix.springball.MainActivity;
import it.brinolix.springball.R;
import it.brinolix.springball.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView page = splash.findViewById(R.id.webView);
        say("SplashActivity shows " + shadowOf(page).getLastLoadedUrl());
        press(splash, "ok", "rilevantClick");
        say("pressed ok: consent " + splash.getSharedPreferences("ballspreferences", 0).getBoolean("consentinit", false));
        press(splash, "ex", "exitClick");
        Intent next = shadowOf(splash).getNextStartedActivity();
        say("pressed exit: starts " + next.getComponent().getShortClassName() + " with consent " + next.getBooleanExtra("consent", false)
                + ", consent page finished " + splash.isFinishing());
        FramePump pump = new FramePump(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        Screen shown = null;
        for (int frame = 0; frame < 400 && !(shown instanceof HomeScreen); frame++) {
            if (pump.screen() != shown) {
                shown = pump.screen();
                say("frame " + frame + ": " + shown.getClass().getSimpleName() + " shows");
            }
            pump.frame();
        }
        pump.until(HomeScreen.class, 1);
        say("home menu is up");
    }

    /**
     * Calls a method of one of the page's JavaScript objects, as the page's button does.
     */
    public static void press(SplashActivity splash, String object, String method) throws Exception {
        Object bridge = shadowOf((WebView) splash.findViewById(R.id.webView)).getJavascriptInterface(object);
        Method click = bridge.getClass().getMethod(method);
        click.setAccessible(true);
        click.invoke(bridge);
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
