/*
 * Runs the shop screen, where the player spends stars on lives and jokers, buys star packs through
 * Play Billing, or watches a rewarded ad. The constructor builds every actor and starts the first
 * ad load, and show() then reads the saved counters from SharedPreferences, starts billing if
 * needed and registers PurchaseHandler. Purchases and spending change starCount and the
 * preferences at once. render() then moves the shown counter toward the new balance in steps of
 * 100 per frame, using pendingStars and starDelta. Reward and exit events only set flags
 * (rewardGranted, screenState), and render() acts on them on the render thread.
 */
package app.brinolia;

import ui.MessageLabel;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import game.ball.SpringBallGame;
import billing.AdManager;
import callbacks.BillingStartCallback;
import callbacks.SkuDetailsCallback;
import game.Assets;
import game.GameState;
import game.SoundManager;
import game.UiUtils;
import it.brinolix.springball.R;
import java.util.ArrayList;
import java.util.List;
import ui.FixedLabel;
import ui.LabelWithIcon;
import ui.TextLabel;
import ui.TouchButton;

import static android.content.ContentValues.TAG;

/**
 * Shop screen of the Spring Ball Game.
 * Stars can be spent on lives and jokers, bought through in-app purchases or earned by watching
 * a rewarded video. GameState is used to switch between the loading and active states.
 */
public class ShopScreen extends ScreenAdapter {
    /**
     * Both atlases are set only in show(), and render() in the Active state reads gameAtlas for
     * the footer, so show() must run before the first Active frame.
     */
    private TextureAtlas gameAtlas;
    private TextureAtlas menuAtlas;
    /**
     * game and gameContext hold the same instance passed to the constructor, so either may be
     * used.
     */
    private SpringBallGame game;
    private SpringBallGame gameContext;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private Assets assets;
    private Stage stage;
    /**
     * Ratios of the stage size to a 1280x720 layout. On a 1920x1080 screen both are 1.5, so the
     * exit button's 90-unit size becomes 135 pixels.
     */
    private float scaleX;
    private float scaleY;
    private SharedPreferences prefs;
    private Skin skin;
    private TextureRegion panelRegion;
    private Image hourglassImage;
    private LabelWithIcon starCounter;
    private TextLabel heartCounter;
    private TextLabel jollyCounter;
    private Image heartImage;
    private Image jollyImage;
    private Image spinnerImage;
    private Image stopImage;
    private TouchButton videoButton;
    private RewardedAd rewardedAd;
    private FixedLabel price5000Label;
    private FixedLabel price20000Label;
    private FixedLabel price50000Label;
    /**
     * Actual star balance, kept equal to the stored "scoretotal" after each purchase or spend,
     * while displayedStars may still trail it.
     */
    private int starCount;
    /**
     * Stars bought but not yet counted up on screen; render() moves 100 per frame from here into
     * displayedStars.
     */
    private int pendingStars;
    /**
     * Stars spent but not yet counted down on screen; it is negative while counting and render()
     * adds 100 per frame until it reaches 0.
     */
    private int starDelta;
    /**
     * Value the star counter shows. It starts at the stored balance in show() and is moved by
     * render() toward starCount.
     */
    private int displayedStars;
    private int heartCount;
    private int jollyCount;
    private Drawable backgroundDrawable;
    /**
     * Holds GameState.Active after show() or GameState.Loading after the exit button, and selects
     * the branch render() takes.
     */
    private Enum<?> screenState;
    /**
     * Frames drawn in the Loading state. show() resets it, so only the first Loading frame after
     * each exit triggers the menu.
     */
    private int loadFrames;
    private TouchButton exitButton;
    private MessageLabel messageLabel;
    private boolean ready = false;
    /**
     * Set true when any ad finishes loading and never reset here, so show() keeps the video button
     * visible once one ad has loaded.
     */
    private boolean adLoaded;
    /**
     * Set by the ad reward listener outside the render loop, then read and cleared in render(),
     * which opens the spinner.
     */
    private boolean rewardGranted;
    private PurchaseHandler purchaseHandler;

    /**
     * Receives billing events from AdManager once show() registers it. It credits bought stars,
     * logs consumption results and starts the SKU query when billing is ready.
     */
    private class PurchaseHandler implements AdManager.PurchaseListener {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {

