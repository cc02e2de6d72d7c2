// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// pixellation (pixel size).
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {

    float pixelSize;

    public void setPixel(float pixelSize) {
        this.pixelSize = pixelSize;
    }

}
