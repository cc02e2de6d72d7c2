/*
 * Checks the rules in FilterGroup, FilterFactory and PicLabView. Filter parameters are read from
 * the GPUImage filters' own fields by reflection, so the tests see the value a filter holds, not
 * what was passed in. FilterGroup is driven through applyFilter, removeFilter and overlays, and
 * the exact class order is compared after each step. FilterFactory's 0..100 intensity is checked
 * against each filter's range at the default, at 0 and at 100. PicLabView is hosted in a bare
 * Activity so that its size follows the image through turns and flips.
 */
package co.dorvara.piclabstudio.filter;

import static co.dorvara.piclabstudio.filter.FilterFactory.FilterType.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.*;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.filter.FilterFactory.FilterType;
import co.dorvara.piclabstudio.filter.FilterFactory.IntensityWrapper;

/** The rules the photo panels and the export rest on. */
public class FilterRulesTest extends RobolectricCase {

    /**
     * The application context is enough for building filters, including the curves read from raw
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** FilterGroup: a filter per slot, slots in order, overlays first, ORIGINAL clears. */
    @Test
    public void filterGroupSlotsAndOrder() throws Exception {
        // The group orders its filters by slot, not by call order, so pixellate, applied second,
        // ends up last.
        FilterGroup group = new FilterGroup(context);
        group.applyFilter(SATURATION, 0);
        group.applyFilter(PIXELLATE, 0);
        group.applyFilter(BRIGHTNESS, 0);
        group.applyFilter(EXPOSURE, 0);
        assertClasses(group,
                GPUImageBrightnessFilter.class, GPUImageExposureFilter.class,
                GPUImageSaturationFilter.class, GPUImagePixelationFilter.class);
        assertEquals(0f, value(group.getFilters().get(0), "brightness"), 1e-6f); // a new filter takes the default

        // Index 3 is the slot shared by the effect types.
        GPUImageFilter pixellate = group.getFilters().get(3);
        group.applyFilter(PIXELLATE, 100); // same type again: only the intensity
        assertSame(pixellate, group.getFilters().get(3));
        // Reapplying the same type keeps the instance and sets only its intensity: 100 maps to
        // pixelSize 50, the top of its 5..50 range.
        assertEquals(50f, value(pixellate, "pixelSize"), 1e-4f);
        group.applyFilter(EMBOSS, 100); // the shared slot takes the other type
        assertClasses(group,
                GPUImageBrightnessFilter.class, GPUImageExposureFilter.class,
                GPUImageSaturationFilter.class, GPUImageEmbossFilter.class);
        // The 100 passed for emboss is not applied. Its intensity reads 2, the middle of its 0..4
        // range, which is what a new filter gets by default.
        assertEquals(2f, value(group.getFilters().get(3), "intensity"), 1e-4f);
        group.applyFilter(VIBRANT, 0);
        GPUImageFilter vibrant = group.getFilters().get(3);
        // VIBRANT has no intensity, so applying it again builds a new instance instead of updating
        // the old one.
        group.applyFilter(VIBRANT, 90); // no intensity: built again
        assertNotSame(vibrant, group.getFilters().get(3));
        group.applyFilter(CONTRAST, 0);
        // The new CONTRAST filter sits second. The last entry is still the VIBRANT filter, whose
        // class is also GPUImageContrastFilter.
        assertClasses(group,
                GPUImageBrightnessFilter.class, GPUImageContrastFilter.class,
                GPUImageExposureFilter.class, GPUImageSaturationFilter.class,
                GPUImageContrastFilter.class);

        GPUImageTwoInputFilter overlay = new GPUImageScreenBlendFilter();
        group.addOverlay(overlay);
        // Overlays go ahead of every slot, at index 0.
        assertSame(overlay, group.getFilters().get(0));
        group.removeLastOverlay();
        group.removeFilter(EXPOSURE);
        group.removeFilter(EXPOSURE); // an empty slot: nothing happens
        assertClasses(group,
                GPUImageBrightnessFilter.class, GPUImageContrastFilter.class,
                GPUImageSaturationFilter.class, GPUImageContrastFilter.class);
        // Removing ORIGINAL clears the shared effect slot, here the VIBRANT filter, and leaves the
        // other slots alone.
        group.removeFilter(ORIGINAL);
        assertClasses(group,
                GPUImageBrightnessFilter.class, GPUImageContrastFilter.class,
                GPUImageSaturationFilter.class);
        group.applyFilter(EXPOSURE, 0);
        group.applyFilter(BLUR, 0);
        // Blur has its own slot, between contrast and exposure.
        assertClasses(group,
                GPUImageBrightnessFilter.class, GPUImageContrastFilter.class,
                GPUImageBoxBlurFilter.class, GPUImageExposureFilter.class,
                GPUImageSaturationFilter.class);
    }

