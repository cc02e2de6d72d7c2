// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// a group of filters applied in list order.
package c.a.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class r extends q {

    private final List<q> filters;
    // The leaf filters of this group and of the groups nested in it, in the order they apply.
    final List<q> merged = new ArrayList<>();

    public r() {
        this(new ArrayList<q>());
    }

    public r(List<q> filters) {
        this.filters = filters;
        o();
    }

    /**
     * The live filter list: callers change it and then call o().
     */
    public List<q> m() {
        return filters;
    }

    /**
     * Rebuilds the merged chain after the filter list changed.
     */
    public void o() {
        merged.clear();
        for (q filter : filters) {
            if (filter instanceof r) {
                ((r) filter).o();
                merged.addAll(((r) filter).merged);
            } else {
                merged.add(filter);
            }
        }
    }

}
