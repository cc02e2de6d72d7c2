// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the divide blend of the second image over the first.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDivideBlendFilter extends GPUImageTwoInputFilter {
}
