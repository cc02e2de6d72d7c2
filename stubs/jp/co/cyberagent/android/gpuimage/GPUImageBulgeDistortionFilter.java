// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// bulge distortion (scale).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {

    float scale;

    public void setScale(float scale) {
        this.scale = scale;
    }

}
