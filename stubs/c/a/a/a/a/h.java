// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the colour invert filter (no parameters).
package c.a.a.a.a;

public class h extends q {
}
