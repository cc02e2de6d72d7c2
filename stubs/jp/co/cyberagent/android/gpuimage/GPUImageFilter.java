// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the filter base. It keeps no GL program; subclasses keep their parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
