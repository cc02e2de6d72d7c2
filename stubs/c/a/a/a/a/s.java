// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// a fixed colour-grading filter (no parameters).
package c.a.a.a.a;

public class s extends q {
}