            // Only the first SKU of each purchase is checked, and purchases with any other SKU are
            // ignored.
            for (Purchase purchase: purchases) {
                switch (purchase.getSkus().get(0)) {
                    case "sku5000":
                        Log.d(TAG, "We have gas5000. Consuming it.");
                        gameContext.adManager.consumePurchase(purchase.getPurchaseToken());
                        // Re-reads the stored total, then sets displayedStars to the old total and
                        // pendingStars to the amount bought, so the counter counts up: 5000 stars
                        // take 50 frames at 100 per frame. The new total is saved before starCount
                        // catches up.
                        starCount = prefs.getInt("scoretotal", 0);
                        displayedStars = starCount;
                        pendingStars = 5000;
                        prefs.edit().putInt("scoretotal", starCount + 5000).commit();
                        // Every star-pack purchase stores "noads" as false.
                        prefs.edit().putBoolean("noads", false).commit();
                        starCount = starCount + 5000;
                        break;
                    case "sku20000":
                        Log.d(TAG, "We have gas20000. Consuming it.");
                        gameContext.adManager.consumePurchase(purchase.getPurchaseToken());
                        // Same flow as the 5000 pack. Here 20000 stars count up over 200 frames.
                        starCount = prefs.getInt("scoretotal", 0);
                        displayedStars = starCount;
                        pendingStars = 20000;
                        prefs.edit().putInt("scoretotal", starCount + 20000).commit();
                        prefs.edit().putBoolean("noads", false).commit();
                        starCount = starCount + 20000;
                        break;
                    case "sku50000":
                        Log.d(TAG, "We have gas50000. Consuming it.");
                        gameContext.adManager.consumePurchase(purchase.getPurchaseToken());
                        // Same flow again. Here 50000 stars count up over 500 frames.
                        starCount = prefs.getInt("scoretotal", 0);
                        displayedStars = starCount;
                        pendingStars = 50000;
                        prefs.edit().putInt("scoretotal", starCount + 50000).commit();
                        prefs.edit().putBoolean("noads", false).commit();
                        starCount = starCount + 50000;
                        break;
                }
            }
        }

        @Override
        public void onConsumeFinished(String purchaseToken, int result) {

            // Stars were already credited in onPurchasesUpdated, so this path only logs and does
            // not wait for consumption to succeed.
            Log.d(TAG, "Consumption finished, result: " + result);

            if (result == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onBillingReady() {
            // SKU details and prices can be requested only after billing reports ready, so the
            // query starts from this callback.
            querySkus();
        }
    }

    /**
     * The per-pack details stay null until querySkus gets an OK answer listing that SKU, and the
     * purchase buttons pass them to launchPurchase as they are. lastSkuDetails holds whichever
     * entry came last in the list.
     */
    private SkuDetails lastSkuDetails;
    private SkuDetails sku5000Details;
    private SkuDetails sku20000Details;
    private SkuDetails sku50000Details;

    /**
     * Attached to every loaded ad. When an ad is dismissed it clears rewardedAd and loads the next
     * one, so the video button can be used again.
     */
    FullScreenContentCallback adCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Drop the shown ad and load a new one.
                    rewardedAd = null;
                    loadRewardedAd();
                }
            };


