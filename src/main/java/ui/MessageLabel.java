/*
 * Counts visible time in act and hides itself once the elapsed seconds reach the duration, which
 * is two by default. setMessage resets the count, so a new message restarts the timer.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A label that shows a message for a number of seconds, then hides itself.
 */
public class MessageLabel extends Label {

    private float duration = 2;
    private float shownTime;

    public MessageLabel(CharSequence text, LabelStyle style, float x, float y, int alignment) {
        super(text, style);
        super.setPosition(x, y);
        super.setAlignment(alignment);
    }

    public void setDuration(float seconds) {
        this.duration = seconds;
    }

    /**
     * Sizes the label to the new text, so callers can centre it, and restarts the time shown.
     */
    public void setMessage(String text) {
        super.setText(text);
        pack();
        shownTime = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isVisible()) {
            // Time accumulates only while the label is visible. A caller that shows the label
            // again without calling setMessage leaves the count at or above the duration, so the
            // label hides on the next act.
            shownTime += delta;
            if (shownTime >= duration) {
                setVisible(false);
            }
        }
    }
}
