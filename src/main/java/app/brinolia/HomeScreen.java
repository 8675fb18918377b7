/*
 * Runs the game's home menu. The constructor reads saved preferences and applies the music
 * setting. show() builds a Stage containing a start panel that slides down from above, a row of
 * social icons that slides in from the right, an update button that slides in from the left, music
 * and sound toggles, a title and a daily gift dialog. While the state is Active, render() draws
 * the background and the stage. Pressing start or update switches the state to Loading. render()
 * then draws an hourglass and hands off to level select or the shop. show() must run before
 * render(), resume() or dispose(), because they use objects that show() creates.
 */
package app.brinolia;

import ui.Dialog2;
import ui.IconGroup;
import ui.PlainImage;
import ui.TextButton;
import ui.TextLabel;
import ui.TextureButton;
import ui.TouchButton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import game.Assets;
import game.GameState;
import game.SoundManager.SoundEffect;
import game.UiUtils;
import game.ball.SpringBallGame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HomeScreen implements Screen {

	private SpringBallGame	game;
	/**
	 * Holds GameState.Active or GameState.Loading, and selects which branch of render() runs;
	 * button listeners switch it to Loading.
	 */
	private Enum<?>			state;
	private Assets			assets;
	private SpriteBatch		batch;
	private Texture			texture;
	private Stage			stage;
	/**
	 * Stage size divided by a 1280x720 reference, set in show(); a 1920x1080 stage gives 1.5 for
	 * both scales.
	 */
	private float			scaleX;
	private float			scaleY;
	private Skin			skin;
	private TextureAtlas	uiAtlas;
	private TextureAtlas	homeAtlas;
	private Image			title;
	private IconGroup		startGroup;
	private IconGroup		socialGroup;
	public SharedPreferences	prefs;
	private Context			context;
	private TouchButton		updateButton;
	private Image			hourglass;
	private TextureRegion	panelRegion;
	/**
	 * Counts frames drawn in the Loading state; reset to 0 in show(), so the hand-off happens on
	 * the second Loading frame.
	 */
	private int				frameCount;
	private float			density;
	/**
	 * True only after the update button is pressed; render() then opens the shop instead of level
	 * select.
	 */
	private boolean			updateRequested;
	private Dialog2			giftDialog;
	/**
	 * Gift amount rolled in show() after the dialog is built; the OK handler reads it at touch
	 * time, so it adds the rolled value.
	 */
	private int				giftPoints;
	private boolean			ready	= false;
	private final OrthographicCamera	camera;

	public HomeScreen(OrthographicCamera orthographicCamera, SpringBallGame game) {
		this.game = game;
		this.camera = orthographicCamera;
		this.context = game.getActivity().getContext();
		this.prefs = game.getPreferences();
		this.assets = game.getAssets();
		this.skin = this.assets.getSkin();
		// Resets the "grid" preference to 0 every time this screen is constructed, committed
		// synchronously.
		this.prefs.edit().putInt("grid", 0).commit();
		// Music defaults to enabled when the key was never written, and is applied before the
		// screen is first shown.
		boolean musicEnabled = this.prefs.getBoolean("musicenabled", true);
		this.game.getSoundManager().setMusicEnabled(musicEnabled);
	}

	private void addStartButton() {

		float width = 200 * this.scaleX;
		float height = 360 * this.scaleY;
		// The group starts centred horizontally, with its centre half its height above the top
		// edge. With a 720-high stage and scaleY 1, height is 360 and y starts at 900. show() then
		// moves it by -(360+180), which lands it at 360, the stage middle.
		this.startGroup = new IconGroup(this.stage.getWidth() / 2, this.stage.getHeight() + height / 2, width, height);
		this.startGroup.addIcon(this.panelRegion);
		// x is -100 + 96*scaleX relative to the group, which is -4 at scale 1; the button is a
		// square a quarter of the stage height wide.
		Actor startButton = new TouchButton(this.skin, "buttonStart", -(width / 2) + 192 * this.scaleX / 2, 0, this.stage.getHeight() / 4, this.stage.getHeight() / 4);
		startButton.setName("buttonStart");
		startButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
				// Only the state changes here; the next render() call sees Loading, and
				// updateRequested stays false, so level select follows.
				HomeScreen.this.state = GameState.Loading;

			}
		});
		this.startGroup.addActor(startButton);
	}

	private void addSocialButtons() {

		float width = this.stage.getHeight() * 0.15f * 4;
		float height = this.stage.getHeight() * 8 / 100f;
		float iconSize = this.stage.getHeight() * 8 / 100f;
		// The group is as wide as 0.6 of the stage height and starts fully past the right edge;
		// show() moves it left by its own width. Icons sit at x = -3, -1, 1 and 3 icon sizes, two
		// icon sizes apart.
		this.socialGroup = new IconGroup((this.stage.getWidth()) + width / 2, 0, width, height);
		Actor starsButton = new TouchButton(this.skin, "buttonStars", -iconSize * 3, iconSize / 2, iconSize, iconSize);
		// Each touch handler plays a click and starts a new thread whose only job is to post a
		// runnable back to the render thread, where the Android call is made; returning true
		// claims the touch.
		starsButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {

								// ACTION_VIEW with a web URI lets the system choose an app to open
								// the link.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.springball"));
								HomeScreen.this.context.startActivity(intent);
							}
						});
					}
				};
				new Thread(runnable).start();
				return true;
			}
		});
		Actor shareButton = new TouchButton(this.skin, "buttonShare", -iconSize, iconSize / 2, iconSize, iconSize);
		shareButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								String url = "https://play.google.com/store/apps/details?id=com.example.springball";
								// Hands the app name and link to UiUtils.shareText, which receives
								// the Android context.
								UiUtils.shareText(HomeScreen.this.context, "SpringBall", url);
							}
						});
					}
				};
				new Thread(runnable).start();
				return true;
			}
		});
		Actor faceButton = new TouchButton(this.skin, "buttonFace", iconSize, iconSize / 2, iconSize, iconSize);
		faceButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://www.facebook.com/examplestudio"));
								HomeScreen.this.context.startActivity(intent);
							}
						});
					}
				};
				new Thread(runnable).start();
				return true;
			}
		});
		Actor moreButton = new TouchButton(this.skin, "buttonMore", iconSize * 3, iconSize / 2, iconSize, iconSize);
		moreButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:Example Studio"));
								HomeScreen.this.context.startActivity(intent);
							}
						});
					}
				};
				new Thread(runnable).start();
				return true;
			}
		});
		this.socialGroup.addActor(starsButton);
		this.socialGroup.addActor(shareButton);
		this.socialGroup.addActor(faceButton);
		this.socialGroup.addActor(moreButton);
	}

	private void addGiftDialog() {
		// Sizes derive from stage height only; on a 720-high stage the dialog is 576x432 and
		// centred, and buttonHeight is 72.
		float width = this.stage.getHeight() * 4 / 5;
		float height = this.stage.getHeight() * 3 / 5;
		float buttonHeight = height / 6;
		this.giftDialog = new Dialog2("", this.game.getAssets().getSkin(), "dialog", this.stage.getWidth() / 2, this.stage.getHeight() / 2, width, height);
		this.giftDialog.setName("windowsCoinsGift");
		// The label is created at the origin and then moved using its own size, placing it
		// horizontally centred at the top of the dialog.
		TextLabel titleLabel = new TextLabel("Today's gift", this.game.largeFont.createLabelStyle(), 0, 0, Align.center);
		titleLabel.setPosition(width / 2 - titleLabel.getWidth() / 2, height - titleLabel.getHeight());
		titleLabel.setAlignment(Align.center);
		// buttonHeight*3/3 equals buttonHeight, so the OK button is square.
		Actor okButton = new TextButton("OK", this.skin, "default", width / 2, buttonHeight / 2, buttonHeight * 3 / 3, buttonHeight);
		okButton.setName("buttonOk");
		okButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
				// Hiding the dialog and clearing its modal flag returns input to the rest of the
				// stage.
				HomeScreen.this.giftDialog.setModal(false);
				HomeScreen.this.giftDialog.setVisible(false);

				// The reward is added to the stored total. The claim time is saved as "dategift",
				// and show() compares it with today by calendar day.
				int scoreTotal = HomeScreen.this.prefs.getInt("scoretotal", 0) + HomeScreen.this.giftPoints;
				Calendar calendar = Calendar.getInstance();
				HomeScreen.this.prefs.edit().putInt("scoretotal", scoreTotal).commit();
				HomeScreen.this.prefs.edit().putLong("dategift", calendar.getTimeInMillis()).commit();
				return true;
			}
		});
		// Built with whatever giftPoints holds at this moment, which is 0 on the first show();
		// show() overwrites the text after rolling the amount.
		Actor pointsLabel = new TextLabel(String.valueOf(this.giftPoints), this.game.mediumFont.createLabelStyle(), 0, 0, Align.center);
		pointsLabel.setPosition(width / 2 - pointsLabel.getWidth() / 2, height / 2 - pointsLabel.getHeight() / 2);
		pointsLabel.setName("labelStarPoints");
		// The star sits half a label height to the right of the label and is half the label height
		// in size.
		Actor starImage = new PlainImage(this.assets.getSkin().getRegion("star"), pointsLabel.getX() + pointsLabel.getWidth() + pointsLabel.getHeight() * 0.5f, pointsLabel.getY() + pointsLabel.getHeight() * 0.8f, pointsLabel.getHeight() * 0.5f, pointsLabel.getHeight() * 0.5f);
		starImage.setName("star");
		this.giftDialog.addActor(pointsLabel);
		this.giftDialog.addActor(starImage);
		this.giftDialog.addActor(titleLabel);
		this.giftDialog.addActor(okButton);
	}

	@Override
	public void dispose() {
		// startGroup and socialGroup are dereferenced without null checks, so dispose() relies on
		// show() having run.
		this.socialGroup.clearListeners();
		this.socialGroup.clear();
		this.startGroup.clear();
		if (this.batch != null) this.batch.dispose();
		if (this.stage != null) this.stage.dispose();
		if (this.texture != null) this.texture.dispose();
		// Disposes resources owned by the game object as well as this screen's own batch, stage
		// and texture.
		this.game.getAssets().dispose();
		this.game.getSoundManager().disposeAll();
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {
		// Clears to fully transparent black before either branch draws.
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (this.state == GameState.Loading) {
			this.batch.begin();
			// The batch uses the camera projection, and show() positions the hourglass at minus
			// half its size, so it appears centred on the camera origin.
			this.hourglass.draw(this.batch, 1f);
			this.batch.end();
			this.frameCount++;
			// Equality rather than >= makes the hand-off fire once. The first Loading frame only
			// shows the hourglass, so it is on screen before the next screen loads.
			if (this.frameCount == 2) {
				if (this.updateRequested) this.game.showShop(1);
				else this.game.showLevelSelect();
			}

		}
		else if (this.state == GameState.Active) {

			this.batch.begin();
			// The background fills the camera viewport; the bottom-left corner at minus half the
			// viewport assumes a camera centred on the origin.
			this.batch.draw(this.homeAtlas.findRegion("home"), -this.camera.viewportWidth / 2, -this.camera.viewportHeight / 2, this.camera.viewportWidth, this.camera.viewportHeight);
			this.batch.end();
			this.stage.act(delta);
			this.stage.draw();
			// show() tells libGDX to catch BACK, so the key reaches this check and is forwarded to
			// the host activity.
			if (Gdx.input.isKeyJustPressed(Keys.BACK)) this.game.hostActivity.onBackPressed();
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
		// updateButton is created in show(), so this requires show() to have run first.
		if (this.game.billingReady) this.updateButton.setVisible(true);
		else this.updateButton.setVisible(false);
	}

	@Override
	public void show() {
		// Resetting state, frame count and the update flag means each return to this screen starts
		// in Active with a fresh hand-off.
		this.state = GameState.Active;
		this.frameCount = 0;
		Gdx.input.setCatchKey(Keys.BACK, true);
		this.updateRequested = false;
		this.panelRegion = this.skin.getRegion("panelT");
		this.hourglass = new Image(this.skin.getRegion("hourglass"));
		this.batch = new SpriteBatch();
		this.batch.setProjectionMatrix(this.camera.combined);
		// The stage viewport is the current window size in pixels, so stage width and height equal
		// Gdx.graphics sizes.
		this.stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		this.density = Resources.getSystem().getDisplayMetrics().density;
		this.scaleX = this.stage.getWidth() / 1280;
		this.scaleY = this.stage.getHeight() / 720;
		// The hourglass height is a fifth of the viewport height and its width is 0.6 of that; a
		// 720 viewport gives 144x86.4.
		this.hourglass.setSize(this.camera.viewportHeight * 2 / 10 * 0.6f, this.camera.viewportHeight * 2 / 10);
		this.hourglass.setPosition(-this.hourglass.getWidth() / 2, -this.hourglass.getHeight() / 2);
		Gdx.input.setInputProcessor(this.stage);
		this.skin = this.assets.getSkin();
		// The stage and both scale factors must be set before these builders run, because they
		// read stage size and scaleX and scaleY.
		addStartButton();
		addSocialButtons();
		this.stage.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
			}
		});
		float size = this.stage.getHeight() / 8;
		// Starts at x = -size, just off the left edge; moving it by 2*size over two seconds leaves
		// it at x = size.
		this.updateButton = new TouchButton(this.skin, "buttonUpdate", -size, size * 1.2f, size, size);
		this.updateButton.setName("buttonUpdate");
		this.updateButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Setting the flag before the state change ensures render() sees both together and
				// opens shop page 1.
				HomeScreen.this.updateRequested = true;
				HomeScreen.this.state = GameState.Loading;
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
			}
		});
		this.updateButton.addAction(Actions.moveBy(size + size, 0, 2f, Interpolation.swingOut));
		//Music
		float iconSize = size / 2;
		// The music toggle is a half-size icon in the top-right corner; the sound toggle below
		// uses y = height - 1.2*size.
		TextureButton musicCheckbox = new TextureButton(this.skin, "music", this.stage.getWidth() - iconSize, this.stage.getHeight() - iconSize, iconSize, iconSize);
		musicCheckbox.setName("checkBoxMusic");
		// The checked state is set before the listener is attached, so restoring it fires no
		// change event and plays no click.
		musicCheckbox.setChecked(this.prefs.getBoolean("musicenabled", true));
		musicCheckbox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
				boolean checked = ((Button) actor).isChecked();
				if (checked) HomeScreen.this.game.getSoundManager().setMusicEnabled(true);
				else HomeScreen.this.game.getSoundManager().setMusicEnabled(false);
				// Each toggle writes straight through to the sound manager and to prefs.
				HomeScreen.this.prefs.edit().putBoolean("musicenabled", checked).commit();
			}
		});
		//Sound
		TextureButton soundCheckbox = new TextureButton(this.skin, "sound", this.stage.getWidth() - iconSize, this.stage.getHeight() - this.stage.getHeight() / 8 * 1.2f, iconSize, iconSize);
		soundCheckbox.setName("checkBoxSound");
		soundCheckbox.setChecked(this.prefs.getBoolean("soundenabled", true));
		soundCheckbox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				HomeScreen.this.game.getSoundManager().playSound(SoundEffect.CLICK.name(), 0.8f);
				boolean checked = ((Button) actor).isChecked();

				if (checked) HomeScreen.this.game.getSoundManager().setSoundEnabled(true);
				else HomeScreen.this.game.getSoundManager().setSoundEnabled(false);
				HomeScreen.this.prefs.edit().putBoolean("soundenabled", checked).commit();
			}
		});
		this.stage.addActor(this.updateButton);
		this.stage.addActor(soundCheckbox);
		this.stage.addActor(musicCheckbox);
		// Moving down by half the stage plus half the group height cancels the offset given in
		// addStartButton.
		this.startGroup.addAction(Actions.moveBy(0, -(this.stage.getHeight() / 2 + this.startGroup.getHeight() / 2), 2f, Interpolation.swingOut));
		this.socialGroup.addAction(Actions.moveBy(-this.socialGroup.getWidth(), 0, 2f, Interpolation.swingOut));
		this.stage.addActor(this.startGroup);
		this.stage.addActor(this.socialGroup);
		this.uiAtlas = this.assets.getFooterAtlas(0);
		this.homeAtlas = this.assets.getHomeAtlas();
		this.assets.colors.get(this.assets.getBackgroundColorName(this.prefs.getInt("mission", 0))).split(",");
		this.title = new Image(this.assets.getTitleAtlas().findRegion("titolo"));
		this.title.setSize(this.stage.getWidth() * 3 / 5, this.stage.getHeight() / 4);
		// The title is 3/5 of the width, so starting at w/2 - 3w/10 centres it; it occupies the
		// top quarter of the stage.
		this.title.setPosition(this.stage.getWidth() / 2 - this.stage.getWidth() * 3 / 10, this.stage.getHeight() - this.stage.getHeight() / 4);
		this.stage.addActor(this.title);

		addGiftDialog();
		// The identity check keeps the dialog from being added to the stage a second time.
		if (this.stage.getActors().contains(this.giftDialog, true) == false) this.stage.addActor(this.giftDialog);
		// MathUtils.random with ints includes both bounds, so 0..3 covers every index of the four
		// bonus values.
		int randInt = MathUtils.random(0, 3);
		int[] bonus = new int[] { 100, 150, 200, 250 };
		this.giftPoints = bonus[randInt];
		TextLabel star = (TextLabel) this.giftDialog.findActor("labelStarPoints");
		star.setText(String.valueOf(this.giftPoints));
		// Both dates go through the same day/month/year pattern, so the comparison is by calendar
		// day, not by time. A missing "dategift" defaults to 0, the epoch, which never formats to
		// today, so the dialog shows.
		SimpleDateFormat str = new SimpleDateFormat("dd/MM/yyyy");
		String today = str.format(Calendar.getInstance().getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(this.prefs.getLong("dategift", 0));
		String strGift = str.format(calendar.getTime());
		try {
			str.parse(today);
			str.parse(strGift);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The dialog stays on the stage, shown only when no gift was claimed today.
		this.giftDialog.setVisible(!today.equals(strGift));
	}
}
