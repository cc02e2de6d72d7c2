// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the exclusion blend of the second image over the first.
package c.a.a.a.a;

public class n extends ag {
}
