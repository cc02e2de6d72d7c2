// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// swirl (angle).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSwirlFilter extends GPUImageFilter {

    float angle;

    public void setAngle(float angle) {
        this.angle = angle;
    }

}
