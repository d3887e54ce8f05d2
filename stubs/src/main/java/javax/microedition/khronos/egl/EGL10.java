// Stand-in for javax.microedition.khronos.egl.EGL10 on the phone stand-in: android-all's copy calls natives
// that Robolectric lacks. Only the constants and methods libGDX's Android backend uses; EGLContext.getEGL() answers them.
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = null;
    EGLContext EGL_NO_CONTEXT = null;
    EGLDisplay EGL_NO_DISPLAY = null;
    EGLSurface EGL_NO_SURFACE = null;
    boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);
    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
    EGLContext eglGetCurrentContext();
    EGLDisplay eglGetDisplay(Object native_display);
    boolean eglInitialize(EGLDisplay display, int[] major_minor);
    boolean eglTerminate(EGLDisplay display);
}
