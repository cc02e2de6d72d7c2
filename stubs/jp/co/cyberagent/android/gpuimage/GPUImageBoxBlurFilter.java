// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// blur (blur size).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    float blurSize;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

}
