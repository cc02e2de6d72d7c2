// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// false colour: dark tones map to the first colour, light tones to the second (RGB, 0..1).
package c.a.a.a.a;

public class p extends q {

    float[] firstColor;
    float[] secondColor;

    public void a(float[] firstColor) {
        this.firstColor = firstColor;
    }

    public void b(float[] secondColor) {
        this.secondColor = secondColor;
    }

}
