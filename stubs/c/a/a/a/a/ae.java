// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// swirl (angle).
package c.a.a.a.a;

public class ae extends q {

    float angle;

    public void b(float angle) {
        this.angle = angle;
    }

}
