// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the greyscale filter (no parameters).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
