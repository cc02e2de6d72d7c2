// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// a filter with a second input image (the base of the blends).
package c.a.a.a.a;

import android.graphics.Bitmap;

public class ag extends q {

    Bitmap secondImage;

    public void a(Bitmap bitmap) {
        secondImage = bitmap;
    }

}
