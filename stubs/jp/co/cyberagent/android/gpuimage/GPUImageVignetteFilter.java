// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// vignette: centre (0..1 coordinates), colour, and the distances where the shade starts and ends.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    PointF center;
    float[] color;
    float start;
    float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    public void setVignetteStart(float start) {
        this.start = start;
    }

}
