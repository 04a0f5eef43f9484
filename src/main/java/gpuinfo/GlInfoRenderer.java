/*
 * GL renderer whose only work happens when the surface is created: it caches the GL renderer and
 * vendor strings through TraceCore.putCache, then releases the latch GpuInfoFetcher waits on;
 * drawing and resizing do nothing.
 */
package gpuinfo;

import com.sdk.android.core.common.TraceCore;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlInfoRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        // Both strings are cached before the latch is released, so a woken fetcher finds them.
        TraceCore.putCache("glr", gl10.glGetString(GL10.GL_RENDERER));
        TraceCore.putCache("glv", gl10.glGetString(GL10.GL_VENDOR));
        // Release the fetcher waiting for the GL strings.
        final GpuInfoFetcher fetcher = GpuInfoFetcher.getInstance();
        try {
            if (fetcher.latch.getCount() > 0L) {
                fetcher.latch.countDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
