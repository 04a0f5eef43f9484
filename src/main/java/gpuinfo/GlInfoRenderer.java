package gpuinfo;

import com.sdk.android.core.common.TraceCore;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Only onSurfaceCreated does work; no frames are drawn.
 */
public class GlInfoRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceChanged(GL10 gl10, int i, int i2) {
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        // Cached under the same keys that GpuInfoFetcher reads once its latch is released.
        TraceCore.putCache("glr", gl10.glGetString(7937));
        TraceCore.putCache("glv", gl10.glGetString(7936));
        new StringBuilder().append("get gl config complete . renderer=").append(gl10.glGetString(7937)).toString();
        // Release the fetcher waiting for the GL strings.
        final GpuInfoFetcher fetcher = GpuInfoFetcher.getInstance();
        try {
            // The check avoids extra counts when the surface is created again, for example after
            // the view is reattached.
            if (fetcher.latch.getCount() > 0L) {
                fetcher.latch.countDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
