// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// pixellation (pixel size).
package c.a.a.a.a;

public class y extends q {

    float pixelSize;

    public void a(float pixelSize) {
        this.pixelSize = pixelSize;
    }

}
