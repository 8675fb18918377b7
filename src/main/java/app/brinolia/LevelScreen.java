/*
 * Runs one level of a ball-launching physics game on libGDX with Box2D. show() builds the HUD
 * stage and reads lives, jokers and score from SharedPreferences. When a reload is pending, show()
 * also creates a fresh World and fills it from per-level JSON through loadLevel(). render() is a
 * state machine over levelState (Loading, Active, Completed, NextLevel, Failure, Paused) that
 * draws the world, moves the camera, awards stars and steps physics every frame. Touch releases in
 * the lower screen launch the ball; when lives run out, input moves to the HUD stage, where a
 * sliding panel offers retry, a joker, a rewarded video or the shop. Ads are loaded on the Android
 * main thread, and the reward is posted back to the render thread.
 */
package app.brinolia;

import ui.IconGroup;
import ui.MessageLabel;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.physics.AnimatedObstacle;
import app.physics.Ball;
import app.physics.BasketObject;
import app.physics.Bouncer;
import app.physics.PipeLayer;
import app.physics.SlidingPlatform;
import app.physics.SpriteBody;
import app.physics.StaticBodyLayer;
import app.physics.SurfaceLayer;
import app.physics.TriggerZone;
import app.physics.Windmill;
import app.physics.Windmill2;
import game.Assets;
import game.ContactHandler;
import game.GameState;
import game.SoundManager;
import game.UiUtils;
import game.ViewportUtils;
import game.ball.SpringBallGame;
import it.brinolix.springball.R;
import ui.LabelWithIcon;
import ui.PlainImage;
import ui.TextLabel;
import ui.TextureButton;
import ui.TouchButton;

/**
 * A ScreenAdapter whose state lives in mutable fields shared by render(), the input callbacks and
 * the ad callbacks. render() steps physicsWorld, which show() creates only while needsWorldReload
 * is set, so setPendingReload(true) has to come before the first show().
 */
public class LevelScreen extends ScreenAdapter {

    /**
     * Multiplied by the ball's aimLength to get the launch impulse. The aim vector is normalized
     * first, so an aimLength of 200 gives an impulse of length 10.
     */
    private float impulseScale = 0.05f;

    /**
     * Counts hidden balls this level; the values 0, 1 and 2 pick which star flies to the HUD. It
     * is reset in NextLevel and on a world reload.
     */
    private int starsCollected = 0;
    /**
     * Read from the "balltype" preference in show() and passed to every Ball built here.
     */
    private int ballType = 1;

    // Services
    private SpringBallGame game;
    private OrthographicCamera camera;
    /**
     * The Activity handed to the ad loaders and used for runOnUiThread.
     */
    private AndroidApplication platform;
    /**
     * touchUp acts only while this is true; render clears it for the frame in which a hidden ball
     * is scored.
     */
    private boolean inputEnabled;
    /**
     * Runs 1 to 10 inside a mission, and mission runs 1 to 9; NextLevel advances both.
     */
    private int level;
    private int mission;
    /**
     * True only at mission 1 level 1, and cleared by the first launch. While it is true, render
     * draws demoSprite, which loadLevel places at the ball spawn point.
     */
    private boolean demoMode;
    /**
     * Base lives. The "lifetotal" preference stores only the lives above this value, and show()
     * adds the two back together.
     */
    private int initialLives;
    /**
     * Created in the constructor and disposed in dispose(); it is used for world drawing only,
     * since hudStage draws with its own batch.
     */
    private final SpriteBatch spriteBatch;
    private Assets assets;
    private SharedPreferences preferences;
    private Skin skin;

    // HUD
    private PlainImage starLeft;
    private PlainImage starCenter;
    private PlainImage starRight;
    private IconGroup buttonPanel;
    private float density;
    /**
     * Screen size divided by a 1280x720 reference. Level JSON positions and sizes are in reference
     * units, so a 1920x1080 screen scales them by 1.5.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Camera viewport divided by the same 1280x720 reference; show() sets this.
     */
    private float viewScaleX;
    private float viewScaleY;
    /**
     * The gameplay input. It is swapped for hudStage while the panel is down, and swapped back by
     * retry and by grantReward().
     */
    private InputProcessor inputProcessor;
    private TextureAtlas footerAtlas;
    private TextureAtlas footerAtlasRegion;
    private Drawable backgroundDrawable;
    private TextureAtlas backgroundAtlas;
    private PlainImage starGreyLeft;
    private PlainImage starGreyCenter;
    private PlainImage starGreyRight;
    /**
     * Set in show() to three quarters of an eighth of the HUD height (67.5 at 720), and used for
     * both the grey and the gold stars.
     */
    private float starSize;
    private Stage hudStage;
    /**
     * Taken from ground.minY in loadLevel and handed to every ball through setGroundY.
     */
    private float ballStartY;
    /**
     * Reused by both touch handlers and unprojected in place, so no new vector is needed per
     * touch; show() allocates it.
     */
    private Vector3 touchPoint;
    /**
     * Taken from the "ball" entry of the level JSON; spawnBall reuses it for every later ball.
     */
    private Vector2 ballSpawnPosition;
    /**
     * Shared by the first ball and every ball that spawnBall creates.
     */
    private FixtureDef ballFixture;
    private MessageLabel infoLabel;
    private TextLabel jollyCounterLabel;
    private TextLabel lifeCounterLabel;
    private TextLabel levelLabel;
    private LabelWithIcon starCounterLabel;
    private Image heartIconRight;
    private Image heartImage;

    /**
     * Score waiting to move into the displayed scoreCount; render drains it 15 points per frame.
     */
    private int pendingScoreGain;
    private int jollyCount;
    private Sprite demoSprite;
    /**
     * Frames spent in the current Loading, Completed or Failure state. It drives the slide
     * animations and is reset when the state ends.
     */
    private int stateFrameCounter;
    /**
     * Holds a GameState constant and is compared by identity in render().
     */
    private Enum<?> levelState;
    /**
     * Set through setPendingReload; show() rebuilds the world only when it is true, then clears
     * it.
     */
    private boolean needsWorldReload;

    private World physicsWorld;
    private ArrayList<Ball> balls;
    private ArrayList<Bouncer> kinematicObjects;
    private ArrayList<Windmill2> windmills;
    private ArrayList<TriggerZone> inverters;
    private ArrayList<SlidingPlatform> dynamicObjects;
    private ArrayList<AnimatedObstacle> mines;
    private ArrayList<SpriteBody> boxes;
    /**
     * The ball that the input handlers act on. It is replaced by each new Ball, while balls holds
     * all of them for drawing.
     */
    private Ball ballObject;

    private StaticBodyLayer surfaceBodies;
    private SurfaceLayer ground;
    /**
     * Set by the joker button. render completes the level once the basket's star effect reports
     * complete.
     */
    private boolean completionPending;
    /**
     * Recomputed in render from the ball's height. touchDown and touchUp act only while it is
     * true.
     */
    private boolean ballInView;
    /**
     * Half the viewport height, set in show(). render compares ball heights against it to decide
     * when the camera follows.
     */
    float viewTopY;
    private BasketObject basket;
    private PipeLayer movingSurface;
    /**
     * Shown in starCounterLabel. It starts at the stored total and catches up with
     * pendingScoreGain.
     */
    private int scoreCount;
    private int scoreTotal;
    private TouchButton levelsButton;
    /**
     * The camera position copied on the first render frame; render restores it once the ball falls
     * back below viewTopY.
     */
    private Vector3 cameraPosition;
    /**
     * Current lives. It is loaded in show() as initialLives plus "lifetotal" and saved back after
     * every change.
     */
    private int lifeCount;

    //ADMOB
    private boolean videoAdReady;
    private RewardedAd rewardedAd;
    private AdManagerInterstitialAd interstitialAd;

