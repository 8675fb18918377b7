/*
 * Loads and holds the game's texture atlases, UI skin and a table of named background colors, and
 * hands them out through getters. The constructor stores the object in a static field and calls
 * loadAtlases, which builds the UI, pack and game atlases and the white back and home atlases, and
 * fills colors. The skin, title atlas and both footer atlases are instead built on their first
 * request. dispose releases whichever of these exist, so it works whether or not the lazy getters
 * were ever called.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.HashMap;

public class Assets {
	private static Assets instance;
	private TextureAtlas packAtlas;
	private TextureAtlas packGameAtlas;
	private TextureAtlas homeAtlas;
	private TextureAtlas footerAtlasAlt;
	private TextureAtlas footerAtlas;
	private TextureAtlas uiSkinAtlas;
	private TextureAtlas whiteBackAtlas;
	private TextureAtlas extraAtlas;
	private TextureAtlas titleAtlas;
	private Skin skin;
	/**
	 * Maps each color name to an "r,g,b" string of 0–255 values. It stays empty until loadAtlases
	 * runs, and every name getBackgroundColorName can return is a key here.
	 */
	public HashMap<String, String> colors;

	public Assets() {
		colors = new HashMap<String, String>();
		Assets.instance = this;
		// Create atlases
		loadAtlases();
	}

	public void dispose() {

		if (uiSkinAtlas != null)
			uiSkinAtlas.dispose();
		if (packAtlas != null)
			packAtlas.dispose();
		if (packGameAtlas != null) 
			packGameAtlas.dispose();
		if (footerAtlas != null)
			footerAtlas.dispose();
		if (footerAtlasAlt != null)
			footerAtlasAlt.dispose();
		if (whiteBackAtlas != null)
			whiteBackAtlas.dispose();
		if (homeAtlas != null)
			homeAtlas.dispose();
		if (extraAtlas != null)
			extraAtlas.dispose();
		if (titleAtlas != null)
			titleAtlas.dispose();
		if (skin != null)
			skin.dispose();

	}

	public TextureAtlas getPackAtlas() {
		return packAtlas;
	}
	
	public TextureAtlas getPackGameAtlas() {
		return packGameAtlas;
	}
	public TextureAtlas getHomeAtlas() {
		return homeAtlas;
	}

	/**
	 * On the first call with alt 0 or 1, builds footer0.png or footer1.png into its own atlas, and
	 * returns the cached atlas after that. The region is always named backgroundFooter. Any other
	 * alt, such as 2, matches no case and returns null.
	 */
	public TextureAtlas getFooterAtlas(int alt) {
		TextureAtlas _footerAtlas = null;
		switch (alt) {

		case 0:
			_footerAtlas = footerAtlas;
			if (_footerAtlas == null) {
				footerAtlas = new TextureAtlas();
				TextureRegion f = new TextureRegion(new Texture(Gdx.files.internal("data/images/footer" + alt + ".png")));
				footerAtlas.addRegion("backgroundFooter", f);
				_footerAtlas = footerAtlas;
			}
			break;
		case 1:
			_footerAtlas = footerAtlasAlt;
			if (_footerAtlas == null) {
				footerAtlasAlt = new TextureAtlas();
				TextureRegion f = new TextureRegion(new Texture(Gdx.files.internal("data/images/footer" + alt + ".png")));
				footerAtlasAlt.addRegion("backgroundFooter", f);
				_footerAtlas = footerAtlasAlt;
			}
			break;
		}

		return _footerAtlas;

	}

	public TextureAtlas getWhiteBackAtlas() {
		return whiteBackAtlas;
	}

	/**
	 * Maps a style number to a key of colors. Both 2 and 12 give violascuro, while 1 and every
	 * value outside 2–11, such as 0 or 13, give bluehome.
	 */
	public String getBackgroundColorName(int value) {
		String color = "violascuro";
		switch (value) {
		case 1:
			color = "bluehome";
			break;
		case 2:
			color = "violascuro";
			break;
		case 3:
			color = "beige";
			break;
		case 4:
			color = "rosa";
			break;
		case 5:
			color = "cielo";
			break;
		case 6:
			color = "blue";
			break;
		case 7:
			color = "lilla";
			break;
		case 8:
			color = "verde";
			break;
		case 9:
			color = "ocra";
			break;
		case 10:
			color = "oceano";
			break;
		case 11:
			color = "oceanochiaro";
			break;
		case 12:
			color = "violascuro";
			break;
		default:
			color = "bluehome";
			break;
		}
		return color;
	}

	/**
	 * The skin is built on first use from uiskin.json with uiSkinAtlas, so loadAtlases must
	 * already have run; the constructor ensures that.
	 */
	public Skin getSkin() {
		if (skin == null)
			skin = new Skin(Gdx.files.internal("data/ui/uiskin.json"), uiSkinAtlas);
		return skin;
	}

	public TextureAtlas getTitleAtlas() {
		if (titleAtlas == null) {
			titleAtlas = new TextureAtlas();
		TextureRegion d = new TextureRegion(new Texture(Gdx.files.internal("data/images/titolo.png")));
		titleAtlas.addRegion("titolo", d);
		}
		return titleAtlas;
	}

	public void loadAtlases() {
		uiSkinAtlas = new TextureAtlas(Gdx.files.internal("data/ui/uiskin.pack"));
		packAtlas = new TextureAtlas(Gdx.files.internal("data/images/pack.atlas"));
		packGameAtlas = new TextureAtlas(Gdx.files.internal("data/images/packgame.atlas"));
		
		whiteBackAtlas = new TextureAtlas();
	TextureRegion c = new TextureRegion(new Texture(Gdx.files.internal("data\\images\\whiteback.png")));
		whiteBackAtlas.addRegion("backgroundback", c);
		homeAtlas = new TextureAtlas();
	TextureRegion b = new TextureRegion(new Texture(Gdx.files.internal("data\\images\\home.png")));
		homeAtlas.addRegion("home", b);

		colors.put("bluehome", "84,145,246");
		colors.put("violascuro", "186,34,184");
		colors.put("beige", "255,207,82");
		colors.put("rosa", "214,44,93");
		colors.put("cielo", "124,129,243");
		colors.put("blue", "215,84,204");
		colors.put("lilla", "193,9,116");
		colors.put("verde", "75,164,106");
		colors.put("ocra", "219,200,71");
		colors.put("oceano", "74,102,227");
		colors.put("oceanochiaro", "0,182,250");
	}
}
