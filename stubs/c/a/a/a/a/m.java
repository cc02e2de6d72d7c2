// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// emboss (intensity).
package c.a.a.a.a;

public class m extends q {

    float intensity;

    public void b(float intensity) {
        this.intensity = intensity;
    }

}
