/*
 * Builds and runs a libGDX level-selection screen. show() creates a stage with exit, settings and
 * info buttons, a ball preview and a paged snap-scrolling grid of numbered level buttons, which
 * are unlocked up to the saved "levelopen" count. Two hidden dialogs, credits and settings, are
 * built once the stage exists, and their buttons toggle them visible and modal. Clicking an
 * unlocked level saves the scroll offset and level number to SharedPreferences and switches state
 * to Loading. render() then shows an hourglass for a frame before saving mission and level and
 * starting gameplay, while the constructor and show() share a "countrate" counter that opens a
 * rating dialog.
 */
package app.brinolia;

import ui.Dialog2;
import ui.RateDialog;
import ui.SizeTrackingImage;
import ui.TextButton;
import ui.TextLabel;
import ui.TextureButton;
import ui.TouchButton;
import ui.AnimatedSprite;
import game.Assets;
import game.GameState;
import game.SoundManager.SoundEffect;
import game.UiUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.springball.MainActivity;

public class LevelSelectScreen extends ScreenAdapter {
	
	private OrthographicCamera camera;
	private Stage stage;
	private SpriteBatch batch;
	private Image loadingImage;
	private TextureRegion panelRegion;
	/**
	 * Ratio of the real stage width to a 1280-unit design width; with scaleY it converts design
	 * coordinates such as 72 or 1246 into stage pixels, and show() sets both.
	 */
	private float scaleX;
	private float scaleY;
	private Drawable background;
	private Table levelTable;
	private SnapScrollPane levelScroll;
	private Skin skin;
	/**
	 * Counts frames drawn in the Loading state; show() resets it to 0 and render() hands off to
	 * gameplay when it reaches 2.
	 */
	private int frameCount;
	private Assets assets;
	private TextureAtlas gameAtlas, uiAtlas;
	/**
	 * Written by levelClickListener from the clicked button's number and read by render() when it
	 * starts gameplay.
	 */
	private int level, mission;
	private Dialog2 infoWindow, settingsWindow;
	private MainActivity activity, mainActivity;
	/**
	 * Horizontal offset of the level pager, persisted under "scroll" so the same page is shown
	 * when the screen is opened again.
	 */
	private float scrollX;
	private SharedPreferences prefs;
	private AnimatedSprite ballActor ;
	/**
	 * openLevels is the highest unlocked level number and currentLevel the last clicked one, which
	 * is highlighted; both come from preferences in show().
	 */
	private int currentLevel,openLevels,lives,rateCount;
	/**
	 * Only GameState.Active and GameState.Loading are acted on in render(); any other value leaves
	 * just the cleared screen.
	 */
	private Enum<?> state;
	
	
	public LevelSelectScreen (OrthographicCamera camera,final MainActivity mainActivity)
	{
		this.camera=camera;
		this.activity=mainActivity.game.getActivity();
		this.mainActivity=mainActivity;
		this.prefs=mainActivity.game.getPreferences();
		this.assets=mainActivity.game.getAssets();
		this.skin = assets.getSkin();
		rateCount=prefs.getInt("countrate", 0);
		// Counts screen creations while the app is unrated and stops at 5: a stored 0 to 4 is
		// raised by one, so a stored 3 becomes 4 and the next show() opens the rating dialog.
		if(rateCount<=4&!prefs.getBoolean("israted", false)) {
			rateCount++;
			prefs.edit().putInt("countrate", rateCount).commit();
		}
	}
	
