/*
 * Top-level libGDX Game that owns the shared camera, sprite batch, assets, sounds, fonts and
 * preferences, and switches between screens. create builds these, hides the system bars on the UI
 * thread and shows the splash screen. Each show method creates its screen on first use, reuses it
 * afterwards, and passes it to setScreen. dispose releases the batch, assets, sounds and ad
 * manager.
 */
package game.ball;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import it.brinolix.springball.MainActivity;

import game.Assets;
import game.FontStyleBuilder;
import game.SoundManager;
import game.UiUtils;

import app.brinolia.BrinoLiaScreen;
import app.brinolia.HomeScreen;
import app.brinolia.LevelScreen;
import app.brinolia.LevelSelectScreen;
import app.brinolia.ShopScreen;
import app.brinolia.SpinnerScreen;
import app.brinolia.SplashScreen;

import billing.AdManager;

public class SpringBallGame extends Game
{
    private static SharedPreferences preferences;
    public LevelScreen gameplayScreen;
    public SoundManager soundManager;
    public AdManager adManager;
    public boolean billingReady;
    public final MainActivity activity;
    protected final GameHost platform;
    public static int levelsSinceInterstitial;
    public static int failuresSinceInterstitial;
    /**
     * Static; showBallScreen sets it before switching, so the ball screen can read the chosen
     * ball.
     */
    public static int offeredBall;
    public FontStyleBuilder smallFont;
    public FontStyleBuilder mediumFont;
    public FontStyleBuilder largeFont;
    public FontStyleBuilder titleFont;
    /**
     * Refers to this game once create has run.
     */
    protected SpringBallGame gameInstance;
    private OrthographicCamera camera;
    private SplashScreen splashScreen;
    private LevelSelectScreen levelSelectScreen;
    private HomeScreen menuScreen;
    private ShopScreen shopScreen;
    private SpinnerScreen spinnerScreen;
    private BrinoLiaScreen ballScreen;
    private SpriteBatch batch;
    private Assets assets;
    public MainActivity hostActivity;

    /**
     * The same activity is stored as platform, so it serves as the GameHost too.
     */
    public SpringBallGame(MainActivity activity, MainActivity hostActivity)
    {
        this.activity = activity;
        this.platform = activity;
        this.hostActivity = hostActivity;
    }

    private void hideSystemUi()
    {
        // Views may only change on the Android UI thread; create runs on the render thread.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                SpringBallGame.this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    public MainActivity getActivity()
    {
        return this.activity;
    }

    public Assets getAssets() {
        return this.assets;
    }

    public SharedPreferences getPreferences()
    {
        return preferences;
    }



    public void create()
    {
        this.gameInstance = this;

        batch = new SpriteBatch();
        // The camera is 50 world units wide, and its height keeps the screen aspect. For example,
        // 1280 by 720 gives 50 by 28.125.
        camera = new OrthographicCamera(50.0F, 50.0F * ((float) Gdx.graphics
                .getHeight() / Gdx.graphics.getWidth()));
        camera.update();

        this.soundManager = new SoundManager();
        this.soundManager.loadSounds();
        this.assets = new Assets();
        // The field is static and set here, so getPreferences returns null until create has run.
        preferences = getActivity().getSharedPreferences("ballspreferences", Context.MODE_PRIVATE);
        // Font sizes follow screen height. At 720 pixels, 4% gives 28 and 6% gives 43, because the
        // cast truncates 43.2.
        this.smallFont = new FontStyleBuilder("DimboRegular", (int)(Gdx.graphics.getHeight() * .04f), new Color(0.9490196F, 0.83137256F, 0.5921569F, 1.0F), new Color(0.23137255F, 0.18039216F, 0.0F, 1.0F), 2);
        this.mediumFont = new FontStyleBuilder("DimboRegular", (int)(Gdx.graphics.getHeight() * .06f), new Color(0.61960787F, 0.77254903F, 0.0F, 1.0F), new Color(0.23137255F, 0.18039216F, 0.0F, 1.0F), 2);
        this.largeFont = new FontStyleBuilder("DimboRegular", (int)(Gdx.graphics.getHeight() * .06f), new Color(0.9490196F, 0.83137256F, 0.5921569F, 1.0F), new Color(0.23137255F, 0.18039216F, 0.0F, 1.0F), 2);
        this.titleFont = new FontStyleBuilder("DimboRegular", (int)(Gdx.graphics.getHeight() * .04f), new Color(1.0F, 0.89411765F, 0.0F, 1.0F), Color.BLACK, 2);
        hideSystemUi();

        this.splashScreen = new SplashScreen(this);
        setScreen(this.splashScreen);
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public void dispose()
    {
        // Game.dispose hides the current screen before the shared resources below are released.
        super.dispose();

        this.batch.dispose();
        this.assets.dispose();
        this.soundManager.disposeAll();
        // The ad manager may never be assigned, so a null one is skipped.
        if (this.adManager != null) {
            this.adManager.destroy();
        }
    }

    /**
     * stringId must be an Android string resource id.
     */
    public final String getString(int stringId) {
        return this.activity.getResources().getString(stringId);
    }



    public void showBallScreen(int ball)
    {
        offeredBall = ball;
        if (this.ballScreen == null) {
            this.ballScreen = new BrinoLiaScreen(this.camera, this);
        }

        setScreen(this.ballScreen);
    }

    public void setFullscreen(boolean fullscreen){
        this.activity.setFullscreen(fullscreen);
    }

    public void showLevelSelect() {
        if (this.levelSelectScreen == null) {
            // The level select screen gets hostActivity rather than this game.
            this.levelSelectScreen = new LevelSelectScreen(this.camera, hostActivity);
        }

        setScreen(this.levelSelectScreen);
    }

    public void showMenu()
    {
        if (this.menuScreen == null)
            this.menuScreen = new HomeScreen(this.camera, this);

        setScreen(this.menuScreen);
    }

    /**
     * Any exception while posting to the UI thread is ignored, so the toast just does not appear.
     */
    public final void showToast(final int stringId)
    {
        try {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    UiUtils.showToast(SpringBallGame.this.activity, stringId, Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
        }
    }

    public void showSpinner()
    {
        if (this.spinnerScreen == null) {
            this.spinnerScreen = new SpinnerScreen(this.camera, this);
        }

        setScreen(this.spinnerScreen);
    }


    public void showShop(int page)
    {
        if (this.shopScreen == null)
            this.shopScreen = new ShopScreen(this.camera, this);

        setScreen(this.shopScreen);
    }

    /**
     * The gameplay screen is created once. Later calls only pass the two values to setLevelIds.
     */
    public void showGameplay(int level, int mission)
    {
        if (this.gameplayScreen == null) {
            this.gameplayScreen = new LevelScreen(this.camera, level, mission, this);
        }
        else {
            this.gameplayScreen.setLevelIds(level, mission);
        }

        // The flag is set on every call, for a new screen and a reused one alike.
        this.gameplayScreen.setPendingReload(true);
        setScreen(this.gameplayScreen);
    }

}
