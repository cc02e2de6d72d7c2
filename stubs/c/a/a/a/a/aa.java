// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// saturation.
package c.a.a.a.a;

public class aa extends q {

    float saturation = 1.0f;

    public void a(float saturation) {
        this.saturation = saturation;
    }

}
