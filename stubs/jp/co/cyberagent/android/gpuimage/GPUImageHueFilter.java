// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// hue rotation (degrees).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

    float hue;

    public void setHue(float hue) {
        this.hue = hue;
    }

}
