/*
 * Stand-in for the device's GL thread and touch screen: it gives libGDX the GlStandIn renderer,
 * a 1280x720 surface, lets every Music load, and then runs frames (the main looper first, then
 * AndroidGraphics.onDrawFrame) and feeds touches and keys through AndroidInput as a phone does.
 */
package host;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import it.brinolix.springball.MainActivity;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

public class FramePump {

    public static final int WIDTH = 1280, HEIGHT = 720;

    public final MainActivity activity;
    private final AndroidGraphics graphics;
    private final AndroidInput input;
    private final View view;
    private final GL10 gl10 = GlStandIn.gl10();

    /**
     * Plays the part of the GL thread's first surface: the game's create() runs here.
     */
    public FramePump(MainActivity activity) {
        this.activity = activity;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        graphics = (AndroidGraphics) activity.getGraphics();
        input = activity.getInput();
        view = graphics.getView();
        graphics.setGL20(GlStandIn.gl20());
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    /**
     * A fresh MainActivity as the consent page opens it, with its first surface.
     */
    public static FramePump start() {
        Intent intent = MainActivity.newIntent(RuntimeEnvironment.getApplication(), true);
        return new FramePump(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        graphics.onDrawFrame(gl10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass on the looper clock, which libGDX's frame time follows here, then runs a frame.
     */
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        frame();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    public Screen screen() {
        return activity.game.getScreen();
    }

    /**
     * Runs frames until a screen of the given type shows; fails after the given number.
     */
    public <T extends Screen> T until(Class<T> type, int maxFrames) {
        for (int i = 0; i < maxFrames && !type.isInstance(screen()); i++) {
            frame();
        }
        if (!type.isInstance(screen())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but showing " + screen());
        }
        return type.cast(screen());
    }

    /**
     * A touch at screen pixels (y down from the top), pressed and released on later frames.
     */
    public void tap(float x, float y) {
        drag(x, y, x, y);
    }

    /**
     * A tap on the centre of a scene2d actor, wherever its stage puts it on the screen.
     */
    public void tap(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(centre);
        tap(centre.x, centre.y);
    }

    public void drag(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, fromX, fromY);
        frame();
        if (fromX != toX || fromY != toY) {
            touch(down, MotionEvent.ACTION_MOVE, toX, toY);
            frame();
        }
        touch(down, MotionEvent.ACTION_UP, toX, toY);
        frame();
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        input.onTouch(view, event);
        event.recycle();
    }

    public void key(int keyCode) {
        input.onKey(view, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frame();
        input.onKey(view, keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }
}
