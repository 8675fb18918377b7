/*
 * Builds and runs a screen where stored stars buy one offered ball and an exit button returns to
 * level select. show creates a Stage with a star counter, a slide-in exit button, a buyable ball
 * sprite, a fixed 500 price label and a message label, and reads the star total and mission colour
 * from shared preferences. render draws a tinted background and footer with the batch, then the
 * stage. A successful purchase saves the ball and the reduced total to preferences, and render
 * then counts the shown total down. The exit button switches the state to Loading, and render then
 * shows an hourglass before asking the game for level select.
 */
package app.brinolia;

import ui.MessageLabel;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import game.Assets;
import game.GameState;
import game.SoundManager;
import game.UiUtils;
import game.ball.SpringBallGame;
import ui.AnimatedSprite;
import ui.FixedLabel;
import ui.LabelWithIcon;
import ui.TouchButton;

import it.brinolix.springball.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrinoLiaScreen extends ScreenAdapter{
	private Stage stage;
	private SpriteBatch batch;
	/**
	 * Holds a GameState value: show sets Active, the exit button sets Loading, and render chooses
	 * what to draw from it.
	 */
	private Enum<?> state;
	private MessageLabel message;
    private OrthographicCamera camera;
	private LabelWithIcon starCounter;
	private TouchButton exitButton;
	private Image hourglass;
	private int frameCounter;
	/**
	 * score drops at once on a purchase; displayedScore trails it, and scoreOffset is the amount
	 * still to count down, negative while the counter animates.
	 */
	private int score;
	private int displayedScore;
	private int scoreOffset;
	private AndroidApplication app;
	private TextureRegion panelRegion;
	private Drawable background;
    private TextureAtlas ballAtlas;
    private TextureAtlas uiAtlas;
	private SpringBallGame game;
	private AnimatedSprite buyBall;
	private AnimatedSprite ownedBall;
    private ArrayList<Integer> openedBalls;
	private SharedPreferences prefs;
	/**
	 * Ratios of the stage size to a 1280 by 720 layout, used to size and place the exit button.
	 */
	private float scaleX;
	private float scaleY;
	private Assets assets;
	private Skin skin;
	private boolean loaded = false;
	
	/**
	 * Only takes shared objects from the game; the batch, stage and actors are created later, in
	 * show.
	 */
	public BrinoLiaScreen(OrthographicCamera camera, SpringBallGame game) {
        this.camera = camera;
		this.game = game;
        app = game.getActivity();
		prefs = game.getPreferences();
		assets = game.getAssets();
		skin = assets.getSkin();
	}
	@Override
	public void dispose() {
		// batch and stage exist only once show has run, so each is checked for null before
		// disposal.
		if (batch != null) {
			batch.dispose();
		}

		if (stage != null) {
			stage.dispose();
		}
	}
		
	/**
	 * Collects each object's integer "ball" value in order. A bad entry prints the exception and
	 * returns the values read before it, so a bad third entry yields a list of two.
	 */
	private static ArrayList<Integer> parseBalls(JSONArray balls)
	{
		ArrayList<Integer> addedBalls = new ArrayList<Integer>();
		try
		{
		    for (int i = 0; i < balls.length(); ++i)
		    {
		        JSONObject anObj = balls.getJSONObject(i);
		        addedBalls.add(anObj.getInt("ball"));
		    }
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return addedBalls;
	}

	@Override
	public void hide() {
		
	}

	@Override
	public void pause() {
	
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (state == GameState.Loading)
		{
			batch.begin();
			hourglass.draw(batch,1.0f);
			batch.end();
			frameCounter++;
			// On the first frame in Loading, the hourglass is only drawn. Level select, where this
			// screen is opened from, is requested on the second frame, and the equality check
			// makes that happen once.
			if(frameCounter == 2) {
				game.showLevelSelect();	
			}
		}
		else if(state == GameState.Active) {
			batch.begin();
			// The background starts at the lower-left corner of the origin-centred view and is 1.2
			// times its size, so it runs past the right and top edges. The footer strip spans the
			// full width plus 4 units and an eighth of the height.
			background.draw(batch,-camera.viewportWidth/2, -camera.viewportHeight/2, camera.viewportWidth*1.2f, camera.viewportHeight*1.2f);
            batch.draw(ballAtlas.findRegion("backgroundFooter"), -camera.viewportWidth/2f, -camera.viewportHeight/2f, camera.viewportWidth+4, camera.viewportHeight/8);
       		// After a purchase the offset is -500, so a total of 1200 shows 1100, 1000, 900, 800,
       		// 700 over five frames and then matches score.
       		if (scoreOffset < 0)
       		{
       			scoreOffset += 100;
       			displayedScore -=100;
      		}
   			starCounter.setText(String.valueOf(displayedScore));
   			batch.end();
			// The stage is drawn after the batch ends, so its actors appear over the background
			// and footer.
			stage.act(delta);
			stage.draw();
		}
	
	}

	@Override
	public void resize(int width, int height) {
	
	}

	@Override
	public void resume() {
	
	}

	@Override
	public void show() {
		// Each show starts in Active with the frame counter at zero, so an exit always gets its
		// hourglass frame before level select.
		state = GameState.Active;
		frameCounter = 0;
		panelRegion = skin.getRegion("panelT");
		hourglass = new Image(skin.getRegion("hourglass"));
		score = prefs.getInt("scoretotal", 0);
		displayedScore = score;
		// The Back key is caught so the system does not act on it.
		Gdx.input.setCatchKey(Keys.BACK, true);
		batch = new SpriteBatch();
		batch.setProjectionMatrix(camera.combined);
		stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		starCounter = new LabelWithIcon("0",game.largeFont.createLabelStyle(),0.0f,0.0f,Align.left,new Image(game.getAssets().getSkin().getRegion("star")));
		starCounter.setName("counterStar");
		// Placed at 90% of the stage width, with its top at the stage's top edge.
		starCounter.setPosition((stage.getWidth() - stage.getWidth()/10),(stage.getHeight() - starCounter.getHeight()));
        scaleX = (stage.getWidth() / 1280f);
		scaleY = (stage.getHeight() / 720f);

        // A fifth of the viewport height tall and 0.6 of that wide, centred on the origin; a
        // 720-high viewport gives 144 by 86.4.
        hourglass.setSize(camera.viewportHeight*2/10*0.6f,camera.viewportHeight*2/10);
        hourglass.setPosition(-hourglass.getWidth()/2,-hourglass.getHeight()/2);
		Gdx.input.setInputProcessor(stage);
		skin = assets.getSkin();
		stage.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(actor instanceof Button) {
				}			
			}
			
		});
		// Starts just off the left edge at -90*scaleX. The action below slides it 135*scaleX right
		// over two seconds with an overshoot, ending at 45*scaleX, so on a 1920-wide stage it
		// moves from -135 to 67.5.
		exitButton = new TouchButton(skin,"buttonExit",-90.0f*scaleX,stage.getHeight()-90.0f*scaleY/2,90.0f*scaleX,90.0f*scaleY);
		exitButton.setName("buttonExit");
		exitButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.getSoundManager().playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
				// Only switches state; render then draws the hourglass and opens level select on
				// the second frame.
				state = GameState.Loading;
			}			
		});
		exitButton.addAction(Actions.moveBy(90.0f*scaleX+90.0f*scaleX/2, 0.0f, 2, Interpolation.swingOut));
		// Added to the stage only when a purchase succeeds, in place of buyBall.
		ownedBall = new AnimatedSprite(assets.getPackAtlas().findRegion("ball" +SpringBallGame.offeredBall),assets.getPackAtlas().findRegion("shadowRing"),stage.getWidth()/2,stage.getWidth()/10,stage.getWidth()/10,stage.getWidth()/10,true,false);
		Label.LabelStyle valueStyle = game.smallFont.createLabelStyle();
		valueStyle.background = new TextureRegionDrawable(assets.getPackGameAtlas().findRegion("starpoints"));
		FixedLabel priceLabel = new FixedLabel(String.valueOf(500),valueStyle,stage.getWidth()/2-stage.getWidth()/7,stage.getHeight()/2,stage.getWidth()/12,stage.getWidth()/24,Align.center);
		buyBall = new AnimatedSprite(assets.getPackAtlas().findRegion("ball" +SpringBallGame.offeredBall),assets.getPackAtlas().findRegion("shadowRing"),stage.getWidth()/2,stage.getHeight()/2,stage.getWidth()/10,stage.getWidth()/10,false,true);
		buyBall.setTouchable(Touchable.enabled);
		buyBall.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The price is fixed at 500 stars, matching the label.
				if (score >= 500)
				{
					game.getSoundManager().playSound(SoundManager.SoundEffect.CLICK.name(), 0.8f);
					try
					{
						// Bought balls are stored under ballsopen as a JSON array string of
						// objects with a "ball" key, and the new one is appended at index length.
						// If the stored string fails to parse, the catch runs before any change,
						// so no stars are taken.
						JSONArray currentBalls = new JSONArray(prefs.getString("ballsopen", "[]"));
						JSONObject newBall = new JSONObject();
						newBall.put("ball", SpringBallGame.offeredBall);
						currentBalls.put(currentBalls.length(), newBall);
						prefs.edit().putString("ballsopen", currentBalls.toString()).commit();
						// Removing buyBall takes away the touch target, so this branch is not
						// reached again while the screen is shown.
						stage.getActors().removeValue(buyBall, true);
						stage.addActor(ownedBall);
						// displayedScore keeps the old total, so render counts it down. Each value
						// is committed synchronously, and the bought ball becomes the selected
						// ball type.
						scoreOffset = -500;
						score -= 500;
						prefs.edit().putInt("scoretotal",score).commit();
						prefs.edit().putInt("balltype",SpringBallGame.offeredBall).commit();
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Without enough stars, only a message appears, centred horizontally at 80% of
					// the stage height.
					message.setMessage(game.hostActivity.getResources().getString(R.string.insufcient_star));
					message.setPosition(stage.getWidth()/2 - message.getWidth()/2, stage.getHeight()*0.8f);
					message.setVisible(true);
				}
				return true;
			}			
		});
		starCounter.setText(String.valueOf(displayedScore));
		stage.addActor(exitButton);
		stage.addActor(buyBall);
		stage.addActor(starCounter);
		stage.addActor(priceLabel);
		try
		{
			// A malformed stored string only prints the exception and leaves openedBalls as it
			// was.
			openedBalls = parseBalls(new JSONArray(prefs.getString("ballsopen", "[]")));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		ballAtlas = assets.getFooterAtlas(0);
        uiAtlas = assets.getWhiteBackAtlas();
		// The mission number picks a colour name whose value is an "r,g,b" string of integers.
		// Anything other than three comma-separated integers makes parseInt or the array index
		// throw.
		String colorString = assets.colors.get(assets.getBackgroundColorName(prefs.getInt("mission", 0)));
		String[] colorRgb = colorString.split(",");
		Color backgroundTint = UiUtils.createColor(Integer.parseInt(colorRgb[0]),Integer.parseInt(colorRgb[1]),Integer.parseInt(colorRgb[2]),1.0f);
		background = UiUtils.createTintedDrawable(uiAtlas.findRegion("backgroundback"), backgroundTint);
		// Created after the buy listener that uses it; that listener only runs on touch input,
		// which comes after show returns.
		message = new MessageLabel("",game.mediumFont.createLabelStyle(),0.0f,0.0f,Align.center);
		message.setDuration(2);
		stage.addActor(message);
	}
}
