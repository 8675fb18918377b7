/*
 * Centres a scene2d Window on a point: the position is the centre minus half the size, so x = 400
 * with width = 300 puts the left edge at 250.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/**
 * Window centred on the given coordinates; its actors are placed by hand.
 */
public class Dialog2 extends Window {

    public Dialog2(String title, Skin skin, String styleName, float x, float y, float width, float height) {
        super(title, skin, styleName);
        super.setSize(width, height);
        super.setPosition(x - width / 2, y - height / 2);
    }
}
