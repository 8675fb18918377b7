/*
 * Rasterizes one TrueType font from fonts/<name>.ttf at a fixed size and color, with an optional
 * outline, and hands out label styles that use it. The font is generated once in the constructor,
 * and every style from createLabelStyle shares that single BitmapFont.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

public class FontStyleBuilder {
	private int fontSize;
	private LabelStyle labelStyle;
	private BitmapFont font;
	private int borderWidth;
	public FontStyleBuilder(
			String fontName, 
			int size,
			Color color, 
			Color borderColor, 
			int borderWidth){
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/"+fontName+".ttf"));
		FreeTypeFontParameter param = new FreeTypeFontParameter();
		fontSize = size;
		param.size = size;
		param.color = color;
		
		this.borderWidth = borderWidth;
		// With a null borderColor no outline is drawn, though borderWidth is still stored.
		if (borderColor != null){
			param.borderColor = borderColor;
			param.borderWidth = this.borderWidth;
		}
		font = generator.generateFont(param);
		generator.dispose();
	}
	
	public LabelStyle createLabelStyle(){
		labelStyle = new LabelStyle();
		labelStyle.font = this.font;
		return labelStyle;
	}
}
