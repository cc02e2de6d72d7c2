// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// brightness (an offset added to each channel, 0 leaves the image unchanged).
package c.a.a.a.a;

public class e extends q {

    float brightness;

    public e() {
        this(0.0f);
    }

    public e(float brightness) {
        this.brightness = brightness;
    }

    public void a(float brightness) {
        this.brightness = brightness;
    }

}
