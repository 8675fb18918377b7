/*
 * Label placed at a fixed position with a given alignment; getText and the String setText overload
 * pass straight through to Label.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.StringBuilder;

public class TextLabel extends Label {

    private float x, y;
    private String text = "";

    public TextLabel(CharSequence text, LabelStyle style, float x, float y, int alignment) {
        super(text, style);
        super.setPosition(x, y);
        super.setAlignment(alignment);
        this.x = x;
        this.y = y;
    }

    @Override
    public StringBuilder getText() {
        return super.getText();
    }

    public void setText(String text) {
        super.setText(text);
    }

}
