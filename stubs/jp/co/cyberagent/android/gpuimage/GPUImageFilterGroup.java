// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// a group of filters applied in list order.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;
    // The leaf filters of this group and of the groups nested in it, in the order they apply.
    final List<GPUImageFilter> merged = new ArrayList<>();

    public GPUImageFilterGroup() {
        this(new ArrayList<GPUImageFilter>());
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
        updateMergedFilters();
    }

    /**
     * The live filter list: callers change it and then call updateMergedFilters().
     */
    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    /**
     * Rebuilds the merged chain after the filter list changed.
     */
    public void updateMergedFilters() {
        merged.clear();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                ((GPUImageFilterGroup) filter).updateMergedFilters();
                merged.addAll(((GPUImageFilterGroup) filter).merged);
            } else {
                merged.add(filter);
            }
        }
    }

}
