/*
 * Label whose position, size and alignment are set once from constructor arguments; setText passes
 * straight through to Label.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class FixedLabel extends Label {

    private float x, y, width, height;

    public FixedLabel(CharSequence text, LabelStyle style, float x, float y, float width, float height, int alignment) {
        super(text, style);
        super.setPosition(x, y);
        super.setSize(width, height);
        super.setAlignment(alignment);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
    }
}
