/*
 * Runs a prize wheel. show() builds the stage, the buttons and a looping six-face animation cut
 * from one sprite sheet, and render() then drives a small state machine kept in the state field.
 * Pressing play starts a spin whose length is counted in render calls. When it ends, the face on
 * screen is the prize index: grantPrize() writes the reward to SharedPreferences and star
 * particles play. The exit button switches to Loading, where render() draws an hourglass and hands
 * control to the menu. The constructor must run before show(), which needs the preferences, assets
 * and skin it stores.
 */
package app.brinolia;

import ui.MessageLabel;
import ui.LabelWithIcon;
import ui.TouchButton;

import game.Assets;
import game.GameState;
import game.SoundManager;
import game.UiUtils;
import game.ball.SpringBallGame;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.springball.R;

public class SpinnerScreen extends ScreenAdapter {

    /**
     * Holds GameState values. It is null until show() runs, and while it is null render() only
     * clears the screen.
     */
    private Enum<?> state;
    private OrthographicCamera camera;
    protected float spinnerWidth;
    protected float spinnerHeight;
    private boolean spinning = false;
    private SpringBallGame game;
    private AndroidApplication app;
    private boolean musicWasOn;
    private SharedPreferences prefs;
    private boolean paused = false;
    private Assets assets;
    private Skin skin;
    private Animation<TextureRegion> spinAnimation;
    /**
     * Spin length in render calls, picked again on each play press.
     */
    private int spinDuration;
    private int spinFrames;

    private int loadFrames;

    /**
     * The six spinner faces in sheet order. A face's index here is the prize code that
     * grantPrize() switches on.
     */
    private TextureRegion[] frames;
    private TextureAtlas mainAtlas;
    private TextureAtlas backgroundAtlas;
    private Drawable background;
    /**
     * Static, so each new instance assigns it again. It holds only the "star" region that the
     * particle effect draws with.
     */
    private static TextureAtlas particleAtlas;
    private int scoreTotal;

    private int spinResult;
    private LabelWithIcon scoreLabel;
    private Image hourglassImage;
    private TouchButton exitButton;
    private TouchButton playButton;
    private MessageLabel resultLabel;
    private float stateTime;
    private TextureRegion currentFrame;
    /**
     * Stage size relative to a 1280 by 720 layout, used to size and place the buttons.
     */
    private float scaleX;
    private float scaleY;
    private ParticleEffect starParticles;
    private Stage stage;
    private TextureRegion panelRegion;
    private SpriteBatch batch;


    /**
     * Every draw in render() is offset by negative half sizes, so the given camera is expected to
     * have its origin at the viewport centre.
     */
    public SpinnerScreen(OrthographicCamera camera, SpringBallGame game) {

        this.camera = camera;
        this.game = game;
        this.app = game.getActivity();
        this.prefs = game.getPreferences();
        this.assets = game.getAssets();
        this.skin = assets.getSkin();
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        particleAtlas = new TextureAtlas();
        particleAtlas.addRegion("star", new TextureRegion(assets.getSkin().getRegion("starGrey")));
        starParticles = new ParticleEffect();
        // The effect looks up its images in particleAtlas, so the "star" region must be added
        // before this load.
        starParticles.load(Gdx.files.internal("particles\\stars.p"),particleAtlas);
        starParticles.setPosition(0,0);
        starParticles.setDuration(500);
    }

