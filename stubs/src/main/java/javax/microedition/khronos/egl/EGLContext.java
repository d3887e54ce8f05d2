// Stand-in for javax.microedition.khronos.egl.EGLContext on the phone stand-in: getEGL() answers as a display
// with one config and a current context would; no surface is ever drawn.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
        switch (method.getName()) {
            case "eglGetDisplay": return new EGLDisplay() {};
            case "eglGetCurrentContext": return new EGLContext() { public GL getGL() { return null; } };
            case "eglChooseConfig": ((int[]) args[4])[0] = 1; return true;
            default: return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? (Object) 0 : null;
        }
    });

    public static EGL getEGL() { return EGL_INSTANCE; }

    public abstract GL getGL();
}