    /**
     * Constructor for the ShopScreen class.
     * Initializes camera, batch, and stage for rendering.
     *
     * @param cam           The camera used for the viewport.
     * @param springBall The main game instance.
     */
    public ShopScreen(OrthographicCamera cam, final SpringBallGame springBall) {
        this.game = springBall;
        this.camera = cam;
        this.gameContext = springBall;
        this.batch = new SpriteBatch();
        // The batch draws in camera space, centred on the origin, while the stage uses its own
        // pixel viewport. That is why render() draws the background from -viewportWidth/2 and
        // -viewportHeight/2.
        batch.setProjectionMatrix(cam.combined);
        this.assets = springBall.getAssets();
        // The stage viewport matches the screen size in pixels, so stage positions below are
        // fractions of the screen width and height, with the origin at the bottom left.
        stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        scaleX = stage.getWidth() / 1280.0f;
        scaleY = stage.getHeight() / 720.0f;
        prefs = springBall.getPreferences();
        skin = assets.getSkin();
        panelRegion = skin.getRegion("panelT");

        hourglassImage = new Image(skin.getRegion("hourglass"));
        // The hourglass is 20% of the camera height tall and 60% of that wide, and it is centred
        // on the origin. With a 720 viewport height it is 144 by 86.4, placed at (-43.2, -72).
        hourglassImage.setSize(cam.viewportHeight * 2 / 10 * 0.6f, cam.viewportHeight * 2 / 10);
        hourglassImage.setPosition(-hourglassImage.getWidth() / 2, -hourglassImage.getHeight()/ 2);
        starCounter = new LabelWithIcon("0", springBall.largeFont.createLabelStyle(),
                0, 0, Align.left, new Image(springBall.getAssets().getSkin().getRegion("star")));
        starCounter.setName("counterStar");
        // Places the star counter at 90% of the stage width, flush with the top edge.
        starCounter.setPosition(stage.getWidth() - stage.getWidth() / 10, stage.getHeight() - starCounter.getHeight());
        heartCounter = new TextLabel("0", springBall.largeFont.createLabelStyle(), 0, 0, Align.left);
        jollyCounter = new TextLabel("0", springBall.largeFont.createLabelStyle(), 0, 0, Align.left);

        TextureRegion textureRegion = new TextureRegion(skin.getRegion("heart"));
        heartImage = new Image(textureRegion);
        // The heart icon is square at one twelfth of the stage width, about 106.7 pixels on a
        // 1280-wide stage, and sits at a quarter width and three quarters height.
        heartImage.setSize(stage.getWidth() / 12, stage.getWidth() / 12);
        heartImage.setPosition(stage.getWidth() / 4, stage.getHeight() * 3 / 4);
        heartImage.setName("labelHeart");
        heartImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A life costs 200 stars. Below that balance, only the message appears and nothing
                // changes.
                if(starCount >= 200) {
                    springBall.getSoundManager().
                            playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                    // Subtracting 200 from starDelta makes render() count the shown balance down
                    // over two frames, 100 each, while starCount drops at once.
                    starDelta -= 200;
                    starCount = starCount - 200;
                    heartCount = heartCount + 1;
                    // Each commit writes the preference synchronously, so the new balance and life
                    // count are stored before the handler returns.
                    prefs.edit().putInt("scoretotal", starCount).commit();
                    prefs.edit().putInt("lifetotal", heartCount).commit();
                }else {
                    // messageLabel is created in show(), which also sets the stage as input
                    // processor, so it exists before any click can reach this handler.
                    messageLabel.setMessage(springBall.hostActivity.getResources().getString(R.string.insufcient_star));
                    messageLabel.setPosition(stage.getWidth() / 2 - messageLabel.getWidth() / 2, stage.getHeight() * .9f);
                    messageLabel.setVisible(true);
                }
            }
        });

        Label.LabelStyle  buttonFont = springBall.smallFont.createLabelStyle();
        // The cost tags under the heart and joker share this small-font style on the "starpoints"
        // background.
        buttonFont.background = new TextureRegionDrawable(assets.getPackGameAtlas().findRegion("starpoints"));
        FixedLabel starsLabel = new FixedLabel(String.valueOf(200), buttonFont, heartImage.getX() - heartImage.getWidth(),
                heartImage.getY(), stage.getWidth() / 12, stage.getWidth() / 24, Align.center);
        // Puts the life count just right of the heart icon, one thirtieth of the stage width past
        // its left edge.
        heartCounter.setPosition(stage.getWidth() / 4 + stage.getWidth()/30, heartImage.getY() + heartCounter.getHeight() / 2);
        TextureRegion textureRegionJolly = new TextureRegion(skin.getRegion("joker"));
        jollyImage = new Image(textureRegionJolly);
        jollyImage.setSize(stage.getWidth() / 10, stage.getWidth() / 12);
        jollyImage.setPosition(stage.getWidth() / 4, stage.getHeight() / 2);
        jollyImage.setName("labelJolly");
        jollyImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A joker costs 400 stars, so starDelta makes the counter count down over four
                // frames.
                if(starCount >= 400) {
                    springBall.getSoundManager().
                            playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                    starDelta -= 400;
                    starCount = starCount - 400;
                    jollyCount = jollyCount + 1;
                    prefs.edit().putInt("scoretotal", starCount).commit();
                    prefs.edit().putInt("jollytotal", jollyCount).commit();
                }else {
                    messageLabel.setMessage(springBall.hostActivity.getResources().getString(R.string.insufcient_star));
                    messageLabel.setPosition(stage.getWidth() / 2 - messageLabel.getWidth() / 2, stage.getHeight() * .9f);
                    messageLabel.setVisible(true);
                }
            }
        });
        jollyCounter.setPosition(stage.getWidth() / 4 + stage.getWidth()/30, jollyImage.getY() + jollyCounter.getHeight() / 2);
        FixedLabel starsLabelJolly = new FixedLabel(String.valueOf(400), buttonFont,
                jollyImage.getX() - jollyImage.getWidth() * 3 / 4, jollyImage.getY(),
                stage.getWidth() / 12, stage.getWidth() / 24, Align.center);

        // The spinner, stop image and video button share the quarter-width, quarter-height spot.
        // stopImage stays visible until an ad loads, then the video button replaces it.
        TextureRegion textureRegionSpinner = new TextureRegion(skin.getRegion("spinner"));
        spinnerImage = new Image(textureRegionSpinner);
        spinnerImage.setSize(stage.getWidth() / 12, stage.getWidth() / 12);
        spinnerImage.setPosition(stage.getWidth() / 4, stage.getHeight() / 4);
        spinnerImage.setName("labelRuota");
        TextureRegion textureRegionStop = new TextureRegion(skin.getRegion("spinnerStop"));
        stopImage = new Image(textureRegionStop);
        stopImage.setSize(stage.getWidth() / 12, stage.getWidth() / 12);
        stopImage.setPosition(stage.getWidth() / 4, stage.getHeight() / 4);
        stopImage.setName("labelStop");

        // The video button is offset to overlap the spinner icon and starts hidden, as set below.
        videoButton = new TouchButton(skin, "buttonVideo", stage.getWidth() / 4 - stage.getWidth() / 22,
                stage.getHeight() / 4 + stage.getWidth() / 24, stage.getWidth()/12, stage.getWidth() / 12);
        videoButton.setName("buttonVideo");
        videoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                springBall.getSoundManager().
                        playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                // Without a loaded ad, a press only plays the click sound.
                if(rewardedAd != null) {
                    try {
                        // The rewarded ad is shown on the Android UI thread, because this listener
                        // runs on the libGDX render thread.
                        springBall.hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rewardedAd.show(springBall.hostActivity, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(RewardItem rewardItem) {
                                        // Handle the reward.
                                        rewardGranted = true;
                                    }
                                });
                            }
                        });
                    }catch(Exception e1){e1.getMessage();}
                }
            }
        });
        videoButton.setVisible(false);
        // Keeps the stop image shown until onAdLoaded swaps it for the video button.
        stopImage.setVisible(true);

        TextureRegion texture5000Region = new TextureRegion(skin.getRegion("stars5000"));
        Actor image5000 = new Image(texture5000Region);
        image5000.setSize(stage.getWidth() / 6, stage.getWidth() / 12);
        image5000.setPosition(stage.getWidth() * 3 / 4 - stage.getWidth() / 12, stage.getHeight() * 3 / 4);
        image5000.setName("label5000");
        image5000.addListener(new ClickListener() {
            // touchDown returning true claims the touch, so the purchase flow starts on press
            // rather than on release.
            public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                springBall.getSoundManager().
                        playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                 // sku5000Details is still null if querySkus has not yet answered with this SKU.
                 gameContext.adManager.launchPurchase(sku5000Details);
                return true;
            }
        });

        Label.LabelStyle priceLabelStyle = springBall.smallFont.createLabelStyle();
        priceLabelStyle.background = new TextureRegionDrawable(assets.getPackGameAtlas().findRegion("priceTag"));
        // The price tags show the "not available" text until querySkus replaces them with store
        // prices, and they sit below and left of each pack image.
        price5000Label = new FixedLabel(gameContext.getString(R.string.not_available), priceLabelStyle,
                image5000.getX() - image5000.getWidth() / 2,
                image5000.getY() - image5000.getHeight(), stage.getWidth() / 10, stage.getWidth() / 10, Align.center);

        TextureRegion texture20000Region = new TextureRegion(skin.getRegion("stars20000"));
        Actor image20000 = new Image(texture20000Region);
        image20000.setSize(stage.getWidth() / 6, stage.getWidth() / 12);
        image20000.setPosition(stage.getWidth() * 3 / 4 - stage.getWidth() / 12, stage.getHeight() / 2);
        image20000.setName("label20000");
        price20000Label = new FixedLabel(gameContext.getString(R.string.not_available), priceLabelStyle,
                image20000.getX() - image20000.getWidth() / 2,
                image20000.getY() - image20000.getHeight(), stage.getWidth() / 10, stage.getWidth() / 10, Align.center);
        image20000.addListener(new ClickListener() {
            public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                springBall.getSoundManager().
                        playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                gameContext.adManager.launchPurchase(sku20000Details);
                return true;
            }
        });

        TextureRegion texture50000Region = new TextureRegion(skin.getRegion("stars50000"));
        Actor image50000 = new Image(texture50000Region);
        image50000.setSize(stage.getWidth() / 6, stage.getWidth() / 12);
        image50000.setPosition(stage.getWidth() * 3 / 4 - stage.getWidth() / 12, stage.getHeight() / 4);
        image50000.setName("label50000");
        image50000.addListener(new ClickListener() {
            public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                springBall.getSoundManager().
                        playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                gameContext.adManager.launchPurchase(sku50000Details);
                return true;
            }
        });
        price50000Label = new FixedLabel(gameContext.getString(R.string.not_available), priceLabelStyle,
                image50000.getX() - image50000.getWidth() / 2,
                image50000.getY() - image50000.getHeight(), stage.getWidth() / 10, stage.getWidth() / 10, Align.center);

        // The exit button starts fully off-screen to the left at -90*scaleX, with its lower half
        // above the top edge.
        exitButton = new TouchButton(
                skin,
                "buttonExit",
                -scaleX * 90,
                stage.getHeight() - scaleY * 90 / 2,
                scaleX * 90,
                scaleY * 90);
        exitButton.setName("buttonExit");
        exitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                springBall.getSoundManager().
                        playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
                // Only the state changes here, and the next render() frame draws the hourglass and
                // calls showMenu.
                screenState = GameState.Loading;
            }
        });
        // Slides the button right by 135*scaleX over 2 seconds with an overshoot. On a 1280-wide
        // stage it moves from x = -90 to x = 45.
        exitButton.addAction(Actions.moveBy(scaleX * 90 + scaleX * 90 / 2 , 0, 2, Interpolation.swingOut));

        // Actors added later are drawn on top and are hit-tested first, so the pack images added
        // last lie above the price labels they overlap.
        stage.addActor(exitButton);
        stage.addActor(starCounter);
        stage.addActor(heartImage);
        stage.addActor(jollyImage);
        stage.addActor(heartCounter);
        stage.addActor(jollyCounter);
        stage.addActor(spinnerImage);
        stage.addActor(stopImage);
        stage.addActor(videoButton);
        stage.addActor(starsLabelJolly);
        stage.addActor(starsLabel);
        stage.addActor(price5000Label);
        stage.addActor(price20000Label);
        stage.addActor(price50000Label);
        stage.addActor(image5000);
        stage.addActor(image20000);
        stage.addActor(image50000);
        // The handler is only created here, and show() registers it with AdManager each time the
        // screen appears.
        purchaseHandler = new PurchaseHandler();
        try {
            // RewardedAd.load is called on the Android UI thread. The callback reveals the video
            // button in the same way as loadRewardedAd().
            springBall.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();

                RewardedAd.load(springBall.hostActivity, "ca-app-pub-0000000000000000/0000000000",
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                rewardedAd = ad;
                                rewardedAd.setImmersiveMode(true);
                                rewardedAd.setFullScreenContentCallback(adCallback);
                                adLoaded = true;
                                videoButton.setVisible(true);
                                stopImage.setVisible(false);
                            }
                        });
                }
            });
        }catch(Exception e){}
    }

    /**
     * Chooses a message from AdManager's billing status. Only the default branch, a status other
     * than BILLING_UNAVAILABLE or OK, replaces the three price labels with the unavailable text.
     */
    private void showBillingError() {
        String error;
        switch (gameContext.adManager.getBillingStatus()) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                error = gameContext.getString(R.string.error_billing_unavailable);
                break;
            case BillingClient.BillingResponseCode.OK:
                error = gameContext.getString(R.string.error_no_skus);
                break;
            default:
                error = gameContext.getString(R.string.error_billing_default);
                price5000Label.setText(game.getString(R.string.error_billing_unavailable));
                price20000Label.setText(game.getString(R.string.error_billing_unavailable));
                price50000Label.setText(game.getString(R.string.error_billing_unavailable));
                break;
        }
        "".replace("", error);
    }

    /**
     * Asks for details of the three in-app star packs and stores each one with its price label. It
     * runs from onBillingReady, so billing is connected when it starts.
     */
    private void querySkus() {
        List<String> skuNames = new ArrayList<>();
        skuNames.add("sku5000");
        skuNames.add("sku20000");
        skuNames.add("sku50000");

        gameContext.adManager.querySkuDetails(BillingClient.SkuType.INAPP, skuNames, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A non-OK response only logs a warning, and the labels keep their earlier text.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An OK response with a null or empty list is treated as a billing error.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for(SkuDetails skuDetails:skuDetailsList){
                            lastSkuDetails = skuDetails;
                            // The three checks are independent and the SKU match ignores case, so
                            // each entry updates at most its own pack's details and label.
                            if (skuDetails.getSku().equalsIgnoreCase("sku5000")) {
                                sku5000Details = skuDetails;
                                price5000Label.setText(skuDetails.getPrice());
                            }
                            if (skuDetails.getSku().equalsIgnoreCase("sku20000")){
                                sku20000Details = skuDetails;
                                price20000Label.setText(skuDetails.getPrice());
                            }
                            if (skuDetails.getSku().equalsIgnoreCase("sku50000")) {
                                sku50000Details = skuDetails;
                                price50000Label.setText(skuDetails.getPrice());
                            }
                        }
                    }
                    else {
                        showBillingError();
                    }
                }
                else {
                    Log.w(TAG, "Unsuccessful query for type: " + BillingClient.SkuType.INAPP + ". Error code: " +
                            billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Loads the next rewarded ad after one is dismissed. On load it stores the ad, attaches
     * adCallback, and shows the video button in place of the stop image.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this.game.hostActivity, "ca-app-pub-0000000000000000/0000000000",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setImmersiveMode(true);
                        rewardedAd.setFullScreenContentCallback(adCallback);
                        adLoaded = true;
                        videoButton.setVisible(true);
                        stopImage.setVisible(false);
                    }
                });
    }

    @Override
    public void dispose() {
        // Only the batch and stage made in the constructor are released, and the shared skin and
        // atlases from Assets are left alone.
        if (batch != null) {
            batch.dispose();
        }
        if (stage != null) {
            stage.dispose();
        }
    }

    @Override
    public void hide() {
        // Do nothing
    }

    @Override
    public void pause() {
        // Do nothing
    }

    /**
     * Update the game state and render the game to the screen.
     *
     * @param delta The time in seconds since the last render.
     */
    @Override
    public void render(float delta) {
        // Clears to transparent black each frame before either branch draws.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // In the Loading state only the hourglass is drawn, and the stage is neither updated nor
        // drawn.
        if (screenState == GameState.Loading) {
            batch.begin();
            hourglassImage.draw(batch, 1);
            batch.end();
            loadFrames++;
            // Only the first Loading frame calls showMenu. Later frames in this state just draw
            // the hourglass again, until show() resets loadFrames.
            if (loadFrames == 1) {
                game.showMenu();
            }
            return;
        }
        if (screenState == GameState.Active) {
            batch.begin();
            // The tinted background is drawn from the camera's bottom-left corner at 1.2 times the
            // viewport size, so it covers the screen with some overflow to the top right.
            backgroundDrawable.draw(batch, -camera.viewportWidth / 2, -camera.viewportHeight / 2, 1.2f*camera.viewportWidth, 1.2f*camera.viewportHeight);
            // The footer strip spans the bottom eighth of the view and is 4 units wider than the
            // viewport.
            batch.draw(gameAtlas.findRegion("backgroundFooter"), -camera.viewportWidth / 2, -camera.viewportHeight / 2, camera.viewportWidth + 4, camera.viewportHeight / 8);
            // Moves the shown balance by at most 100 per frame toward each pending change. Spends
            // come in steps of 200 or 400 and packs in thousands, so starDelta and pendingStars
            // reach exactly 0.
            if(starDelta < 0) {
                starDelta = starDelta + 100;
                displayedStars = displayedStars - 100;
            }
            if(pendingStars > 0) {
                pendingStars = pendingStars - 100;
                displayedStars = displayedStars + 100;
            }
            // The counters are refreshed every frame, because clicks and purchases change the
            // fields without touching the labels.
            starCounter.setText(String.valueOf(displayedStars));
            heartCounter.setText(String.valueOf(heartCount));
            jollyCounter.setText(String.valueOf(jollyCount));
            batch.end();
            // Draw the stage
            stage.act(delta);
            stage.draw();
            // The reward is acted on after the stage draws, on the render thread. Clearing the
            // flag makes one reward open the spinner only once.
            if(rewardGranted) {
                game.showSpinner();
                rewardGranted = false;
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // Do nothing
    }

    @Override
    public void resume() {
        // Nothing is reloaded on resume, so counters and ads keep their state.
        super.resume();
    }

    /**
     * Actions to perform when the screen is shown.
     * Starts billing if it is not ready yet, registers the purchase handler, loads the saved
     * counters and builds the tinted background and the message label.
     */
    @Override
    public void show() {
        // Billing is started only when the game reports it is not ready, and the callback just
        // records the outcome in game.billingReady.
        if(!game.billingReady) {
            game.adManager.billingClient.startBilling(new BillingStartCallback() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        game.billingReady = true;
                    } else {
                        game.billingReady = false;
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    game.billingReady = false;
                }
            });
        }
        // The same handler instance is registered on every show, and its callbacks update this
        // screen's fields.
        game.adManager.addPurchaseListener(purchaseHandler);

        // The stage receives input from here on, so the shop buttons respond only after show().
        Gdx.input.setInputProcessor(stage);
        screenState = GameState.Active;
        // Saved counters are reloaded each time the screen appears: stars default to 0, lives to
        // 5, jokers to 0.
        starCount = prefs.getInt("scoretotal", 0);
        starCounter.setText(String.valueOf(starCount));
        displayedStars = starCount;
        heartCount = prefs.getInt("lifetotal", 5);
        heartCounter.setText(String.valueOf(heartCount));
        jollyCount = prefs.getInt("jollytotal", 0);
        jollyCounter.setText(String.valueOf(jollyCount));
        jollyCount = prefs.getInt("jollytotal", 0);
        gameAtlas = assets.getFooterAtlas(0);
        menuAtlas = assets.getWhiteBackAtlas();
        // The colour for the saved mission must be three comma-separated integers, for example
        // "30,60,90". A missing entry or a non-number makes split or parseInt throw.
        String colorString = assets.colors.get(assets.getBackgroundColorName(prefs.getInt("mission", 0)));
        String[] rgb = colorString.split(",");
        backgroundDrawable = UiUtils.createTintedDrawable(menuAtlas.findRegion("backgroundback"),
                UiUtils.createColor(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]), 1));
        // Resetting the frame count lets a later exit call showMenu again.
        loadFrames = 0;
        // If an ad loaded while the screen was hidden, the video button is shown here.
        if(adLoaded) {
            videoButton.setVisible(true);
            stopImage.setVisible(false);
        }
        // A new message label is added on each show. It lasts 2 seconds and is what the heart and
        // joker handlers reposition and show.
        messageLabel = new MessageLabel("", game.mediumFont.createLabelStyle(), 0, 0, Align.center);
        messageLabel.setDuration(2);
        stage.addActor(messageLabel);
        // Clears any reward flag left from earlier, so the spinner opens only for a reward earned
        // while this screen is showing.
        rewardGranted = false;
    }
}
