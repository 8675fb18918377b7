/*
 * Button styled from a skin and centred on (x, y), with a manual hit test against coordinates
 * passed as a Vector3. It also has helpers that fire touchDown or touchUp events at itself.
 */
package ui;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Button with its own hit test against the given coordinates; hits on all instances are
 * accepted at most once every 100 ms.
 */
public class TouchButton extends Button {

    private float x, y, width, height, right, top;
    private static long lastHitTime;

    public TouchButton(Skin skin, String styleName, float x, float y, float width, float height) {
        this.setSkin(skin);
        this.setStyle(skin.get(styleName, ButtonStyle.class));
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.right = x + width;
        this.top = y + height;
        super.setSize(width, height);
        super.setPosition(x - width / 2, y - height / 2);
    }

    public boolean hitTest(Vector3 coordinates) {
        float hitX = coordinates.x;
        float hitY = coordinates.y;
        // right - width/2 equals x + width/2, so the test is the open box centred on (x, y); x 100
        // and width 40 accept 80 < hitX < 120.
        if (hitX > x - width / 2 && hitX < right - width / 2) {
            if (hitY > y - height / 2 && hitY < top - height / 2 && (TimeUtils.millis() - lastHitTime) > 100) {
                // Updated only on an accepted hit, so a touch outside the box never restarts the
                // 100 ms window.
                lastHitTime = TimeUtils.millis();
                return true;
            }
        }
        return false;
    }

    public void fireTouchDown() {
        // An InputEvent with only its type set, delivered through Actor.fire to this button's
        // listeners.
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchDown);
        this.fire(event);
    }

    public void fireTouchUp() {
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchUp);
        this.fire(event);
    }

}