    /**
     * Called once when a spin stops, with spinResult from 0 to 5 choosing the prize. Each case
     * puts its message in resultLabel and centres it by its width at 90% of the stage height. The
     * reward cases add to a counter in preferences with commit(), so the write is done before the
     * method goes on. Case 0 gives nothing and shows the play button again so the player can
     * retry. For example, with 320 stars stored, result 3 writes 420 and shows 420 in the score
     * label.
     */
    private void grantPrize() {
        switch (spinResult) {

            case 0: {
                playButton.setVisible(true);
                resultLabel.setMessage(game.hostActivity.getResources().getString(R.string.premium_spinner_try));
                resultLabel.setPosition(stage.getWidth()/2 - resultLabel.getWidth()/2,stage.getHeight()*0.9f);
                resultLabel.setVisible(true);
                break;
            }
            case 1: {
                resultLabel.setMessage(game.hostActivity.getResources().getString(R.string.premium_spinner_heart));
                resultLabel.setPosition(stage.getWidth()/2 - resultLabel.getWidth()/2,stage.getHeight()*0.9f);
                resultLabel.setVisible(true);
                prefs.edit().putInt("lifetotal", prefs.getInt("lifetotal",0) + 1).commit();
                state=GameState.Loading;
                break;
            }
            case 2: {
                resultLabel.setMessage(game.hostActivity.getResources().getString(R.string.premium_spinner_50stars));
                resultLabel.setPosition(stage.getWidth()/2 - resultLabel.getWidth()/2,stage.getHeight()*0.9f);
                resultLabel.setVisible(true);
                scoreTotal = prefs.getInt("scoretotal", 0);
                prefs.edit().putInt("scoretotal", scoreTotal + 50).commit();
                scoreLabel.setText(String.valueOf(scoreTotal + 50));
                state=GameState.Loading;
                break;
            }
            case 3: {
                resultLabel.setMessage(game.hostActivity.getResources().getString(R.string.premium_spinner_100stars));
                resultLabel.setPosition(stage.getWidth()/2 - resultLabel.getWidth()/2,stage.getHeight()*0.9f);
                resultLabel.setVisible(true);
                scoreTotal = prefs.getInt("scoretotal", 0);
                prefs.edit().putInt("scoretotal", scoreTotal + 100).commit();
                scoreLabel.setText(String.valueOf(scoreTotal + 100));
                state=GameState.Loading;
                break;
            }
            case 4: {
                resultLabel.setMessage(game.hostActivity.getResources().getString(R.string.premium_spinner_jolly));
                resultLabel.setPosition(stage.getWidth()/2 - resultLabel.getWidth()/2,stage.getHeight()*0.9f);
                resultLabel.setVisible(true);
                prefs.edit().putInt("jollytotal", prefs.getInt("jollytotal",0) + 1).commit();
                state=GameState.Loading;
                break;
            }
            case 5: {
                resultLabel.setMessage(game.hostActivity.getResources().getString(R.string.premium_spinner_150stars));
                resultLabel.setPosition(stage.getWidth()/2 - resultLabel.getWidth()/2,stage.getHeight()*0.9f);
                resultLabel.setVisible(true);
                scoreTotal = prefs.getInt("scoretotal", 0);
                prefs.edit().putInt("scoretotal", scoreTotal + 150).commit();
                scoreLabel.setText(String.valueOf(scoreTotal + 150));
                state=GameState.Loading;
                break;
            }
        }
        // Runs for every result, including the retry, and clears the stored spinner counter.
        prefs.edit().putInt("countspinner", 0).commit();
    }

