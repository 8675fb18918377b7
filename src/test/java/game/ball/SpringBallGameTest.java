/*
 * Checks that showToast, called from the game loop, shows the app's custom toast with the
 * requested string.
 */
package game.ball;

import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.FramePump;
import it.brinolix.springball.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpringBallGameTest {

    @Test
    public void showToastShowsTheCustomToastWithThatString() {
        FramePump pump = FramePump.start();
        // Called from the render thread, as the screens would.
        Gdx.app.postRunnable(() -> pump.activity.game.showToast(R.string.not_available));
        pump.frame();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Not available", ((TextView) toast.getView().findViewById(R.id.textView1)).getText().toString());
    }
}
