package co.dorvara.piclabstudio.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter group that keeps at most one filter per adjustment slot, ordered
 * by slot, with overlay filters placed in front of them.
 * <p/>
 * Applying the same type again to a slot whose type supports intensity only
 * updates the intensity of the existing filter through the IntensityWrapper.
 * Otherwise the filter in the slot is replaced by a newly created one.
 */
public class FilterGroup extends GPUImageFilterGroup {

  private Context context;
  private List<GPUImageFilter> filters = new ArrayList<>();
  private List<GPUImageFilter> overlays = new ArrayList<>();
  private FilterFactory.FilterType[] appliedTypes;

  public FilterGroup(Context context) {
    this.context = context;
    // Six slots, one per typeIndex value.
    appliedTypes = new FilterFactory.FilterType[6];
  }

  private int typeIndex(FilterFactory.FilterType type) {
    switch (type) {
      case BRIGHTNESS:
        return 0;
      case CONTRAST:
        return 1;
      case BLUR:
        return 2;
      case EXPOSURE:
        return 3;
      case SATURATION:
        return 4;
      default:
        // Every type not listed shares slot 5, so applying one replaces another.
        return 5;
    }
  }

  protected void applyFilter(FilterFactory.FilterType type, int intensity) {

    int index = typeIndex(type);

    // Keeps track of the applied filters so that intensity can be directly applied to
    // existing instances of a given filter instead of recreating the filter.

    if (appliedTypes[index] == null) {

      // slotIndex counts the occupied lower slots to get the list position. Example: with
      // BRIGHTNESS and SATURATION applied, EXPOSURE goes to position 1, between them.
      filters.add(slotIndex(type), FilterFactory.createFilter(context, type));
      refresh();

    } else if (type == appliedTypes[index] && FilterFactory.supportsIntensity(type)) {

      // The list is unchanged here, so no refresh is needed.
      new FilterFactory.IntensityWrapper(filters.get(slotIndex(type))).setIntensity(intensity);

    } else {

      filters.set(slotIndex(type), FilterFactory.createFilter(context, type));
      refresh();

    }

    appliedTypes[index] = type;

  }

  protected void addOverlay(GPUImageTwoInputFilter overlay) {
    overlays.add(overlay);
    refresh();
  }

  protected void removeLastOverlay() {
    // Throws if there are no overlays.
    overlays.remove(overlays.size() - 1);
    refresh();
  }

  private int slotIndex(FilterFactory.FilterType type) {
    int index = typeIndex(type);
    int slot = 0;
    for (int i = 0; i < index; i++) {
      if (appliedTypes[i] != null) {
        slot++;
      }
    }
    return slot;
  }

  protected void removeFilter(FilterFactory.FilterType type) {

    int index = typeIndex(type);

    if (appliedTypes[index] != null) {

      // Clearing first is harmless: slotIndex counts only lower slots.
      appliedTypes[index] = null;
      filters.remove(slotIndex(type));
      refresh();

    }

  }

  private void refresh() {
    // Rebuilds getFilters() from scratch each time, overlays first, then filters in slot order.
    getFilters().clear();
    getFilters().addAll(overlays);
    getFilters().addAll(filters);
    updateMergedFilters();
  }

}