	private void buildInfoWindow()
	{
		// Credits dialog is two thirds of the stage wide and three quarters high, with a button
		// one tenth of that height; it reads the stage size, so it must run after show() has
		// created the stage.
		float dialogWidth = stage.getWidth()*2/3;
		float dialogHeight = stage.getHeight()*3/4;
		float buttonSize = dialogHeight/10;
        infoWindow = new Dialog2("", skin, "default",stage.getWidth()/2,stage.getHeight()/2,dialogWidth,dialogHeight);
        infoWindow.setName("windowsInf");
        Label.LabelStyle titleStyle = mainActivity.game.titleFont.createLabelStyle();
        Label titleLabel = new Label("Credits", titleStyle);
        // Coordinates are relative to the dialog, so this puts the title horizontally centred
        // against the dialog's top edge.
        titleLabel.setPosition(dialogWidth/2-titleLabel.getWidth()/2, dialogHeight-titleLabel.getHeight());
        titleLabel.setAlignment(Align.center);
        
        TextButton buttonOk = new TextButton("OK", skin,"default",dialogWidth/2,buttonSize/2,buttonSize, buttonSize);
        buttonOk.setName("buttonOk");
        // OK reacts on touchDown rather than on click; it hides the dialog and drops modality so
        // the stage behind it takes input again.
        buttonOk.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            	
            	infoWindow.setModal(false);
        		infoWindow.setVisible(false);
                
                return true;
            }
        });
        Label.LabelStyle textStyle = mainActivity.game.smallFont.createLabelStyle();
        // The credits are one multi-line string, centred in the dialog by the label's measured
        // size.
        String text="libgdx.badlogicgames.com\n\n";
        text += "Music-Sound:\n";
        text += "www.freesound.org\n";
        text += "Pixelland Kevin MacLeod (incompetech.com)\n";
        text += "Grafics:\n";
        text += "www.vecteezy.com\n";
        text += "https://www.kisspng.com\n";
		text += "https://ijcnlp2008.org\n";
		text += "https://gallery.yopriceville.com\n";
        Label creditsLabel = new Label(text, textStyle);
        creditsLabel.setPosition(dialogWidth/2-creditsLabel.getWidth()/2, dialogHeight/2-creditsLabel.getHeight()/2);
        creditsLabel.setAlignment(Align.left);
        infoWindow.addActor(titleLabel);
        infoWindow.addActor(creditsLabel);		
        infoWindow.addActor(buttonOk);
	}

	private void buildSettingsWindow()
	{
		// Settings dialog is half the credits dialog in each dimension; on a 1280x720 stage that
		// gives 426.67 x 270, buttonSize 67.5 and buttonSizeX 202.5.
		float dialogWidth = stage.getWidth()*2/3/2;
		float dialogHeight = stage.getHeight()*3/4/2;
		float buttonSize = dialogHeight/4;
		float buttonSizeX = 3*buttonSize;
        settingsWindow = new Dialog2("", skin, "default",stage.getWidth()/2,stage.getHeight()/2,dialogWidth,dialogHeight);
        settingsWindow.setName("windowsSettings");
        Label.LabelStyle titleStyle = mainActivity.game.titleFont.createLabelStyle();
        Label titleLabel = new Label("Settings", titleStyle);
        titleLabel.setPosition(dialogWidth/2-titleLabel.getWidth()/2, dialogHeight-titleLabel.getHeight());
        titleLabel.setAlignment(Align.center);
		
        TextButton buttonEU = new TextButton("EU-GDPR", skin,"default",dialogWidth/4,dialogHeight*2/5,buttonSizeX, buttonSize);
        buttonEU.setName("buttonEU");
        buttonEU.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            	showConsentForm();            	
            	return true;
            }
        });
		
        TextButton buttonRate = new TextButton("RATE US", skin,"default",dialogWidth/4,dialogHeight*3/5,buttonSizeX, buttonSize);
        buttonRate.setName("buttonRate");
        buttonRate.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            	rateApp();
            	
            	return true;
            }
        });
		
		// Logo image placed at three quarters of the dialog width; touching it opens a web page in
		// the browser.
		SizeTrackingImage image = new SizeTrackingImage(
				mainActivity.game.getAssets().getSkin().getRegion("logo100"),
				dialogWidth*3/4,buttonSize*2,buttonSize, buttonSize);
		image.setName("buttonLogo");
		image.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
			// The new thread only posts a runnable, so the intent is actually started from the
			// libGDX application thread.
			new Thread(new Runnable() {
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
							browserIntent.setData(Uri.parse("https://www.gamestudio.example"));
							mainActivity.game.activity.startActivity(browserIntent);
						}
					});
				}
			}).start();
				return true;
			}
		});
				
		TextButton buttonOk = new TextButton("OK", skin,"default",dialogWidth/2,buttonSize/2,buttonSizeX/3, buttonSize);
		buttonOk.setName("buttonOk");
		buttonOk.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            	
				settingsWindow.setModal(false);
				settingsWindow.setVisible(false);
				return true;
			}
		});
		
		// The "more games" image keeps a 1.5:1 ratio and is centred on the same x, three quarters
		// of the dialog width, as the logo.
		float showGame = dialogHeight/4;
		float showGameX = showGame*1.5f;
		SizeTrackingImage newGames = new SizeTrackingImage(
				mainActivity.game.getAssets().getSkin().getRegion("moregame"),dialogWidth *3/4-showGameX/2,
				dialogHeight*2/5,showGameX, showGame);
		newGames.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
				new Thread(new Runnable() {
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
								browserIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Games"));
								mainActivity.game.activity.startActivity(browserIntent);
							}
						});
					}
				}).start();
				return true;
			}
		});
		settingsWindow.addActor(newGames);
		
		Actor moreGames= new TextLabel("More Games",mainActivity.game.smallFont.createLabelStyle(),0,0,Align.center);
		// Label is centred over the image and sits directly above it, offset by the image's
		// height.
		moreGames.setPosition(newGames.getX()+newGames.getWidth()/2-moreGames.getWidth()/2
				, dialogHeight*2/5+newGames.height);
		moreGames.setName("labelMore");
		settingsWindow.addActor(moreGames);

		float textSize=buttonSize*0.5f;
		SizeTrackingImage privacy = new SizeTrackingImage(
				mainActivity.game.getAssets().getSkin().getRegion("labelPrivacy"),
				dialogWidth/2-textSize*3.3f,buttonSize*2,textSize*6.3f, buttonSize*0.6f);
		privacy.setName("buttonPrivacy");
		privacy.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
			new Thread(new Runnable() {
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
							browserIntent.setData(Uri.parse("https://www.gamestudio.example/index.php/privacy.html"));
							mainActivity.game.activity.startActivity(browserIntent);
						}
					});
				}
			}).start();
				return true;
			}
		});

		settingsWindow.addActor(privacy);
				
		// The initial checked state is set before the listener is attached, so loading the saved
		// preference does not fire changed() or play a click.
		TextureButton checkBoxMusicEnabled = new TextureButton(skin,"music",dialogWidth*.95f-buttonSize*1.5f,
				dialogHeight-buttonSize*1.8f,buttonSize,buttonSize);
		checkBoxMusicEnabled.setName("checkBoxMusic");
		checkBoxMusicEnabled.setChecked(prefs.getBoolean("musicenabled", true));
		checkBoxMusicEnabled.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            	
				boolean enabled = ((Button)actor).isChecked();
				if (enabled)
					mainActivity.game.getSoundManager().setMusicEnabled(true);
				else
					mainActivity.game.getSoundManager().setMusicEnabled(false);
				// commit() writes the preference synchronously, so the new toggle state is saved
				// before the handler returns.
				prefs.edit().putBoolean("musicenabled", enabled).commit();
			}
		});
					
		TextureButton checkBoxSoundEnabled = new TextureButton(skin,"sound",dialogWidth*.95f-buttonSize*0.25f,
				dialogHeight-buttonSize*1.8f,buttonSize,buttonSize);
		checkBoxSoundEnabled.setName("checkBoxSound");
		checkBoxSoundEnabled.setChecked(prefs.getBoolean("soundenabled", true));
		checkBoxSoundEnabled.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);

				boolean enabled = ((Button)actor).isChecked();
				if (enabled){
					mainActivity.game.getSoundManager().setSoundEnabled(true);
				}
				else{
					mainActivity.game.getSoundManager().setSoundEnabled(false);
				}
				prefs.edit().putBoolean("soundenabled", enabled).commit();
			}
		});
		settingsWindow.addActor(titleLabel);
		settingsWindow.addActor(checkBoxSoundEnabled);
		settingsWindow.addActor(checkBoxMusicEnabled);
		settingsWindow.addActor(image);
		settingsWindow.addActor(buttonOk);
		// The GDPR consent button is only added when the "euarea" preference is true, which is
		// also the default when the key is missing.
		if(prefs.getBoolean("euarea", true))	settingsWindow.addActor(buttonEU);
		settingsWindow.addActor(buttonRate);
	}

	@Override
	public void dispose() {
		// Null checks cover a screen that is disposed without show() ever having created the batch
		// and stage.
		if (batch != null) batch.dispose();
		if (stage != null) stage.dispose();
	}
	
	/**
	 * Hops onto the activity's UI thread and then posts again to the game activity's UI thread to
	 * open the consent form; any exception from either post is ignored.
	 */
	private void showConsentForm() {
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
						try {
							mainActivity.game.activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mainActivity.game.activity.showConsentForm();
								}
							});
						}catch(Exception e){}
					}
			});
		}catch(Exception e){}
	}
	/**
	 * The rating dialog is built inside runOnUiThread because Android views must be created on the
	 * main thread; exceptions are ignored.
	 */
	private void rateApp() {
		try {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
                    RateDialog rd = new RateDialog();
                    rd.showRateDialog(mainActivity, "https://play.google.com/store/apps/details?id=" + "com.example.springball");}

            });
		}catch(Exception e){}
	}
	
	@Override
	public void hide() {
	}
	
	/**
	 * Levels up to openLevels show their number in the large font, with the current level tinted
	 * magenta; locked levels stay blank and disabled. Both kinds are named with the number string
	 * that levelClickListener parses.
	 */
	public TextButton createLevelButton(int level){
		TextButton but;
		if(level<=openLevels){
			but = new TextButton("", skin,"buttonLevel",0,0,10, 10);	
			but.setText(Integer.toString(level));
			but.getLabel().setStyle(mainActivity.game.largeFont.createLabelStyle());
			if(level==currentLevel){
				but.getLabel().setColor(Color.MAGENTA);
			}
		} else{
			but = new TextButton("", skin,"buttonLevel",0,0,10, 10);
			but.setDisabled(true); 
		}
		but.setName(Integer.toString(level));
		but.addListener(levelClickListener);
		return but;	
	}
	
	/**
	 * One listener is shared by all level buttons; it tells them apart by the actor name set in
	 * createLevelButton.
	 */
	public ClickListener levelClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {  
		mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
		String act=event.getListenerActor().getName();
		// Example traces: "7" gives mission 1, level 7; "23" has second digit 3, so mission is 2+1
		// = 3 and level 3; "30" has second digit 0, so mission is 3 and level 10. Numbers of 100
		// or more map to mission 10, level 10.
		int count=Integer.valueOf(act);
			// Ten levels per mission: derive mission and level from the button's number
			if(count<10){
				level=Integer.parseInt(act);
				mission=1;
			}else if(Integer.valueOf(act)<100){
				mission=Integer.parseInt(act.substring(1,2))==0?Integer.parseInt(act.substring(0, 1)):Integer.parseInt(act.substring(0, 1))+1;
				level=Integer.parseInt(act.substring(1,2))!=0?Integer.parseInt(act.substring(1,2)):10;
			}else {
				level=10;
				mission=10;
			}
		// Saving the pager offset here lets show() restore the same page when the player comes
		// back from gameplay.
		scrollX=levelScroll.getScrollX();
		prefs.edit().putFloat("scroll",scrollX ).commit();
		// The clicked number is stored even for a locked level, and the next show() reads it back
		// as currentLevel.
		prefs.edit().putInt("levelcount",Integer.parseInt(act)).commit();
		// Loading starts only if the number is within openLevels, so a touch on a locked button
		// changes no state beyond the saved preferences.
		if(Integer.parseInt(act)<=openLevels) state=GameState.Loading;
        }
	};
	
	
	@Override
	public void pause() {
		
	}
	
	@Override
	public void render (float delta) {
		
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The first Loading frame raises frameCount to 1 and only draws the hourglass; the second
		// frame does the handoff, so the hourglass is already on screen during the slow gameplay
		// setup.
		if (state == GameState.Loading) {
			batch.begin();
			loadingImage.draw(batch, 1);
			batch.end();
			frameCount++;
			if (frameCount == 2) {
				// Raises the stored life total to lives (5) when it is lower; if the key is
				// missing, the default equals lives and nothing is written.
				if(prefs.getInt("lifetotal", lives)<lives)
					prefs.edit().putInt("lifetotal", lives).commit();
				prefs.edit().putInt("mission", mission).commit();
				prefs.edit().putInt("level", level).commit();
				mainActivity.game.showGameplay(level,mission);
			}
		}else if (state == GameState.Active) {
			batch.begin();
			// The batch uses the camera's combined matrix, so drawing starts at minus half the
			// viewport; the background is drawn at 1.2 times the viewport width, and the footer
			// fills the bottom eighth.
			background.draw(batch,-(camera.viewportWidth/2),-(camera.viewportHeight/2),camera.viewportWidth*1.2f,camera.viewportHeight*1.2f);
			batch.draw(gameAtlas.findRegion("backgroundFooter"),-(camera.viewportWidth/2),
					-(camera.viewportHeight/2),camera.viewportWidth*1.2f,camera.viewportHeight/8);
			batch.end();		
			stage.act(delta);
			stage.draw();
		}
	}
	
	@Override
	public void resize (int width, int height) {

	}
	
	@Override
	public void resume () {

	}
	
	@Override
	public void show () {
		// Everything on the screen is rebuilt on every show(), and state goes back to Active so
		// render() draws the stage again.
		state = GameState.Active;
		frameCount = 0;
		openLevels=prefs.getInt("levelopen", 1);

		panelRegion = skin.getRegion("panelT");
		TextureRegion loaderRegion = skin.getRegion("hourglass");
		loadingImage = new Image(loaderRegion);
		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();
		// The viewport matches the real screen pixels, so stage units are pixels, and scaleX and
		// scaleY map the 1280x720 design layout onto them.
		StretchViewport viewport = new StretchViewport(w,h);
		stage = new Stage(viewport);
		lives = 5;
		// Catches the Android back key so the system does not handle it while this screen is
		// shown.
		Gdx.input.setCatchKey(Input.Keys.BACK,true);
		batch = new SpriteBatch();
		batch.setProjectionMatrix(camera.combined);
		scaleX = stage.getWidth() / 1280f;
		scaleY = stage.getHeight() / 720f;
		// Hourglass keeps a 0.6 width-to-height ratio at one fifth of the viewport height and is
		// centred on the camera's origin.
		loadingImage.setSize(camera.viewportHeight * 2f/ 10f * .6f, camera.viewportHeight * 2f / 10f);
		loadingImage.setPosition(-loadingImage.getWidth()/2, -loadingImage.getHeight()/2);
		
		Gdx.input.setInputProcessor(stage);
		skin = assets.getSkin();
		
		// Both dialogs read the stage size, so they are built only after the stage above exists.
		buildInfoWindow();
		buildSettingsWindow();
		
		stage.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (actor instanceof Button) {
                }
            }
        });
		
		float buttonSize = stage.getHeight()/8;
		// Exit button starts just off the left edge at x = -buttonSize and slides right by 1.5
		// buttonSize over 2 seconds, ending at buttonSize/2.
		TouchButton button = new TouchButton(skin, "buttonExit",-buttonSize,buttonSize/2, buttonSize, buttonSize);
		button.setName("buttonExit");
		button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
            mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            
            mainActivity.game.showMenu();                
            }
        });
		button.addAction(Actions.moveBy(buttonSize + buttonSize/2, 0, 2,Interpolation.swingOut));
			
		// Settings button starts 144 scaled units past the right edge and moves left 288 units, so
		// it comes to rest at width - 144*scaleX.
		TouchButton buttonSet = new TouchButton(skin, "buttonSettings",stage.getWidth() + 2*72 * scaleX
				,72 * scaleY, 72 * scaleX, 72 * scaleY);
		buttonSet.setName("buttonSettings");
		buttonSet.addAction(Actions.moveBy(-4 * 72f * scaleX,0, 2,Interpolation.swingOut));
        buttonSet.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            settingsWindow.setVisible(true);
    		settingsWindow.setModal(true);              
                return true;
            }
        });
        
		TouchButton buttonInf = new TouchButton(skin, "buttonInf",
				stage.getWidth() + 72 * scaleX/2, 72 * scaleY, 72 * scaleX, 72 * scaleY);
		buttonInf.setName("buttonInf");
		buttonInf.addAction(Actions.moveBy(-72f * scaleX, 0, 2,Interpolation.swingOut));
        buttonInf.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            infoWindow.setVisible(true);
    		infoWindow.setModal(true);  
                return true;
            }
        });
		stage.addActor(buttonInf);
		
		// The selected ball type is stored in preferences and chooses the atlas region "ball"
		// followed by that number.
		int ballType=prefs.getInt("balltype", 1);
		TextureAtlas.AtlasRegion ball= assets.getPackAtlas().findRegion("ball"+ballType);
		TextureAtlas.AtlasRegion shadow= assets.getPackAtlas().findRegion("shadowRing");
		
		ballActor = new AnimatedSprite(ball, shadow,
				stage.getWidth()/2-stage.getHeight()/20, stage.getHeight()/10,
				stage.getHeight()/10, stage.getHeight()/10, true, true);
		ballActor.setTouchable(Touchable.enabled);
		ballActor.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            // Passes the next ball type and wraps from 24 back to 1: type 5 gives 6, type 24 gives
            // 1.
            mainActivity.game.showBallScreen(ballType % 24 + 1);                
            return true;}
        });
		
		TextureButton checkBoxMusicEnabled = new TextureButton(skin,"music",1246*scaleX,
				698 * scaleY-50*scaleX/4,50*scaleX,50*scaleY);
		checkBoxMusicEnabled.setName("checkBoxMusic");
		checkBoxMusicEnabled.setChecked(prefs.getBoolean("musicenabled", true));
		checkBoxMusicEnabled.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
            	
				boolean enabled = ((Button)actor).isChecked();
				mainActivity.game.getSoundManager().setMusicEnabled(enabled);
				prefs.edit().putBoolean("musicenabled", enabled).commit();
			}
		});
	
		TextureButton checkBoxSoundEnabled = new TextureButton(skin,"sound",1246*scaleX,
				630 * scaleY,50*scaleX,50*scaleY);
		checkBoxSoundEnabled.setName("checkBoxSound");
		checkBoxSoundEnabled.setChecked(prefs.getBoolean("soundenabled", true));
		checkBoxSoundEnabled.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mainActivity.game.getSoundManager().playSound(SoundEffect.CLICK.name(), .8f);
				
				boolean enabled = ((Button)actor).isChecked();
				mainActivity.game.getSoundManager().setSoundEnabled(enabled);
				prefs.edit().putBoolean("soundenabled", enabled).commit();
			}
		});
	
		stage.addActor(button);
		stage.addActor(buttonSet);		
		stage.addActor(ballActor);
		
		// Without a stored click, level 1 is treated as current and highlighted.
		currentLevel=prefs.getInt("levelcount", 1);
		scrollX=prefs.getFloat("scroll", 0);
		levelTable = new Table();
		stage.addActor(levelTable);
		
		// The dialogs are added after the other actors so they draw on top, and they start hidden.
		infoWindow.setVisible(false);
		settingsWindow.setVisible(false);
		stage.addActor(infoWindow);
		stage.addActor(settingsWindow);
		
		levelTable.center();
		// Bounds are design-space values scaled to pixels; the pager inside the table fills the
		// table.
		levelTable.setBounds(150 * scaleX, 175 * scaleY, 1080 * scaleX, 360 * scaleY);		
		levelScroll = new SnapScrollPane();
		levelScroll.setFlingTime(1.5f);
		levelScroll.setItemSpacing(150 * scaleX);
		// Eight pages of two rows, with six columns on the first seven pages and three on the
		// last, give 7*12 + 6 = 90 buttons numbered row by row; for example page 2 starts its
		// first row at 13.
		int rows=2,pages=8,columns=6,levelNumber=1;
		for(int i=0;i<pages;i++){
			Table pageTable=new Table();
			pageTable.defaults().pad(10f, 10f, 10f, 10f);
				for(int row=0;row<rows;row++){
					pageTable.row();
					if(i==7) columns=3;else columns=6;
					for(int column=0;column<columns;column++){pageTable.add(createLevelButton(levelNumber++))
				.width(150*scaleX).height(150*scaleY);}
				
				}
			levelScroll.addItem(pageTable);
		}
		// Laying out the pane first gives it its content width before the saved offset is applied,
		// so the restored scroll position lines up with the built pages.
		levelScroll.layout();
		levelScroll.setScrollX(scrollX);
		levelTable.add(levelScroll).expand().fill();
		
		gameAtlas = assets.getFooterAtlas(0);
		uiAtlas = assets.getWhiteBackAtlas();
		// The stored mission chooses a colour name whose value is an "r,g,b" string, split into
		// three integers to tint the background.
		String bc = assets.colors.get(assets.getBackgroundColorName(prefs.getInt("mission", 0)));
		String[] c = bc.split(",");
		background = UiUtils.createTintedDrawable(uiAtlas.findRegion("backgroundback"), UiUtils.createColor(Integer.parseInt(c[0]),
				Integer.parseInt(c[1]), Integer.parseInt(c[2]), 1));
		infoWindow.setVisible(false);
		rateCount=prefs.getInt("countrate", 0);
		// While unrated, the rating dialog opens on every show() once the counter has reached 4.
		if(rateCount>=4&!prefs.getBoolean("israted", false)) {
			rateApp();
		}
	}
	
}
