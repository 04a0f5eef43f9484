package gpuinfo;

/**
 * Holds the two GL strings read from the cache; either may be null if the probe timed out.
 */
public class GlInfo {
    public String renderer;
    public String version;

    public GlInfo(final String renderer, final String version) {
        this.renderer = renderer;
        this.version = version;
    }
}
