/*
 * The same centring as Dialog2, applied to a TextButton: a 200 by 80 button at (640, 360) gets its
 * corner at (540, 320).
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * scene2d TextButton centred on the given coordinates.
 */
public class TextButton extends com.badlogic.gdx.scenes.scene2d.ui.TextButton {

    public TextButton(String text, Skin skin, String styleName, float x, float y, float width, float height) {
        super(text, skin, styleName);
        super.setSize(width, height);
        super.setPosition(x - width / 2, y - height / 2);
    }
}
