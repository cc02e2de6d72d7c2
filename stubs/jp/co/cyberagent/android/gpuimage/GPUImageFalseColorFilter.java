// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// false colour: dark tones map to the first colour, light tones to the second (RGB, 0..1).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFalseColorFilter extends GPUImageFilter {

    float[] firstColor;
    float[] secondColor;

    public void setFirstColor(float[] firstColor) {
        this.firstColor = firstColor;
    }

    public void setSecondColor(float[] secondColor) {
        this.secondColor = secondColor;
    }

}
