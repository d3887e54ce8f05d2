// Stand-in for the device's GL driver on the phone stand-in: Robolectric makes android.opengl.GLES20's natives answer
// 0 or null; this shadow answers what libGDX needs to succeed. Nothing is drawn.
package phone;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20 {
    static int next = 1;

    @Implementation protected static int glCreateShader(int type) { return next++; }
    @Implementation protected static int glCreateProgram() { return next++; }
    @Implementation protected static void glGenTextures(int n, int[] textures, int offset) { textures[offset] = next++; }
    @Implementation protected static void glGetShaderiv(int shader, int pname, IntBuffer params) { params.put(0, 1); }
    @Implementation protected static void glGetProgramiv(int program, int pname, IntBuffer params) { params.put(0, pname == GLES20.GL_LINK_STATUS ? 1 : 0); }
    @Implementation protected static String glGetString(int name) { return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : ""; }
    @Implementation protected static int glCheckFramebufferStatus(int target) { return GLES20.GL_FRAMEBUFFER_COMPLETE; }
}
