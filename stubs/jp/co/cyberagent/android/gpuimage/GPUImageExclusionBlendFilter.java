// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the exclusion blend of the second image over the first.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExclusionBlendFilter extends GPUImageTwoInputFilter {
}