    /** FilterFactory: 0..100 onto each filter's range, defaults, ORIGINAL's error. */
    @Test
    public void filterFactoryIntensityRangesAndOriginal() throws Exception {
        // Each row holds the type, the filter field it drives, and that field's value at intensity
        // 0 and at intensity 100.
        Object[][] ranges = {{BRIGHTNESS, "brightness", -0.4f, 0.4f},
                {CONTRAST, "contrast", 0.4f, 2f}, {BLUR, "blurSize", -1f, 3f},
                {EXPOSURE, "exposure", -3f, 3f}, {SATURATION, "saturation", 0f, 2f},
                {PIXELLATE, "pixelSize", 5f, 50f}, {EMBOSS, "intensity", 0f, 4f},
                {VIGNETTE, "start", 0f, 0.75f}, {SWIRL, "angle", -1f, 1f},
                {BULGE, "scale", -1f, 1f}, {HUE, "hue", 0f, 360f}};
        for (Object[] range : ranges) {
            FilterType type = (FilterType) range[0];
            String field = (String) range[1];
            float low = (Float) range[2];
            float high = (Float) range[3];
            GPUImageFilter filter = FilterFactory.createFilter(context, type);
            assertTrue(FilterFactory.supportsIntensity(type));
            // The mapping is linear: for CONTRAST at 50 it gives 0.4 + 1.6 * 0.5 = 1.2.
            float expected = low + (high - low) * FilterFactory.defaultIntensity(type) / 100f;
            assertEquals(type.name(), expected, value(filter, field), 1e-4f);
            new IntensityWrapper(filter).setIntensity(0);
            assertEquals(type.name(), low, value(filter, field), 1e-4f);
            new IntensityWrapper(filter).setIntensity(100);
            assertEquals(type.name(), high, value(filter, field), 1e-4f);
        }

        // False colour: three bands of 0..3 (default 17 in the first).
        GPUImageFilter falseColor = FilterFactory.createFilter(context, FALSE_COLOR);
        // The false-colour filter carries two colour arrays, checked at the default intensity, at
        // 50 and at 100.
        assertColors(falseColor, new float[]{0.51f, 0, 0}, new float[]{1, 1, 0});
        new IntensityWrapper(falseColor).setIntensity(50);
        assertColors(falseColor, new float[]{0, 0.5f, 0}, new float[]{1, 0, 0});
        new IntensityWrapper(falseColor).setIntensity(100);
        assertColors(falseColor, new float[]{0, 0, 1}, new float[]{0, 1, 0});

        // Every other type builds (curves from raw resources); the blends take a second image.
        for (FilterType type : FilterType.values()) {
            if (type == ORIGINAL) {
                try {
                    FilterFactory.createFilter(context, type);
                    fail("ORIGINAL has no filter");
                } catch (IllegalStateException expected) {
                    // Only ORIGINAL throws, with this exact message.
                    assertEquals("No filter of that type!", expected.getMessage());
                }
            } else {
                GPUImageFilter filter = FilterFactory.createFilter(context, type);
                // A type gives a two-input filter exactly when its name ends in _BLEND.
                assertEquals(type.name(), type.name().endsWith("_BLEND"), filter instanceof GPUImageTwoInputFilter);
            }
        }
    }

    /** PicLabView: sizes swap at quarter turns, turns wrap, flips follow the screen. */
    @Test
    public void picLabViewTurnedSizesAndFlips() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicLabView view = new PicLabView(activity);
        // Wrap-content lets the view's measured size follow its image.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final int[] reported = new int[2];
        // The callback records the size that the view reports for its input.
        view.setCallbacks((width, height) -> {
            reported[0] = width;
            reported[1] = height;
        });
        view.setImage(BitmapFactory.decodeFile(photo("rules.png", 60, 40).getPath())); // left half red
        idle(100);
        assertArrayEquals(new int[]{60, 40}, reported);
        // The view's width follows the 60 px image.
        assertEquals(60, view.getWidth());

        view.rotate(-90); // wraps to 270: the left half ends at the bottom
        idle(100);
        // A quarter turn swaps the input size to 40x60, and the view's width becomes 40.
        assertEquals(40, view.getInputWidth());
        assertEquals(60, view.getInputHeight());
        assertEquals(40, view.getWidth());
        assertEquals(Color.RED, view.capture().getPixel(20, 55));
        // The flip mirrors along the screen's horizontal axis, so the red band stays at the
        // bottom, around (20, 55).
        view.flipHorizontally(); // the screen's left-right: top and bottom stay
        assertEquals(Color.RED, view.capture().getPixel(20, 55));
        view.flipVertically();
        // The vertical flip moves the red band to the top, around (20, 5).
        assertEquals(Color.RED, view.capture().getPixel(20, 5));

        view.rotate(90); // 270 + 90 wraps to 0; the vertical flip made while turned mirrors left-right
        idle(100);
        assertEquals(60, view.getInputWidth());
        assertEquals(60, view.getWidth());
        // Back at 0 the image is 60 wide, and its left side is blue.
        assertEquals(Color.BLUE, view.capture().getPixel(5, 20));
        view.rotate(90);
        idle(100);
        view.rotate(90); // half a turn: no swap
        idle(100);
        assertEquals(60, view.getInputWidth());
        assertEquals(40, view.getInputHeight());
        assertEquals(60, view.getWidth());
        // At 180 the 60x40 size is kept, and its left side reads red again.
        assertEquals(Color.RED, view.capture().getPixel(5, 20));
    }

    private static float value(Object filter, String name) throws Exception {
        // The named field must hold a Float, or the cast throws.
        return (Float) field(filter, name);
    }

    private static Object field(Object filter, String name) throws Exception {
        // getDeclaredField searches only the filter's own class, so a field declared in a
        // superclass cannot be found this way.
        Field field = filter.getClass().getDeclaredField(name);
        // Lets fields that are not public be read.
        field.setAccessible(true);
        return field.get(filter);
    }

    private static void assertColors(GPUImageFilter filter, float[] first, float[] second) throws Exception {
        assertArrayEquals(first, (float[]) field(filter, "firstColor"), 1e-4f);
        assertArrayEquals(second, (float[]) field(filter, "secondColor"), 1e-4f);
    }

    private static void assertClasses(GPUImageFilterGroup group, Class<?>... classes) {
        // The size is compared first, then the exact class at each index, so a subclass does not
        // count as a match.
        assertEquals(classes.length, group.getFilters().size());
        for (int k = 0; k < classes.length; k++) {
            assertEquals(classes[k], group.getFilters().get(k).getClass());
        }
    }
}
