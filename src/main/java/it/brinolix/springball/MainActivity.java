/*
 * Starts SpringBallGame inside the libGDX Android backend and gives it the window services it
 * cannot reach on its own: fullscreen flags, the consent page and the billing manager. The
 * AdManager is attached before initialize, so the game already holds it by the time initialize
 * starts running it.
 */
package it.brinolix.springball;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import billing.AdManager;
import game.ball.GameHost;
import game.ball.SpringBallGame;

/**
 * The libGDX host: it runs SpringBallGame and serves the screens that need the Android window.
 */
public class MainActivity extends AndroidApplication implements GameHost {

    public SpringBallGame game;

    /**
     * The consent choice made on the consent page travels as the "consent" extra.
     */
    public static Intent newIntent(Context context, boolean consent) {
        Intent intent = new Intent(context, MainActivity.class);
        // The key "consent" is the contract with whatever reads this intent, so it must match on
        // both sides.
        intent.putExtra("consent", consent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same activity fills both constructor arguments.
        game = new SpringBallGame(this, this);
        // Creating the AdManager here starts the billing connection at once, before the game loop
        // runs.
        game.adManager = new AdManager(this);
        // initialize hands the activity's content view to libGDX, which then runs the game on its
        // render thread.
        initialize(game, new AndroidApplicationConfiguration());
    }

    /**
     * Window flags may only change on the UI thread.
     */
    public void setFullscreen(final boolean fullscreen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toggling a single flag leaves any other window flags as they were.
                if (fullscreen) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
    }

    /**
     * Opens the consent page again; its exit returns here.
     */
    public void showConsentForm() {
        Intent intent = new Intent(this, SplashActivity.class);
        // isSetting set to true lets the started activity tell this call apart from its other
        // starts.
        intent.putExtra("isSetting", true);
        startActivity(intent);
    }

    /**
     * The host holds no ad of its own: the level screen loads and shows its ads itself.
     */
    public void resetAds() {
    }
}
