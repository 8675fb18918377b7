/*
 * Stand-in for the device's OpenGL ES check: the JVM has no EGL, so libGDX's AndroidGraphics is
 * told that OpenGL ES 2.0 is there. The renderer itself is GlStandIn, set by FramePump.
 */
package host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
