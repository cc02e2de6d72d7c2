// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// a filter with a second input image (the base of the blends).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    Bitmap secondImage;

    public void setBitmap(Bitmap bitmap) {
        secondImage = bitmap;
    }

}