    @Override
    public void dispose() {
        if (batch != null)
            batch.dispose();
        if (stage != null) {
            stage.dispose();
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {
    }

    /**
     * Loading, Active and Completed each draw their own frame. Any other state, including null
     * before show(), only clears the screen.
     */
    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (state == GameState.Loading) {

            batch.begin();
            hourglassImage.draw(batch, 1);
            batch.end();

            // The first Loading call only draws the hourglass, so it stays up for one frame before
            // the menu is requested on the second.
            if (++loadFrames == 2) {
                game.showMenu();
            }
            // Returns early so the stage, with its buttons and labels, is not drawn over the
            // hourglass.
            return;
        } else if (state == GameState.Active) {

            batch.begin();
            // Drawn at 1.2 times the viewport from its lower-left corner, so it overfills the
            // screen; the Completed branch draws it at exact size.
            background.draw(batch, -camera.viewportWidth / 2f, -camera.viewportHeight / 2f, camera.viewportWidth * 1.2f, camera.viewportHeight * 1.2f);
            batch.draw(mainAtlas.findRegion("backgroundFooter"), -camera.viewportWidth / 2f, -camera.viewportHeight / 2f, camera.viewportWidth + 4f, camera.viewportHeight / 8f);
            stateTime+=delta;
            if (spinning) {
                currentFrame = spinAnimation.getKeyFrame(stateTime, true);
                // The prize follows the face on screen. Its position in frames is read on every
                // spinning frame, so when the spin stops the last face shown is the result.
                spinResult = java.util.Arrays.asList(frames).indexOf(currentFrame);
                spinFrames++;
            }
            // spinFrames is set to 1 on play and raised before this check. A duration of 30
            // therefore stops after 29 spinning render calls.
            boolean stopSpinning = spinFrames >= spinDuration;
            if (spinning & stopSpinning) {
                // Clearing spinning first makes this block run once per spin; the spinner music
                // stops before the success sound plays.
                spinning = false;
                game.getSoundManager().stopSpinnerMusic();
                game.getSoundManager().playSound(SoundManager.SoundEffect.SUCCESS.name(),0.8f);
                grantPrize();
                starParticles.start();
                state = GameState.Completed;
            }
            // While spinning, the clock restarts when face index 5 is reached, so that face is
            // drawn for a single render call before face 0 returns.
            if (spinAnimation.getKeyFrameIndex(stateTime) == 5) stateTime=0;
            // Drawn centred with the origin at its middle, with no scale or rotation, and flipped
            // horizontally.
            batch.draw(currentFrame.getTexture(), -spinnerWidth / 2f, -spinnerHeight / 2f, spinnerWidth / 2f, spinnerHeight / 2f, spinnerWidth, spinnerHeight, 1, 1, 0, currentFrame.getRegionX(), currentFrame.getRegionY(), currentFrame.getRegionWidth(), currentFrame.getRegionHeight(), true, false);
        } else if (state == GameState.Completed) {

            batch.begin();
            background.draw(batch, -camera.viewportWidth / 2f, -camera.viewportHeight / 2f, camera.viewportWidth, camera.viewportHeight);
            batch.draw(mainAtlas.findRegion("backgroundFooter"), -camera.viewportWidth / 2f, -camera.viewportHeight / 2f, camera.viewportWidth + 4f, camera.viewportHeight / 8f);
            batch.draw(currentFrame.getTexture(), -spinnerWidth / 2f, -spinnerHeight / 2f, spinnerWidth / 2f, spinnerHeight / 2f, spinnerWidth, spinnerHeight, 1, 1, 0, currentFrame.getRegionX(), currentFrame.getRegionY(), currentFrame.getRegionWidth(), currentFrame.getRegionHeight(), true, false);
            // The particles run only in this branch, after start() was called when the spin ended.
            starParticles.update(delta);
            starParticles.draw(batch);

        } else {
            return;
        }
        // Closes the batch begun in whichever of the two drawing branches ran.
        batch.end();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume() {
    }

    /**
     * Rebuilds everything the screen uses each time it is shown, so it must run before the first
     * render. It saves whether music was on and turns it off; the exit button turns it back on
     * only if it was on.
     */
    @Override
    public void show() {

        state = GameState.Active;
        loadFrames = 0;
        scoreTotal = prefs.getInt("scoretotal", 0);
        panelRegion = skin.getRegion("panelT");
        hourglassImage = new Image(skin.getRegion("hourglass"));
        musicWasOn = game.getSoundManager().isMusicEnabled();
        game.getSoundManager().setMusicEnabled(false);
        game.getSoundManager().loadSpinnerMusic();

        // The back key is caught so it does not reach the Android activity.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // The stage has its own viewport in screen pixels, separate from the batch's camera. Stage
        // positions are therefore pixels from the lower-left corner.
        stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        scoreLabel = new LabelWithIcon("0", game.largeFont.createLabelStyle(), 0, 0, Align.left, new Image(game.getAssets().getSkin().getRegion("star")));
        scoreLabel.setName("counterStar");
        scoreLabel.setPosition(stage.getWidth() - stage.getWidth() / 10, stage.getHeight() - scoreLabel.getHeight());
        stage.addActor(scoreLabel);
        // For example, on a 1920 by 1080 screen both factors are 1.5 and button_size is 135.
        scaleX = stage.getWidth() / 1280;
        scaleY = stage.getHeight() / 720;
        hourglassImage.setSize(camera.viewportHeight * 2 / 10 * 0.6f, camera.viewportHeight * 2 / 10);
        hourglassImage.setPosition(-hourglassImage.getWidth() / 2, -hourglassImage.getHeight() / 2);
        Gdx.input.setInputProcessor(stage);
        skin = assets.getSkin();
        float button_size = stage.getHeight() / 8;
        exitButton = new TouchButton(skin, "buttonExit", -button_size * scaleX, stage.getHeight() - button_size * scaleY / 2, button_size * scaleX, button_size * scaleY);
        exitButton.setName("buttonExit");
        exitButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                game.getSoundManager().playSound(SoundManager.SoundEffect.CLICK.name(),0.8f);
                game.getSoundManager().disposeSpinnerMusic();
                if(musicWasOn) game.getSoundManager().setMusicEnabled(true);
                state = GameState.Loading;
            }
        });
        // Exit starts just off the left edge at minus one button width and slides right by 1.5
        // widths over two seconds, ending half a width in from the edge.
        exitButton.addAction(Actions.moveBy(button_size * scaleX + button_size * scaleX / 2, 0, 2, Interpolation.swingOut));

