// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the lighten blend of the second image over the first.
package c.a.a.a.a;

public class v extends ag {
}
