// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the subtract blend of the second image over the first.
package c.a.a.a.a;

public class ad extends ag {
}
