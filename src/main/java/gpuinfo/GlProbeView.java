package gpuinfo;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view attached to an activity only long enough for its renderer to read the GL strings.
 */
public class GlProbeView extends GLSurfaceView {
    public GlProbeView(final Context context) {
        super(context);
        // GLSurfaceView needs its renderer set before the view is attached.
        setRenderer(new GlInfoRenderer());
    }
}