        playButton = new TouchButton(skin, "buttonPlay", stage.getWidth() / 2, -button_size * scaleY / 2, button_size * scaleX, button_size * scaleY / 2);
        playButton.setName("buttonPlay");
        playButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.getSoundManager().playSound(SoundManager.SoundEffect.CLICK.name(),0.8f);
                // MathUtils.random with ints includes both ends, so a spin lasts between 29 and
                // 149 render calls.
                spinDuration = MathUtils.random(30, 150);
                // Play is hidden while a spin runs and is shown again only after spinning is
                // cleared, so this toggle always turns spinning on.
                spinning = !spinning;
                state = GameState.Active;
                spinFrames = 1;
                game.getSoundManager().playSpinnerMusic(0.8f);
                playButton.setVisible(false);
            }
        });
        // Play starts one button height below the bottom edge and rises by twice its height,
        // ending one height above the edge.
        playButton.addAction(Actions.moveBy(0, button_size * scaleY, 2, Interpolation.swingOut));

        scoreTotal = prefs.getInt("scoretotal", 0);
        scoreLabel.setText(String.valueOf(scoreTotal));

        TextureRegion temp = assets.getPackGameAtlas().findRegion("spinnerSheet");
        // The sheet is one row of six equal faces, so split returns a 1 by 6 grid that the loop
        // reads left to right into frames.
        TextureRegion[][] tmp = temp.split(temp.getRegionWidth() / 6, temp.getRegionHeight() / 1);
        frames = new TextureRegion[6];
        int i = 0;
        for (int x = 0; x < 1; x++) {
            for (int y = 0; y < 6; y++) {
                frames[i++] = tmp[x][y];
            }
        }
        // Each face lasts 0.1 s, so the six faces cycle every 0.6 s of stateTime.
        spinAnimation = new Animation(0.1f, frames);
        spinnerWidth = camera.viewportHeight * 4 / 5;
        spinnerHeight = camera.viewportHeight * 4 / 5;

        stage.addActor(playButton);
        stage.addActor(exitButton);
        stage.addActor(scoreLabel);
        mainAtlas = assets.getFooterAtlas(0);
        backgroundAtlas = assets.getWhiteBackAtlas();
        // The colour for the stored mission is a string of comma-separated red, green and blue
        // integers. A string with fewer than three parts throws here.
        String backgroundColor = assets.colors.get(assets.getBackgroundColorName(prefs.getInt("mission", 0)));
        String[] backgroundColorArray = backgroundColor.split(",");
        background = UiUtils.createTintedDrawable(backgroundAtlas.findRegion("backgroundback"), UiUtils.createColor(Integer.parseInt(backgroundColorArray[0]), Integer.parseInt(backgroundColorArray[1]), Integer.parseInt(backgroundColorArray[2]), 1));
        // Time 0.04 falls inside the first 0.1 s, so the wheel starts on face 0.
        currentFrame=spinAnimation.getKeyFrame(0.04f,true);
        resultLabel = new MessageLabel("", game.mediumFont.createLabelStyle(), 0, 0, Align.center);
        resultLabel.setDuration(4);
        stage.addActor(resultLabel);
    }
}
