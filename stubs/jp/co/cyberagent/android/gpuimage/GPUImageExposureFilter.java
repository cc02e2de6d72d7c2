// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// exposure.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    float exposure;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

}
