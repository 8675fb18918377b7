/*
 * ImageButton built from up and down regions, a skin style or a single drawable, then sized and
 * placed so that (x, y) is its centre.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TextureButton extends ImageButton {

    private float x, y, right, top;

    public TextureButton(TextureRegion upRegion, TextureRegion downRegion, float x, float y, float width, float height) {
        super(new TextureRegionDrawable(upRegion), new TextureRegionDrawable(downRegion));
        this.x = x;
        this.y = y;
        // right and top add the full size to the centre value, so with x 100 and width 40 right is
        // 140 while the button spans 80 to 120.
        this.right = x + width;
        this.top = y + height;
        super.setSize(width, height);
        // The position is the lower-left corner, so subtracting half the size centres the button:
        // x 100 and width 40 give a left edge of 80.
        super.setPosition(x - width / 2, y - height / 2);
    }

    public TextureButton(Skin skin, String styleName, float x, float y, float width, float height) {
        super(skin, styleName);
        this.x = x;
        this.y = y;
        this.right = x + width;
        this.top = y + height;
        super.setSize(width, height);
        super.setPosition(x - width / 2, y - height / 2);
    }

    public TextureButton(Drawable drawable, float x, float y, float width, float height) {
        super(drawable);
        this.x = x;
        this.y = y;
        this.right = x + width;
        this.top = y + height;
        super.setSize(width, height);
        super.setPosition(x - width / 2, y - height / 2);
    }

}
