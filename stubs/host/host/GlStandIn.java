/*
 * Stand-in for the device's OpenGL ES renderer (GL20 and the GL10 that GLSurfaceView hands the
 * renderer): draws nothing, gives every object a new non-zero handle, compiles and links every
 * shader, reports no active attributes or uniforms and no error.
 */
package host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class GlStandIn implements InvocationHandler {

    private int nextHandle = 1;

    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, new GlStandIn());
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, new GlStandIn());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "GlStandIn";
        }
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
        } else if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
            IntBuffer handles = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                handles.put(handles.position() + i, nextHandle++);
            }
        }
        Class<?> type = method.getReturnType();
        if (type == int.class) {
            // Every other int, glGetAttribLocation and glGetUniformLocation included, is a fresh
            // counter value, never the -1 that OpenGL ES gives for a name the program lacks.
            return name.equals("glGetError") ? 0 : nextHandle++;
        }
        if (type == boolean.class) {
            // glIsEnabled and the other glIs queries always give false here, whatever was enabled
            // or created.
            return false;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == String.class) {
            return name.equals("glGetString") ? "OpenGL ES 2.0 stand-in" : "";
        }
        return null;
    }
}
