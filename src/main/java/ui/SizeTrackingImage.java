/*
 * Image that mirrors its size in public fields, kept in step because setSize writes them before
 * delegating to Image.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SizeTrackingImage extends Image {

    /**
     * Writing these fields directly does not resize the image; only setSize updates both.
     */
    public float width, height;

    public SizeTrackingImage(TextureRegion region, float x, float y, float width, float height) {
        super(region);
        super.setSize(width, height);
        super.setPosition(x, y);
        this.width = width;
        this.height = height;
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        super.setSize(width, height);
    }

}
