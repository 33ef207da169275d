// Stand-in for the video library's EGL wrapper: no GL here, only the objects callers hand around.
package video.pano;

public interface EglBase {
    interface Context {
    }

    int[] CONFIG_PLAIN = {};
    int[] CONFIG_PIXEL_BUFFER = {};

    static EglBase create() {
        return create(null, CONFIG_PLAIN);
    }

    /**
     * Ignores both arguments, unlike the library, whose create builds an EGL context sharing
     * sharedContext.
     */
    static EglBase create(Context sharedContext, int[] configAttributes) {
        Context context = new Context() {};
        return new EglBase() {
            @Override public Context getEglBaseContext() { return context; }
            @Override public void createDummyPbufferSurface() {}
            @Override public void makeCurrent() {}
            @Override public void swapBuffers() {}
            @Override public void release() {}
        };
    }

    Context getEglBaseContext();
    void createDummyPbufferSurface();
    void makeCurrent();
    void swapBuffers();
    void release();
}
