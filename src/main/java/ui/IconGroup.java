/*
 * Widget group at a fixed position and size whose icons are same-sized images. getOriginX and
 * getOriginY return Actor's origin minus half the width or height and record that value.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class IconGroup extends WidgetGroup {

    private float x, y, width, height, originOffsetX, originOffsetY;

    public IconGroup(float x, float y, float width, float height) {
        super.setSize(width, height);
        super.setPosition(x, y);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void addIcon(TextureRegion textureRegion) {
        Actor image = new Image(textureRegion);
        image.setSize(width, height);
        // Uses Actor's origin, not the overrides, so with origin (0,0) and size 40 the image lands
        // at (-20,-20).
        image.setPosition(super.getOriginX() - width / 2, super.getOriginY() - height / 2);
        this.addActor(image);
    }

    @Override
    public float getOriginX() {
        originOffsetX = super.getOriginX() - width / 2;
        return originOffsetX;
    }

    @Override
    public float getOriginY() {
        originOffsetY = super.getOriginY() - height / 2;
        return originOffsetY;
    }

}