    /**
     * Attached by reloadInterstitialAd, so each dismissed interstitial triggers the load of the
     * next one.
     */
    final FullScreenContentCallback reloadCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            reloadInterstitialAd();
        }
    };

    /**
     * Attached to every rewarded ad. On dismissal it drops the used ad and starts loading a new
     * one.
     */
    FullScreenContentCallback rewardedCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            rewardedAd = null; // Previene il riutilizzo dell'annuncio
            loadRewardedAd();
        }

        @Override
        public void onAdShowedFullScreenContent() {

        }
    };

    /**
     * Only stores the ids, note the order level then mission. loadLevel and NextLevel read them
     * later.
     */
    public void setLevelIds(int level, int mission) {
        this.mission = mission;
        this.level = level;
    }

    /**
     * Read once by the next show(), which rebuilds the world and resets the level when it is true.
     */
    public void setPendingReload(boolean pending) {
        this.needsWorldReload = pending;
    }

    /**
     * Posted to the render thread from the rewarded ad's reward listener. It gives 2 lives, which
     * matches the "+2" label on the panel, resumes play and slides the panel back above the stage.
     */
    public void grantReward() {
        lifeCount += 2;
        lifeCounterLabel.setText(String.valueOf(lifeCount));
        levelState = GameState.Active;
        // Takes input back from hudStage, which owned it while the panel was down.
        Gdx.input.setInputProcessor(inputProcessor);
        UiUtils.slideToY(buttonPanel, hudStage.getHeight() + buttonPanel.getHeight());
        game.activity.setFullscreen(false);
        starLeft.setVisible(true);
        starCenter.setVisible(true);
        starRight.setVisible(true);
        ((TouchButton) buttonPanel.findActor("buttonVideo")).fireTouchUp();
        // Shows the reward message string centred across the HUD at 80% of its height.
        infoLabel.setMessage(game.hostActivity.getResources().getString(R.string.premium_game_video));
        infoLabel.setPosition(hudStage.getWidth() / 2 - infoLabel.getWidth() / 2, hudStage.getHeight() * 0.8f);
        infoLabel.setVisible(true);
    }

    /**
     * Stores the services and starts both ad loads on the UI thread; the HUD, the lists and the
     * world are built later in show().
     */
    public LevelScreen(OrthographicCamera camera, final int level, final int mission, SpringBallGame game) {

        this.game = game;
        this.camera = camera;
        this.camera.update();
        this.platform = this.game.getActivity();
        this.level = level;
        this.mission = mission;
        // Both comparisons are evaluated because of the single &, and the result is true only for
        // mission 1 level 1.
        this.demoMode = mission == 1 & level == 1;
        this.initialLives = 5;


        spriteBatch = new SpriteBatch();
        assets = this.game.getAssets();
        preferences = this.game.getPreferences();
        skin = assets.getSkin();
        this.density = Resources.getSystem().getDisplayMetrics().density;
        // A 1920x1080 screen gives a scaleX and scaleY of 1.5.
        this.scaleX = Gdx.graphics.getWidth() / 1280f;
        this.scaleY = Gdx.graphics.getHeight() / 720f;

        // Both touch handlers unproject into world coordinates and split at world y = 0.45 *
        // viewportHeight, which is 324 for a 720-unit viewport. A press above that line goes to
        // the HUD buttons, and a release below it launches or ends the shot.
        inputProcessor = new InputProcessor() {

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                touchPoint.set(screenX, screenY, 0);
                // Unprojecting turns the y-down screen coordinate into a world coordinate through
                // the camera's current position and zoom.
                camera.unproject(touchPoint);
                // Touches in the upper part of the screen go to the HUD buttons
                if (touchPoint.y > camera.viewportHeight / 2 - camera.viewportHeight * 0.05f){
                    try {
                        // HUD presses count only while the ball is at or below viewTopY and the
                        // level is not completed.
                        if (ballInView & levelState != GameState.Completed) {
                            ballObject.enabled = true;

                            TouchButton jokerButton = (TouchButton) buttonPanel.findActor("buttonJoker");
                            TouchButton videoButton = (TouchButton) buttonPanel.findActor("buttonVideo");
                            TouchButton updateButton = (TouchButton) buttonPanel.findActor("buttonUpdate");
                            // hudStage uses a pixel viewport with y pointing up, so the screen y
                            // is flipped: on a 720-pixel screen a touch at screenY 36 becomes 684,
                            // where levelsButton sits.
                            Vector3 hudPoint = new Vector3(screenX, Gdx.graphics.getHeight()-screenY, 0);
                            // Panel buttons are tested against the world touch point moved down by
                            // half the viewport height and up by half the tested button's height,
                            // while levelsButton is tested in stage pixels.
                            Vector3 jokerPoint = new Vector3(touchPoint.x, touchPoint.y-camera.viewportHeight/2+jokerButton.getHeight()/2f, 0);
                            Vector3 panelPoint = new Vector3(touchPoint.x, touchPoint.y-camera.viewportHeight/2+levelsButton.getHeight()/2f, 0);


                            // The first hit wins, in the order levels, joker, video, update, so
                            // overlapping buttons never fire together.
                            if(levelsButton.hitTest(hudPoint)) {
                                levelsButton.fireTouchDown();
                            }  else if (jokerButton.hitTest(jokerPoint)) {
                                jokerButton.fireTouchDown();
                            } else if (videoButton.hitTest(panelPoint)) {
                                videoButton.fireTouchDown();
                            }else if (updateButton.hitTest(panelPoint)) {
                                updateButton.fireTouchDown();
                            }


                        }else{
                            ballObject.enabled = false;
                        }
                        ballObject.enabled = false;

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                // The event is always reported as handled, whether or not a button was hit.
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                touchPoint.set(screenX, screenY, 0);
                camera.unproject(touchPoint);
                // Releasing in the lower part of the screen launches the ball
                if (touchPoint.y < camera.viewportHeight / 2 - camera.viewportHeight * 0.05f & ballObject.body != null & inputEnabled) {
                    // Gives the direction from the ball's centre to the release point. Normalizing
                    // keeps only the direction, and the strength comes from aimLength.
                    Vector2 aim = new Vector2(touchPoint.x, touchPoint.y).sub(new Vector2(ballObject.body.getPosition().x, ballObject.body.getPosition().y));
                    Vector2 impulse = aim.nor();
                    try {
                        if (!ballObject.launched & ballObject.visible & ballInView & levelState != GameState.Completed) {
                            // With an aimLength of 300 and impulseScale 0.05, the impulse has
                            // length 15 along the aim direction.
                            impulse.scl(ballObject.aimLength * impulseScale);
                            ballObject.launched = true;
                            demoMode = false;
                            // A pull longer than a quarter of the viewport height, 180 units at
                            // 720, plays the stronger spring sound.
                            if(ballObject.aimLength > camera.viewportHeight/4){
                                game.getSoundManager().playSound(SoundManager.SoundEffect.SPRING2.name(),0.8f);
                            }else{
                                game.getSoundManager().playSound(SoundManager.SoundEffect.SPRING1.name(),0.8f);
                            }
                            ballObject.body.applyLinearImpulse(impulse, ballObject.body.getWorldCenter(), true);
                        } else {
                            if (ballObject.body.getPosition().y < camera.viewportHeight/2){
                                if (!ballObject.finished) {
                                    // With no lives left, the panel slides down and input moves to
                                    // hudStage so its buttons get touches. The star actors are
                                    // hidden, and the video button is shown only if a rewarded ad
                                    // is loaded. Returning early keeps a life from being taken.
                                    if (lifeCount <= 0) {
                                        UiUtils.slideDown(buttonPanel);
                                        game.getSoundManager().playSound(SoundManager.SoundEffect.FAILURE.name(), 0.8f);
                                        // Together with levelsSinceInterstitial this decides in
                                        // showInterstitialIfDue when an interstitial is shown.
                                        SpringBallGame.failuresSinceInterstitial++;
                                        ((TouchButton) buttonPanel.findActor("buttonVideo")).setVisible(videoAdReady);
                                        game.activity.setFullscreen(true);
                                        starLeft.setVisible(false);
                                        starCenter.setVisible(false);
                                        starRight.setVisible(false);
                                        Gdx.input.setInputProcessor(hudStage);
                                        levelState = GameState.Paused;
                                        return true;
                                    }
                                    loseLife();
                                    // Marking the ball finished sends the next qualifying release
                                    // into the branch below, which hides it.
                                    ballObject.finished = true;
                                    game.getSoundManager().playSound(SoundManager.SoundEffect.BALLOUT.name(), 0.8f);
                                } else {
                                    // Once hidden, the ball is destroyed and removed by render,
                                    // and on the next frame the empty list makes render call
                                    // spawnBall at ballSpawnPosition.
                                    ballObject.visible = false;
                                    // This is the same pause as above, reached after the last life
                                    // was spent on this ball.
                                    if (lifeCount == 0) {
                                        levelState = GameState.Paused;
                                        ((TouchButton) buttonPanel.findActor("buttonVideo")).setVisible(videoAdReady);
                                        UiUtils.slideDown(buttonPanel);
                                        SpringBallGame.failuresSinceInterstitial++;
                                        game.getSoundManager().playSound(SoundManager.SoundEffect.FAILURE.name(), 0.8f);
                                        game.activity.setFullscreen(true);
                                        starLeft.setVisible(false);
                                        starCenter.setVisible(false);
                                        starRight.setVisible(false);
                                        Gdx.input.setInputProcessor(hudStage);
                                        return true;
                                    }
                                    game.getSoundManager().playSound(SoundManager.SoundEffect.BALLIN.name(), 0.8f);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.getStackTrace();

                    }
                }
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // The remaining input events are not handled here and return false.
                return false;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return false;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                return false;
            }

            @Override
            public boolean keyDown(int keycode) {
                return false;
            }

            @Override
            public boolean keyUp(int keycode) {
                return false;
            }

            @Override
            public boolean keyTyped(char character) {
                return false;
            }
        };
        // Attached only to the interstitial loaded by the constructor, and it does nothing on
        // dismissal. show() calls reloadInterstitialAd, whose ads carry reloadCallback.
        FullScreenContentCallback dismissCallback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
            }
        };
        try {
            // The ads SDK is driven from the Android main thread, while this constructor runs on
            // the render thread, so loading is posted with runOnUiThread.
            this.game.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManagerInterstitialAd.load(game.hostActivity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                            new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                                    // The loaded ad replaces any earlier one; a failed load leaves
                                    // the previous reference as it was.
                                    LevelScreen.this.interstitialAd = interstitialAd;
                                    LevelScreen.this.interstitialAd.setImmersiveMode(true);
                                    LevelScreen.this.interstitialAd.setFullScreenContentCallback(dismissCallback);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                }
                            });
                }
            });
            } catch (Exception e) {
               
            }
        try {
            this.game.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // There is no failure callback here, so when loading fails, videoAdReady stays
                    // false and the video button stays hidden.
                    RewardedAd.load(platform, "YOUR_REWARDED_AD_UNIT_ID",
                            new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedAd ad) {
                                    rewardedAd = ad;
                                    rewardedAd.setImmersiveMode(true);
                                    rewardedAd.setFullScreenContentCallback(rewardedCallback);
                                    // Marks the ad as ready and shows the video button in
                                    // buttonPanel, which buildHud creates.
                                    videoAdReady = true;
                                    ((TouchButton) buttonPanel.findActor("buttonVideo")).setVisible(videoAdReady);
                                }
                            });
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Removes every Box2D body from physicsWorld. The object lists are not cleared here: show()
     * recreates them before loadLevel, and loadLevel clears balls.
     */
    private void clearBodies() {
        Array<Body> bodies = new Array<Body>();
        physicsWorld.getBodies(bodies);
        // Bodies are collected into a separate array first, then deactivated and destroyed one by
        // one, last first.
        for (int i = bodies.size - 1; i >= 0; i--) {
            bodies.get(i).setActive(false);
            physicsWorld.destroyBody(bodies.get(i));
        }
        bodies.clear();
    }

    /**
     * Loads a fresh interstitial on the UI thread and attaches reloadCallback, so each dismissal
     * chains another load. A failed load keeps the previous reference in interstitialAd.
     */
    private void reloadInterstitialAd() {
        try {
            this.game.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManagerInterstitialAd.load(game.hostActivity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                            new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                                    LevelScreen.this.interstitialAd = interstitialAd;
                                    LevelScreen.this.interstitialAd.setImmersiveMode(true);
                                    LevelScreen.this.interstitialAd.setFullScreenContentCallback(reloadCallback);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                }
                            });
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Called only from rewardedCallback's dismissal, which arrives on the Android main thread, so
     * this method loads the ad directly.
     */
    private void loadRewardedAd() {
        RewardedAd.load(platform, "YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setImmersiveMode(true);
                        rewardedAd.setFullScreenContentCallback(rewardedCallback);
                        videoAdReady = true;
                        ((TouchButton) buttonPanel.findActor("buttonVideo")).setVisible(videoAdReady);
                    }
                });

    }


    /**
     * Builds a new ball at the stored spawn point with the shared fixture and ballType, and a size
     * of 4.2% of the screen height (30.24 on a 720-pixel screen). Unlike the first ball in
     * loadLevel, its body is left active.
     */
    private void spawnBall() {
        ballObject = new Ball(physicsWorld, camera, assets, game.soundManager,
                ballFixture, ballType, ballSpawnPosition.x, ballSpawnPosition.y, 0.042f * Gdx.graphics.getHeight(), (short) 0x0002, (short) (128 | 8 | 4 | 2));
        ballObject.setGroundY(ballStartY);
        balls.add(ballObject);
    }

    /**
     * Builds the failure panel as an IconGroup centred on the stage and placed one button height
     * above its top edge, so it starts out of view until UiUtils.slideDown brings it in. Other
     * code looks children up by the names "buttonJoker", "buttonVideo", "buttonUpdate" and
     * "counterJolly", so renaming any of them breaks those findActor calls.
     */
    private void buildHud() {
        float width = this.hudStage.getWidth();
        // A tenth of the stage height, which is 72 at 720.
        float buttonSize = this.hudStage.getHeight() / 10.0f;
        this.buttonPanel = new IconGroup(this.hudStage.getWidth() / 2.0f, this.hudStage.getHeight() + buttonSize, width, buttonSize);
        TextureRegion gridRegion = this.skin.getRegion("panelup");
        this.buttonPanel.addIcon(gridRegion);
        Actor counter = new TextLabel("0", this.game.largeFont.createLabelStyle(), 0, 0, Align.left);
        counter.setName("counterJolly");
        ((TextLabel) counter).setText(String.valueOf(this.jollyCount));
        Actor skip = new TextLabel("Skip level", this.game.smallFont.createLabelStyle(), 0, 0, Align.left);
        skip.setName("labelSkip");

        Actor buttonRepeat = new TextureButton(skin.getRegion("repeat"),
                skin.getRegion("buttonStarsP"), width / 2f - buttonSize, 0, buttonSize, buttonSize);
        buttonRepeat.setName("buttonRepeat");
        // touchDown returns true so that scene2d also delivers the matching touchUp, where the
        // retry is done.
        buttonRepeat.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                UiUtils.slideUp(buttonPanel);
                game.getSoundManager().playSound(SoundManager.SoundEffect.OUTBODIES.name(), 0.8f);
                game.activity.setFullscreen(false);
                // Failure makes render slide the scene away for 49 frames and then restart the
                // same level through showGameplay.
                levelState = GameState.Failure;
                // Gives input back to the gameplay processor that the panel had taken over.
                Gdx.input.setInputProcessor(inputProcessor);
                game.hostActivity.resetAds();
                starLeft.setVisible(true);
                starCenter.setVisible(true);
                starRight.setVisible(true);
            }
        });
        Actor videoButton = new TouchButton(skin, "buttonVideo", -width / 2 + buttonSize * 2.5f,
                0, buttonSize, buttonSize);
        videoButton.setName("buttonVideo");
        videoButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.getSoundManager().playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                // rewardedAd is null before the first load and after each dismissal; the touch
                // then only plays the click.
                if (rewardedAd != null) {
                    try {
                        // Showing the ad goes through the Android main thread, like loading it.
                        platform.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                rewardedAd.show(platform, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(RewardItem rewardItem) {
                                        // The listener runs on the Android main thread; the
                                        // lives, state and HUD belong to the render thread.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                grantReward();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } catch (Exception exp) {
                    }

                }
                return true;
            }
        });
        Actor buttonJoker = new TouchButton(skin, "buttonJoker", width / 4 * 1,
                0, buttonSize * 1.5f, buttonSize);
        buttonJoker.setName("buttonJoker");
        // With at least one joker, the touch spends one and saves the count to "jollytotal". It
        // then raises the panel, resumes Active and starts the basket's star effect, and render
        // completes the level once that effect ends. With zero jokers the touch does nothing, not
        // even a click.
        buttonJoker.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (jollyCount > 0) {
                    game.getSoundManager().playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                    jollyCount--;
                    // commit() writes the preference synchronously before returning.
                    preferences.edit().putInt("jollytotal", jollyCount).commit();
                    game.getSoundManager().playSound(SoundManager.SoundEffect.SUCCESS.name(), 0.8f);
                    UiUtils.slideToY(buttonPanel, hudStage.getHeight() + buttonPanel.getHeight());
                    game.activity.setFullscreen(false);
                    levelState = GameState.Active;
                    basket.starEffect.start();
                    completionPending = true;
                }
                return true;
            }

        });
        Actor updateButton = new TouchButton(skin, "buttonUpdate", -width / 4 * 1,
                0, buttonSize, buttonSize);
        updateButton.setName("buttonUpdate");
        // A ChangeListener reacts to the button's change event rather than to raw touch events
        // like the other panel buttons.
        updateButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.getSoundManager().playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                game.activity.setFullscreen(false);
                game.showShop(2);
            }
        });
        Actor heartIcon = new Image(new TextureRegion(skin.getRegion("heart")));
        heartIcon.setSize(buttonSize, buttonSize);
        // Child x offsets run from -width/2 to +width/2 around the panel's x, which buildHud sets
        // to the stage centre; the "+2" label is drawn over this heart.
        heartIcon.setPosition(-width / 2f + buttonSize / 2, -buttonSize / 2);
        heartIcon.setName("labelHeartP");
        Actor addHeart = new TextLabel("+2", this.game.largeFont.createLabelStyle(), 0, 0, Align.left);
        addHeart.setName("addHeart");
        addHeart.setPosition(-width / 2f + buttonSize / 2f + heartIcon.getHeight() / 4, -addHeart.getHeight() / 2);


        counter.setPosition(width / 4 * 1 + buttonSize * 1.1f, -counter.getHeight() / 2);
        ((TextLabel) counter).setText("0");

        // Ends the skip label half its own width to the left of the joker at width/4. With a 1280
        // width and a 100-pixel label, it runs from 170 to 270 and the joker starts at 320.
        skip.setPosition(width / 4 * 1 - (skip.getWidth() * (1.5f)), -skip.getHeight() / 2);
        this.buttonPanel.addActor(videoButton);
        this.buttonPanel.addActor(buttonJoker);
        this.buttonPanel.addActor(updateButton);
        // The video button stays hidden until a rewarded ad loads, and resume() later sets the
        // update button from billing readiness.
        videoButton.setVisible(false);
        updateButton.setVisible(true);
        this.buttonPanel.addActor(counter);
        this.buttonPanel.addActor(heartIcon);
        this.buttonPanel.addActor(addHeart);
        this.buttonPanel.addActor(buttonRepeat);
        this.buttonPanel.addActor(skip);

    }

    /**
     * Shows an interstitial after 2 finished levels or 3 failures since the last one, using static
     * counters on SpringBallGame, and only while the "noads" preference, which defaults to true,
     * is true. Both counters reset before the null check runs on the UI thread, so they reset even
     * when no ad is loaded. For example, with levels 1 and failures 3 it shows an ad and writes 0
     * to "intersttotal".
     */
    private void showInterstitialIfDue() {
        if ((SpringBallGame.levelsSinceInterstitial >= 2 || SpringBallGame.failuresSinceInterstitial >= 3) & preferences.getBoolean("noads", true)) {
            SpringBallGame.failuresSinceInterstitial = 0;
            SpringBallGame.levelsSinceInterstitial = 0;
            preferences.edit().putInt("intersttotal", SpringBallGame.levelsSinceInterstitial).commit();
            try {
                platform.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd != null) {
                            interstitialAd.show(game.hostActivity);
                        }
                    }
                });
            } catch (Exception exc) {
            }
        } else {
            // Without an ad, "intersttotal" still receives the current level counter.
            preferences.edit().putInt("intersttotal", SpringBallGame.levelsSinceInterstitial).commit();
        }
    }

    /**
     * Takes one life, saves it, updates the label and drops a copy of the HUD heart off the bottom
     * over 0.5 s. heartImage stays non-null afterwards, which keeps render's finished-ball check
     * from calling this again until render clears it when the ball is removed.
     */
    private void loseLife() {
        TextureRegion iconRegion = new TextureRegion(skin.getRegion("heart"));
        heartImage = new Image(iconRegion);
        heartImage.setSize(heartIconRight.getWidth(), heartIconRight.getHeight());
        heartImage.setPosition(heartIconRight.getX(), heartIconRight.getY());
        heartImage.setName("heartDown");
        lifeCount--;
        // Saves only the lives above initialLives, clamped at 0. Going from 7 to 6 lives stores 1,
        // and show() later rebuilds 5 + 1 = 6; going from 3 to 2 stores 0.
        preferences.edit().putInt("lifetotal", lifeCount - initialLives > 0 ? lifeCount - initialLives : 0).commit();
        lifeCounterLabel.setText(String.valueOf(lifeCount));
        heartImage.addAction(Actions.sequence(
                Actions.moveTo(heartImage.getX(), -camera.viewportHeight - heartImage.getHeight(), 0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (ballObject.finished) {

                        }
                    }
                })
        ));
        hudStage.addActor(heartImage);

    }

    /**
     * Called from show() after physicsWorld, the lists, hudStage, starSize and demoSprite exist.
     * It clears the old bodies, builds the ground and static layers, and adds the moving surface
     * only if its JSON file exists. It then builds one object per entry of the position file
     * according to its "name".
     */
    void loadLevel() {
        clearBodies();
        this.basket = null;
        this.ground = null;
        ground = new SurfaceLayer(physicsWorld, camera, 1, 1);
        ballStartY = ground.minY;
        balls.clear();
        surfaceBodies = null;
        this.surfaceBodies = new StaticBodyLayer(this.physicsWorld, this.camera, assets, mission, level);
        // Names join mission and level directly, so mission 3 level 10 reads
        // "data/surfacebodies310.json".
        if (Gdx.files.internal("data/" + "surfacebodies" + String.valueOf(mission) + String.valueOf(level) + ".json").exists()) {
            this.movingSurface = new PipeLayer(this.physicsWorld, this.camera, "surfacebodies", assets, mission, level);
        }
        else {
            this.movingSurface = null;
        }
        String filename = "data/position" + String.valueOf(mission) + String.valueOf(level) + ".json";
        JSONArray positionObject = null;
        try {
            // Malformed JSON is caught and leaves positionObject null.
            String data = Gdx.files.internal(filename).readString();
            positionObject = new JSONArray(data);
        } catch (JSONException e) {
        }
        try {
            // Each entry has a "name" plus x and y in 1280x720 reference units; the code scales
            // them by scaleX and scaleY, and ViewportUtils converts them to world coordinates.
            // getLong truncates fractions, so 12.7 becomes 12.
            for (int i = 0; i < positionObject.length(); i++) {
                JSONObject jsonObject = positionObject.getJSONObject(i);
                if (jsonObject.getString("name").equalsIgnoreCase("basket")) {
                    FixtureDef bodyParam = new FixtureDef();
                    bodyParam.density = 100.0f;
                    bodyParam.friction = 10.0f;
                    bodyParam.restitution = 0.7f;
                    bodyParam.isSensor = false;
                    // For example, x = 640 on a 1920-pixel-wide screen becomes screen x 960 before
                    // unprojection.
                    Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y") ) * scaleY);
                    this.basket = new BasketObject(this.physicsWorld, this.camera, assets, bodyParam, 1, 4, (130f) * scaleX, (140f) * scaleY, "basket", position.x, position.y, 0, 0, true);

                     // The three gold stars are created fresh for every level load, at y 0, and
                     // render later moves them onto the grey placeholders.
                     starLeft = new PlainImage(new TextureRegion(skin.getRegion("star")), 0, 0, starSize, starSize);
                     starCenter = new PlainImage(new TextureRegion(skin.getRegion("star")), hudStage.getWidth() / 2, 0, starSize, starSize);
                     starRight = new PlainImage(new TextureRegion(skin.getRegion("star")), hudStage.getWidth(), 0, starSize, starSize);
                } else if (jsonObject.getString("name").equalsIgnoreCase("ball")) {
                    FixtureDef bodyParam = new FixtureDef();
                    // The fixture is kept so that spawnBall gives every later ball the same
                    // density, friction and restitution.
                    this.ballFixture = bodyParam;
                    this.ballFixture.density = 0.005f;
                    this.ballFixture.friction = 0.8f;
                    this.ballFixture.restitution = 0.8f;
                    this.ballFixture.isSensor = false;
                    Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                    if (mission == 1 & level == 1) {
                        demoSprite.setPosition(position.x, position.y);
                    }
                    this.ballSpawnPosition = new Vector2(position.x, position.y);
                    this.ballObject = new Ball(this.physicsWorld, this.camera, assets, game.soundManager, this.ballFixture, ballType, position.x, position.y, 0.042f * Gdx.graphics.getHeight(), (short) 0x0002, (short) (128 | 8 | 4 | 2));
                    // The first ball's body starts inactive, so it stays put during Loading until
                    // render activates it on frame 15.
                    this.ballObject.body.setActive(false);
                    this.ballObject.setGroundY(ballStartY);
                    this.balls.add(this.ballObject);
                } else if (jsonObject.getString("name").equalsIgnoreCase("mine")) {
                    FixtureDef bodyParam = new FixtureDef();
                    bodyParam.density = 0.05f;
                    bodyParam.friction = 0.8f;
                    bodyParam.restitution = 0.8f;
                    bodyParam.isSensor = false;
                    Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                    Vector2 minepos = new Vector2(position.x, position.y);
                    // Mines use category 0x0008 with mask 0xFFFF, which sets all 16 filter bits,
                    // and a size of 25 reference units scaled by scaleX.
                    AnimatedObstacle mine = new AnimatedObstacle(this.physicsWorld, this.camera, assets.getPackGameAtlas().findRegion("mineSheet"), bodyParam, minepos.x, minepos.y, 25f * scaleX, (short) 0x0008, (short) (0xFFFF));
                    this.mines.add(mine);
                } else if (jsonObject.getString("name").equalsIgnoreCase("box") || jsonObject.getString("name").equalsIgnoreCase("rotatebox")) {
                    Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                    FixtureDef bodyParam = new FixtureDef();
                    bodyParam.density = 0.01f;
                    bodyParam.friction = 0.5f;
                    bodyParam.restitution = 0.01f;
                    bodyParam.isSensor = false;
                    SpriteBody box;
                    if (!jsonObject.getString("name").equalsIgnoreCase("rotatebox")) {
                        box = new SpriteBody(physicsWorld, camera, assets.getPackGameAtlas().findRegion(jsonObject.getString("type")), bodyParam, position.x, position.y, jsonObject.getLong("w") * scaleX, jsonObject.getLong("h") * scaleY, jsonObject.getLong("ang"), BodyDef.BodyType.DynamicBody, (short) 0x0080, (short) (0x0080 | 0x0004 | 0x0002), jsonObject.getString("type"));
                    } else {
                        box = new Windmill(physicsWorld, camera, assets.getPackAtlas().findRegion(jsonObject.getString("type")), bodyParam, position.x, position.y, jsonObject.getLong("w") * scaleX, jsonObject.getLong("h") * scaleY, jsonObject.getLong("speed"));
                    }

                    boxes.add(box);
                } else if (jsonObject.getString("name").equalsIgnoreCase("windmill")) {
                    Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                    // Every windmill uses the "center1" region as its second texture, besides the
                    // one named by "type".
                    Windmill2 newWindmill = new Windmill2(this.physicsWorld, this.camera, assets.getPackAtlas().findRegion(jsonObject.getString("type")), assets.getPackAtlas().findRegion("center1"), position.x, position.y, jsonObject.getLong("w") * scaleX, jsonObject.getLong("h") * scaleY, jsonObject.getLong("speed"));
                    windmills.add(newWindmill);
                } else if (jsonObject.getString("name").equalsIgnoreCase("kynematic")) {
                    // The type picks the two boolean flags passed to SlidingPlatform: V gives
                    // true/false, O false/false, EV false/true and EO true/true.
                    String platformType = jsonObject.getString("type");
                    float platformAngle = jsonObject.getLong("ang");
                    SlidingPlatform bouncer = null;
                    if (platformType.equalsIgnoreCase("V")) {
                        Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                        bouncer = new SlidingPlatform(this.physicsWorld, this.camera, position.x, position.y, jsonObject.getLong("w") * scaleX, jsonObject.getLong("h") * scaleY, jsonObject.getLong("speed"), platformAngle, assets.getPackAtlas().findRegion(jsonObject.getString("texture")), true, false);

                    } else if (platformType.equalsIgnoreCase("O")) {
                        Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                        bouncer = new SlidingPlatform(this.physicsWorld, this.camera, position.x, position.y, jsonObject.getLong("w") * scaleX, jsonObject.getLong("h") * scaleY, jsonObject.getLong("speed"), platformAngle, assets.getPackAtlas().findRegion(jsonObject.getString("texture")), false, false);

                    } else if (platformType.equalsIgnoreCase("EV")) {
                        Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                        bouncer = new SlidingPlatform(this.physicsWorld, this.camera, position.x, position.y, jsonObject.getLong("w") * scaleX, jsonObject.getLong("h") * scaleY, jsonObject.getLong("speed"), platformAngle, assets.getPackAtlas().findRegion(jsonObject.getString("texture")), false, true);

                    } else if (platformType.equalsIgnoreCase("EO")) {
                        Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                        bouncer = new SlidingPlatform(this.physicsWorld, this.camera, position.x, position.y, jsonObject.getLong("w") * scaleX, jsonObject.getLong("h") * scaleY, jsonObject.getLong("speed"), platformAngle, assets.getPackAtlas().findRegion(jsonObject.getString("texture")), true, true);

                    }
                    // The same platform goes into both lists: dynamicObjects drives bounce and
                    // drawing, and kinematicObjects is tested against inverter bounds each frame.
                    this.dynamicObjects.add(bouncer);
                    this.kinematicObjects.add(bouncer);

                } else if (jsonObject.getString("name").equalsIgnoreCase("inverter")) {
                    Vector2 position = ViewportUtils.unprojectToWorld(camera, jsonObject.getLong("x") * scaleX, (jsonObject.getLong("y")) * scaleY);
                    // Only the zone's bounds are read later, by the inverter checks in render.
                    TriggerZone inverter = new TriggerZone(this.physicsWorld, this.camera, position.x, position.y, null);
                    this.inverters.add(inverter);
                }
            }
            // Start the basket off to the left so it can slide in during loading
            for (int i = 0; i < 15; i++) {
                // The offsets here total -105, counting from 0 down to -14, and the Loading state
                // later calls move with 1 to 14, which total +105.
                this.basket.move(-i, 0, 0);
            }

        } catch (JSONException e) {
            // A missing key ends loading at that entry, so later entries and the basket offset
            // above are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Each frame clears the screen and draws the background three viewport heights tall from the
     * bottom edge, covering the area above the view that the camera moves into while following the
     * ball. It then runs the branch for levelState, draws the HUD and steps physics.
     */
    @Override
    public void render(float v) {


        // tell the SpriteBatch to render in the
        // coordinate system specified by the camera.
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The first frame's camera position becomes the home position that the follow logic
        // returns to.
        if (cameraPosition == null) cameraPosition = camera.position.cpy();
        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        this.backgroundDrawable.draw(spriteBatch, -camera.viewportWidth / 2, -camera.viewportHeight / 2,
                camera.viewportWidth, camera.viewportHeight * 3);
        spriteBatch.draw(this.footerAtlasRegion.findRegion("backgroundFooter"), -camera.viewportWidth / 2,
                -camera.viewportHeight / 2, camera.viewportWidth, camera.viewportHeight * 3);
        spriteBatch.end();
        // Loading lasts 15 frames. On frames 1 to 14 the basket moves by the frame count, and on
        // frame 15 the counter resets, every ball body is activated and play starts. Balls are not
        // drawn in this state.
        if (levelState == GameState.Loading) {
            stateFrameCounter++;
            if (stateFrameCounter == 15) {
                stateFrameCounter = 0;
                levelState = GameState.Active;
                for (int i = 0; i < balls.size(); i++) {
                    balls.get(i).body.setActive(true);
                }
                game.getSoundManager().playSound(SoundManager.SoundEffect.INBODIES.name(), 0.8f);
            } else {

                basket.move(this.stateFrameCounter, 0, 0);
            }
            spriteBatch.begin();
            surfaceBodies.draw(spriteBatch, v);
            basket.drawFront(spriteBatch, v);
            if (this.movingSurface != null) {
                this.movingSurface.draw(spriteBatch, v);
            }
            for (int i = this.windmills.size() - 1; i >= 0; i--) {
                this.windmills.get(i).draw(spriteBatch, v);
            }

            for (int i = this.boxes.size() - 1; i >= 0; i--) {
                this.boxes.get(i).draw(spriteBatch, v);
            }
            for (int i = this.mines.size() - 1; i >= 0; i--) {
                this.mines.get(i).draw(spriteBatch, v);
            }
            // Every frame, each platform that overlaps any inverter's bounds is rearmed, which
            // means platforms times inverters checks.
            for (int i = 0; i < inverters.size(); i++) {
                for (int j = 0; j < kinematicObjects.size(); j++) {
                    if (kinematicObjects.get(j).checkCollision(inverters.get(i).bounds)) {
                        kinematicObjects.get(j).rearm();
                    }
                }
            }
            for (int i = this.dynamicObjects.size() - 1; i >= 0; i--) {
                dynamicObjects.get(i).bounce(dynamicObjects.get(i).getBody());
                dynamicObjects.get(i).render(spriteBatch, v);
            }
            spriteBatch.end();
        } else if (levelState == GameState.Active) {
            spriteBatch.begin();
            // Shadows are drawn before anything else in this branch, so they sit under the world
            // objects.
            for (int i = balls.size() - 1; i >= 0; i--) {
                Ball ball = balls.get(i);
                if (ball.visible) {
                    ball.drawShadow(spriteBatch);
                }
            }
            surfaceBodies.draw(spriteBatch, v);
            for (int i = this.windmills.size() - 1; i >= 0; i--) {
                this.windmills.get(i).draw(spriteBatch, v);
            }
            for (int i = this.mines.size() - 1; i >= 0; i--) {
                this.mines.get(i).draw(spriteBatch, v);
            }
            for (int i = 0; i < inverters.size(); i++) {
                for (int j = 0; j < kinematicObjects.size(); j++) {
                    if (kinematicObjects.get(j).checkCollision(inverters.get(i).bounds)) {
                        kinematicObjects.get(j).rearm();
                    }
                }
            }
            for (int i = this.dynamicObjects.size() - 1; i >= 0; i--) {
                dynamicObjects.get(i).bounce(dynamicObjects.get(i).getBody());
                dynamicObjects.get(i).render(spriteBatch, v);
            }

            // This is reached on the frame after render removed the last ball, which gives the
            // respawn described in touchUp.
            if (balls.isEmpty()) {
                spawnBall();
            }
            // The basket front is drawn before the balls and its back after them, so a ball
            // appears between the two layers.
            basket.drawFront(spriteBatch, v);
            for (int i = this.boxes.size() - 1; i >= 0; i--) {
                this.boxes.get(i).draw(spriteBatch, v);
            }

            for (int i = balls.size() - 1; i >= 0; i--) {
                Ball ball = balls.get(i);
                if (ball.visible) {
                    ball.draw(spriteBatch, v);
                    // ballInView is true while the ball is at or below viewTopY, the top edge of the
                    // view with the camera at home, and touches only launch or press HUD buttons
                    // while it is true.
                    ballInView = !(ball.body.getPosition().y > viewTopY);
                    // While the ball is above viewTopY the camera follows it and changes zoom
                    // by 0.005 per frame, between 1.0 and 1.5, which takes 100 frames each way.
                    // Once it is back below, zoom snaps to 1.0.
                    if (ball.body.getPosition().y > viewTopY & ball.body.getLinearVelocity().y > 0) {
                        // Zoom out when ball moves upward (far away from player)
                        if (camera.zoom < 1.5f) {
                            camera.zoom += 0.005f;
                        }
                        camera.position.set(0, ball.body.getPosition().y - viewTopY, 0);
                    } else if (ball.body.getPosition().y > viewTopY & ball.body.getLinearVelocity().y < 0) {
                        // Zoom back in while the ball falls
                        if (camera.zoom > 1.0f) {
                            camera.zoom -= 0.005f;
                        }
                        camera.position.set(0, ball.body.getPosition().y - viewTopY, 0);
                    } else if (camera.zoom > 1.0f) {
                        camera.zoom = 1.0f;
                        camera.position.set(cameraPosition);
                    }
                    // This also takes a life when the ball is marked finished outside touchUp; the
                    // heartImage guard limits it to one call per ball.
                    if (ball.finished & heartImage == null & lifeCount > 0) {
                        loseLife();
                    }

                    if (completionPending & basket.starEffect.isComplete()) {
                        levelState = GameState.Completed;
                        game.getSoundManager().playSound(SoundManager.SoundEffect.OUTBODIES.name(), 0.8f);
                        completionPending = false;
                    }
                } else {
                    if (lifeCount > 0) {
                        // Clearing heartImage allows the next ball's finish to take a life again.
                        heartImage = null;
                    }
                    if (ball.hidden) {
                        game.getSoundManager().playSound(SoundManager.SoundEffect.SUCCESS.name(), 0.8f);
                        inputEnabled = false;
                        basket.startParticles();
                        if (starsCollected == 0) {
                            // The target x, stage centre - 1.5 * starSize, and the target y,
                            // height - starSize, are the position of starGreyLeft, so the gold
                            // star covers its grey placeholder.
                            starLeft.addAction(Actions.moveTo(-starSize * 1.5f + hudStage.getWidth() / 2f, -starSize + hudStage.getHeight(), 1.5f, Interpolation.linear));
                            hudStage.addActor(starLeft);
                            inputEnabled = true;
                        } else if (starsCollected == 1) {
                            starCenter.addAction(Actions.moveTo(-starSize * 0.5f + hudStage.getWidth() / 2f, -starSize + hudStage.getHeight(), 1.5f, Interpolation.linear));
                            inputEnabled = true;
                            hudStage.addActor(starCenter);
                        } else if (starsCollected == 2) {
                            // The third star ends the level itself after a 1.5 s flight and a 1 s
                            // delay, without needing the joker path.
                            starRight.addAction(Actions.sequence(
                                    Actions.moveTo(+starSize * 0.5f + hudStage.getWidth() / 2f, -starSize + hudStage.getHeight(), 1.5f, Interpolation.linear),
                                    Actions.delay(1f,
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    levelState = GameState.Completed;
                                                    game.getSoundManager().playSound(SoundManager.SoundEffect.OUTBODIES.name(), 0.8f);
                                                }
                                            }))
                            ));
                            // The third star also takes one life and saves "lifetotal" the same
                            // way as loseLife.
                            lifeCount--;
                            preferences.edit().putInt("lifetotal", lifeCount - initialLives > 0 ? lifeCount - initialLives : 0).commit();
                            hudStage.addActor(starRight);
                        }
                        starsCollected++;
                        // The stored total gains 15 at once; pendingScoreGain carries the same 15
                        // to the displayed count, which drains it in a single frame below.
                        pendingScoreGain = 15;
                        scoreTotal = preferences.getInt("scoretotal", 0);
                        int currentTotal = scoreTotal + pendingScoreGain;
                        preferences.edit().putInt("scoretotal", currentTotal).commit();

                    }
                    ball.destroy();
                    // Removing by index is correct here because the loop walks backward, so the
                    // indices still to visit do not shift.
                    balls.remove(i);
                }
            }
            if (this.movingSurface != null) {
                this.movingSurface.draw(spriteBatch, v);
            }
            basket.drawBack(spriteBatch, v);
            if (pendingScoreGain > 0) {
                pendingScoreGain = pendingScoreGain - 15;
                scoreCount += 15;
            }
            starCounterLabel.setText(String.valueOf(scoreCount));
            jollyCounterLabel.setText(String.valueOf(jollyCount));
            if (demoMode) {
                demoSprite.draw(spriteBatch);
            }
            spriteBatch.end();
        } else if (levelState == GameState.Completed) {
            stateFrameCounter++;
            if (stateFrameCounter >= 50) {
                if (basket.starEffect.isComplete()) {

                    // "levelopen" counts levels 1 to 90 across missions, as level select numbers
                    // its buttons. It is only raised, and only up to 90. At mission 1 level 5
                    // with "levelopen" 3 it becomes 6; at "levelopen" 8 it stays.
                    int next = (mission - 1) * 10 + level + 1;
                    if (next <= 90 & preferences.getInt("levelopen", 1) <= next) {
                        preferences.edit().putInt("levelopen", next).commit();
                    }
                    levelState = GameState.NextLevel;
                }
            } else {
                basket.move(this.stateFrameCounter, 0, 0);
                surfaceBodies.shift(this.stateFrameCounter * 2, 0, 0);
                if (this.movingSurface != null) {
                    this.movingSurface.shift(this.stateFrameCounter * 2, 0, 0);
                }
                for (int i = this.windmills.size() - 1; i >= 0; i--) {
                    this.windmills.get(i).shift(this.stateFrameCounter, 0, 0);
                }
                for (int i = this.boxes.size() - 1; i >= 0; i--) {
                    this.boxes.get(i).translate(this.stateFrameCounter, 0, 0);
                }
                for (int i = this.mines.size() - 1; i >= 0; i--) {
                    this.mines.get(i).moveBy(this.stateFrameCounter, 0, 0);
                }
                for (int i = this.dynamicObjects.size() - 1; i >= 0; i--) {
                    dynamicObjects.get(i).bounce(dynamicObjects.get(i).getBody());
                    dynamicObjects.get(i).moveBy(this.stateFrameCounter, 0, 0);
                }
                inputEnabled = true;
            }
            spriteBatch.begin();
            surfaceBodies.draw(spriteBatch, v);
            basket.drawFront(spriteBatch, v);
            if (this.movingSurface != null) {
                this.movingSurface.draw(spriteBatch, v);
            }
            for (int i = this.windmills.size() - 1; i >= 0; i--) {
                this.windmills.get(i).draw(spriteBatch, v);
            }
            for (int i = this.boxes.size() - 1; i >= 0; i--) {
                this.boxes.get(i).draw(spriteBatch, v);
            }
            for (int i = this.mines.size() - 1; i >= 0; i--) {
                this.mines.get(i).draw(spriteBatch, v);
            }
            for (int i = 0; i < inverters.size(); i++) {
                for (int j = 0; j < kinematicObjects.size(); j++) {
                    if (kinematicObjects.get(j).checkCollision(inverters.get(i).bounds)) {
                        kinematicObjects.get(j).rearm();
                    }
                }
            }
            for (int i = this.dynamicObjects.size() - 1; i >= 0; i--) {
                dynamicObjects.get(i).bounce(dynamicObjects.get(i).getBody());
                dynamicObjects.get(i).render(spriteBatch, v);
            }
            spriteBatch.end();
        } else if (levelState == GameState.NextLevel) {
            // NextLevel advances to the next level, and from level 10 to level 1 of the next
            // mission. Mission 9 level 10 wraps to mission 1 and resets "levelcount" to 0, which
            // is then read back and saved as 1, so the label reads "Level 1". Mission 2 level 10
            // becomes mission 3 level 1.
            stateFrameCounter = 0;
            starsCollected = 0;
            hudStage.getActors().removeValue(starLeft, true);
            hudStage.getActors().removeValue(starCenter, true);
            hudStage.getActors().removeValue(starRight, true);
            if (level < 10) {
                this.level = level + 1;
            } else if (level == 10) {
                this.level = 1;
                if (mission == 9) {
                    this.mission = 1;
                    preferences.edit().putInt("levelcount", 0).commit();
                } else {
                    this.mission = mission + 1;
                }
            }
            int countLevel = preferences.getInt("levelcount", 1);
            preferences.edit().putInt("mission", this.mission).commit();
            preferences.edit().putInt("level", level).commit();
            preferences.edit().putInt("levelcount", countLevel + 1).commit();
            levelLabel.setText("Level " + String.valueOf(countLevel + 1));
            // Counts this finished level toward the next interstitial before the check.
            SpringBallGame.levelsSinceInterstitial++;
            showInterstitialIfDue();
            game.showGameplay(level, mission);

        } else if (levelState == GameState.Failure) {
            // Failure uses the same 49-frame slide as Completed. At frame 50 it removes the gold
            // stars, checks for an interstitial and restarts the same level and mission.
            stateFrameCounter++;
            if (stateFrameCounter >= 50) {
                hudStage.getActors().removeValue(starLeft, true);
                hudStage.getActors().removeValue(starCenter, true);
                hudStage.getActors().removeValue(starRight, true);
                showInterstitialIfDue();
                game.showGameplay(level, mission);
                stateFrameCounter = 0;
            } else {
                basket.move(this.stateFrameCounter, 0, 0);
                surfaceBodies.shift(this.stateFrameCounter * 2, 0, 0);
                if (this.movingSurface != null) {
                    this.movingSurface.shift(this.stateFrameCounter * 2, 0, 0);
                }
                for (int i = this.windmills.size() - 1; i >= 0; i--) {
                    this.windmills.get(i).shift(this.stateFrameCounter, 0, 0);
                }
                for (int i = this.boxes.size() - 1; i >= 0; i--) {
                    this.boxes.get(i).translate(this.stateFrameCounter, 0, 0);
                }
                for (int i = this.mines.size() - 1; i >= 0; i--) {
                    this.mines.get(i).moveBy(this.stateFrameCounter, 0, 0);
                }
                for (int i = this.dynamicObjects.size() - 1; i >= 0; i--) {
                    dynamicObjects.get(i).bounce(dynamicObjects.get(i).getBody());
                    dynamicObjects.get(i).moveBy(this.stateFrameCounter, 0, 0);
                }
            }
            spriteBatch.begin();
            surfaceBodies.draw(spriteBatch, v);
            basket.drawFront(spriteBatch, v);
            if (this.movingSurface != null) {
                this.movingSurface.draw(spriteBatch, v);
            }
            for (int i = this.windmills.size() - 1; i >= 0; i--) {
                this.windmills.get(i).draw(spriteBatch, v);
            }

            for (int i = this.boxes.size() - 1; i >= 0; i--) {
                this.boxes.get(i).draw(spriteBatch, v);
            }
            for (int i = this.mines.size() - 1; i >= 0; i--) {
                this.mines.get(i).draw(spriteBatch, v);
            }
            for (int i = 0; i < inverters.size(); i++) {
                for (int j = 0; j < kinematicObjects.size(); j++) {
                    if (kinematicObjects.get(j).checkCollision(inverters.get(i).bounds)) {
                        kinematicObjects.get(j).rearm();
                    }
                }
            }
            for (int i = this.dynamicObjects.size() - 1; i >= 0; i--) {
                dynamicObjects.get(i).bounce(dynamicObjects.get(i).getBody());
                dynamicObjects.get(i).render(spriteBatch, v);
            }


            spriteBatch.end();
        } else if (levelState == GameState.Paused) {
            // Nothing to update while paused
        }

        spriteBatch.begin();


        hudStage.act(v);
        hudStage.draw();
        spriteBatch.end();
        // step the physics simulation forward by 1/20 s
        physicsWorld.step(1f / 20f, 3, 2);
    }


    /**
     * Called each time the screen is shown. It rebuilds the HUD stage and every object list, and
     * reads lives, jokers, score and ball type from preferences. The world is rebuilt only while
     * needsWorldReload is set, and the lists, starSize and demoSprite have to exist before
     * loadLevel runs. buttonPanel is built last, after the world.
     */
    @Override
    public void show() {
        Gdx.input.setInputProcessor(inputProcessor);
        viewScaleX = camera.viewportWidth / 1280;
        viewScaleY = camera.viewportHeight / 720;
        // With a 720-unit viewport, the ball starts to be followed above y = 360.
        viewTopY = camera.viewportHeight / 2;
        // The previous stage and its actors are released before a new one replaces them.
        if (hudStage != null) hudStage.dispose();
        // The viewport matches the screen size in pixels, so HUD coordinates are pixels, which is
        // why touchDown tests levelsButton with raw screen coordinates.
        hudStage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        this.touchPoint = new Vector3(0, 0, 0);
        balls = new ArrayList<Ball>();
        dynamicObjects = new ArrayList<SlidingPlatform>();
        inverters = new ArrayList<TriggerZone>();
        kinematicObjects = new ArrayList<Bouncer>();
        windmills = new ArrayList<Windmill2>();
        boxes = new ArrayList<SpriteBody>();
        mines = new ArrayList<AnimatedObstacle>();
        float heightRows = hudStage.getHeight() / 8.0f;
        levelLabel = new TextLabel("Level " + level,
                game.largeFont.createLabelStyle(), 0, 0, Align.left);
        levelLabel.setName("labelLevel");

        levelLabel.setPosition(hudStage.getWidth() * 3f / 4f - levelLabel.getWidth() / 2, hudStage.getHeight() - levelLabel.getHeight());
        hudStage.addActor(levelLabel);
        starCounterLabel = new LabelWithIcon("0",
                game.largeFont.createLabelStyle(), 0, 0, Align.left, new Image(game.getAssets().getSkin().getRegion("star")));
        starCounterLabel.setName("counterStar");
        starCounterLabel.setPosition(hudStage.getWidth() * 1f / 4f - starCounterLabel.getWidth() / 2, hudStage.getHeight() - starCounterLabel.getHeight());
        hudStage.addActor(starCounterLabel);
        // At 1280x720 the button sits at x 1232, y 684, with a size of 72. Pressing it clears all
        // bodies and goes to level select.
        levelsButton = new TouchButton(skin, "buttonLevels", hudStage.getWidth() - hudStage.getHeight() / 15, hudStage.getHeight() - hudStage.getHeight() / 20,
                hudStage.getHeight() / 10, hudStage.getHeight() / 10);
        levelsButton.setName("buttonLevels");
        levelsButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                clearBodies();
                hudStage.getActors().removeValue(starLeft, true);
                hudStage.getActors().removeValue(starCenter, true);
                hudStage.getActors().removeValue(starRight, true);
                game.getSoundManager().playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                game.showLevelSelect();
                game.activity.setFullscreen(false);
                return true;

            }

        });
        hudStage.addActor(levelsButton);
        heartIconRight = new Image(new TextureRegion(skin.getRegion("heart")));
        heartIconRight.setSize(hudStage.getHeight() / 10, hudStage.getHeight() / 10);
        heartIconRight.setPosition(hudStage.getHeight() / 20, hudStage.getHeight() - hudStage.getHeight() / 10);
        heartIconRight.setName("labelHeart");
        hudStage.addActor(heartIconRight);
        lifeCounterLabel = new TextLabel("0",
                game.largeFont.createLabelStyle(), 0, 0, Align.left);
        lifeCounterLabel.setName("counterLife");
        lifeCounterLabel.setPosition(hudStage.getHeight() / 20 + heartIconRight.getWidth() / 2 - lifeCounterLabel.getWidth() / 2, hudStage.getHeight() - lifeCounterLabel.getHeight());
        lifeCounterLabel.setText(String.valueOf(lifeCount));
        hudStage.addActor(lifeCounterLabel);

        starSize = heightRows * 0.75f;
        starGreyLeft = new PlainImage(new TextureRegion(skin.getRegion("starGrey")), hudStage.getWidth() / 2 - starSize * 1.5f, hudStage.getHeight() - starSize, starSize, starSize);
        starGreyCenter = new PlainImage(new TextureRegion(skin.getRegion("starGrey")), hudStage.getWidth() / 2 - starSize * 0.5f, hudStage.getHeight() - starSize, starSize, starSize);
        starGreyRight = new PlainImage(new TextureRegion(skin.getRegion("starGrey")), hudStage.getWidth() / 2 + starSize * 0.5f, hudStage.getHeight() - starSize, starSize, starSize);
        hudStage.addActor(starGreyLeft);
        hudStage.addActor(starGreyCenter);
        hudStage.addActor(starGreyRight);
        TextureRegion demoReg = new TextureRegion(assets.getPackAtlas().findRegion("demo"));
        demoSprite = new Sprite(demoReg);
        demoSprite.setSize(camera.viewportHeight / 4f, camera.viewportHeight / 4f);
        // For example, a stored "lifetotal" of 2 gives 5 + 2 = 7 lives.
        lifeCount = initialLives + preferences.getInt("lifetotal", 0);
        lifeCounterLabel.setText(String.valueOf(lifeCount));
        jollyCount = preferences.getInt("jollytotal", 0);
        scoreTotal = preferences.getInt("scoretotal", 0);
        scoreCount = scoreTotal;
        starCounterLabel.setText(String.valueOf(scoreTotal));
        footerAtlasRegion = assets.getFooterAtlas(1);
        backgroundAtlas = assets.getWhiteBackAtlas();
        // The tint comes from assets.colors as an "r,g,b" string chosen by the "mission"
        // preference; it is split on commas and used with alpha 1.
        String colorValue = assets.colors.get(assets.getBackgroundColorName(preferences.getInt("mission", 1)));
        String[] rgb = colorValue.split(",");
        backgroundDrawable = UiUtils.createTintedDrawable(backgroundAtlas.findRegion("backgroundback"), UiUtils.createColor(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]), 1));
        ballType = preferences.getInt("balltype", 1);
        if (needsWorldReload) {
            stateFrameCounter = 0;
            starsCollected = 0;
            if (physicsWorld != null) physicsWorld.dispose();
            // Gravity points down along y at 9.81, and the contact handler receives the sound
            // manager.
            physicsWorld = new World(new Vector2(0, -9.81f), true);
            physicsWorld.setContactListener(new ContactHandler(game.soundManager));
            loadLevel();
            hudStage.getActors().removeValue(starLeft, true);
            hudStage.getActors().removeValue(starCenter, true);
            hudStage.getActors().removeValue(starRight, true);
            needsWorldReload = false;
            inputEnabled = true;
            // Loading gives the slide-in and the 15-frame wait before the ball becomes active.
            levelState = GameState.Loading;
        }
        levelLabel.setText("Level " + preferences.getInt("levelcount", 1));
        buildHud();
        hudStage.addActor(buttonPanel);
        ((TouchButton) buttonPanel.findActor("buttonJoker")).fireTouchUp();
        ((TouchButton) buttonPanel.findActor("buttonVideo")).fireTouchUp();
        ((TouchButton) buttonPanel.findActor("buttonUpdate")).fireTouchUp();
        jollyCounterLabel = buttonPanel.findActor("counterJolly");
        jollyCounterLabel.setText(String.valueOf(this.jollyCount));
        infoLabel = new MessageLabel("", game.mediumFont.createLabelStyle(), 0, 0, Align.center);
        infoLabel.setAlignment(Align.top);
        hudStage.addActor(infoLabel);
        // Each showing loads a new interstitial that carries reloadCallback.
        reloadInterstitialAd();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {
    }


    @Override
    public void resume() {
        // The update button is shown only while billing is ready.
        if (game.billingReady) {
            // buildHud always starts this button as visible; only here is it matched to
            // game.billingReady.
            buttonPanel.findActor("buttonUpdate").setVisible(true);
        } else {
            buttonPanel.findActor("buttonUpdate").setVisible(false);
        }

    }

    @Override
    public void hide() {
    }

    /**
     * Releases the world, both atlases, the batch and the HUD stage; footerAtlas is disposed only
     * if it was set.
     */
    @Override
    public void dispose() {
        physicsWorld.dispose();
        footerAtlasRegion.dispose();
        backgroundAtlas.dispose();
        if (footerAtlas != null) footerAtlas.dispose();
        spriteBatch.dispose();
        hudStage.dispose();
    }
}
