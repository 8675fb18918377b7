/*
 * Label that draws an extra Image after its text, resizing and placing that icon from the label's
 * current bounds on every draw.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.StringBuilder;

public class LabelWithIcon extends Label {

    private float x, y;
    private String text = "";
    private Image icon;

    public LabelWithIcon(CharSequence text, LabelStyle style, float x, float y, int alignment, Image icon) {
        super(text, style);
        super.setPosition(x, y);
        super.setAlignment(alignment);
        this.x = x;
        this.y = y;
        this.icon = icon;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        icon.setSize(super.getHeight() / 3, super.getHeight() / 3);
        // The icon's x is the label's x plus its width times the text length, so width 50 with 3
        // characters puts it 150 to the right; its bottom sits at mid-height.
        icon.setPosition(super.getX() + super.getWidth() * super.getText().length, super.getY() + super.getHeight() / 2);
        icon.draw(batch, parentAlpha);
    }

    @Override
    public StringBuilder getText() {
        return super.getText();
    }

    public void setText(String text) {
        super.setText(text);
    }

}
