// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// emboss (intensity).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImageFilter {

    float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

}
