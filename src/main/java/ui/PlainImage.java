/*
 * Image created at a given position and size; the setPosition and setSize overrides only delegate
 * to Image, so the standard behaviour is kept.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class PlainImage extends Image {

    public PlainImage(TextureRegion region, float x, float y, float width, float height) {
        super(region);
        super.setSize(width, height);
        super.setPosition(x, y);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
    }
}
