// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// saturation.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    float saturation = 1.0f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

}
