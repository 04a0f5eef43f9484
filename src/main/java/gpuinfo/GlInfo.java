/*
 * Carries the GL renderer and vendor strings returned by GpuInfoFetcher.
 */
package gpuinfo;

public class GlInfo {
    public String renderer;
    public String vendor;

    public GlInfo(final String renderer, final String vendor) {
        this.renderer = renderer;
        this.vendor = vendor;
    }
}
