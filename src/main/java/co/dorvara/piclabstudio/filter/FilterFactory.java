/*
 * Builds GPUImage filters from a FilterType and tunes them through a single 0..100 intensity
 * value. createFilter constructs the filter for the type, reading tone curves from raw resources
 * where needed. It then wraps the filter in an IntensityWrapper, which picks an adjuster by the
 * filter's runtime class. When supportsIntensity allows the type, the wrapper applies
 * defaultIntensity before the filter is returned. Each adjuster maps the intensity linearly into
 * one parameter range of its filter, and FilterCollection keeps parallel lists of names and types.
 */
package co.dorvara.piclabstudio.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import co.dorvara.piclabstudio.R;

import java.util.LinkedList;
import java.util.List;

public class FilterFactory {
    /**
     * Holds at most one adjuster, chosen once in the constructor and fixed after that. The
     * adjuster keeps the filter reference, so setIntensity can be called again and again to retune
     * the same filter instance.
     */
    public static class IntensityWrapper {

        /**
         * An inner (non-static) class of IntensityWrapper, so every adjuster is created inside a
         * wrapper instance. Subclasses override setIntensity to convert the 0..100 value with
         * scale and pass it to one setter of their filter. getFilter returns null until bind has
         * run.
         */
        private abstract class AdjusterBase<T extends GPUImageFilter> {
            private T filter;

            /**
             * Unchecked cast. The IntensityWrapper constructor only binds a filter whose
             * instanceof check matches the adjuster, so getFilter() later answers a T. Returns
             * this so it can be chained after construction.
             */
            public AdjusterBase<T> bind(GPUImageFilter filter) {
                this.filter = (T) filter;
                return this;
            }

            /**
             * Expects 0..100, but nothing clamps the value. Inputs outside that range extrapolate
             * past the subclass's min and max.
             */
            public abstract void setIntensity(int intensity);

            public T getFilter() {
                return this.filter;
            }

            // Maps a 0..100 intensity linearly onto the range [min, max]
            protected float scale(int intensity, float min, float max) {
                // Example: intensity 50 over [-0.4, 0.4] gives 0.8 * 50 / 100 - 0.4 = 0.0.
                // Intensity 0 returns min and 100 returns max. The product is already a float
                // before the division, so no integer truncation happens.
                return (max - min) * intensity / 100.0f + min;
            }
        }

        private class HueAdjuster extends AdjusterBase<GPUImageHueFilter> {
            private HueAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The range is 0..360, and the default intensity 25 gives 90.
                getFilter().setHue(scale(intensity, 0.0f, 360.0f));
            }
        }

        private class EmbossAdjuster extends AdjusterBase<GPUImageEmbossFilter> {
            private EmbossAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The default 50 gives 2.0, the middle of 0..4.
                getFilter().setIntensity(scale(intensity, 0.0f, 4.0f));
            }
        }

        private class SaturationAdjuster extends AdjusterBase<GPUImageSaturationFilter> {
            private SaturationAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The default 50 gives 1.0, the middle of 0..2.
                getFilter().setSaturation(scale(intensity, 0.0f, 2.0f));
            }
        }

        private class BlurAdjuster extends AdjusterBase<GPUImageBoxBlurFilter> {
            private BlurAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The range starts at -1, so the default 25 gives 4 * 25 / 100 - 1 = 0.0, and any
                // intensity below 25 gives a negative blur size.
                getFilter().setBlurSize(scale(intensity, -1.0f, 3.0f));
            }
        }

        private class BrightnessAdjuster extends AdjusterBase<GPUImageBrightnessFilter> {
            private BrightnessAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // Centred on zero: the default 50 gives 0.0, 0 gives -0.4 and 100 gives 0.4.
                getFilter().setBrightness(scale(intensity, -0.4f, 0.4f));
            }
        }

        private class ContrastAdjuster extends AdjusterBase<GPUImageContrastFilter> {
            private ContrastAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The default 38 gives 1.6 * 38 / 100 + 0.4 = 1.008.
                getFilter().setContrast(scale(intensity, 0.4f, 2.0f));
            }
        }

        private class BulgeAdjuster extends AdjusterBase<GPUImageBulgeDistortionFilter> {
            private BulgeAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The default 75 gives 2 * 75 / 100 - 1 = 0.5. Intensities below 50 give negative
                // scales.
                getFilter().setScale(scale(intensity, -1.0f, 1.0f));
            }
        }

        private class ExposureAdjuster extends AdjusterBase<GPUImageExposureFilter> {
            private ExposureAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The default 50 gives 0.0 in the symmetric -3..3 range.
                getFilter().setExposure(scale(intensity, -3.0f, 3.0f));
            }
        }

        private class PixelateAdjuster extends AdjusterBase<GPUImagePixelationFilter> {
            private PixelateAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The default 33 gives 45 * 33 / 100 + 5 = 19.85.
                getFilter().setPixel(scale(intensity, 5.0f, 50.0f));
            }
        }

        private class SwirlAdjuster extends AdjusterBase<GPUImageSwirlFilter> {
            private SwirlAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The default 66 gives 2 * 66 / 100 - 1 = 0.32.
                getFilter().setAngle(scale(intensity, -1.0f, 1.0f));
            }
        }

        private class VignetteAdjuster extends AdjusterBase<GPUImageVignetteFilter> {
            private VignetteAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // Only the start moves. At intensity 100 it reaches 0.75, the same value
                // createFilter passes to the constructor as the end.
                getFilter().setVignetteStart(scale(intensity, 0.0f, 0.75f));
            }
        }

        private class FalseColorAdjuster extends AdjusterBase<GPUImageFalseColorFilter> {
            private FalseColorAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int intensity) {
                // The 0..3 result splits into three bands of width 1. Each band writes the
                // remainder into one component of the first colour and uses its own fixed second
                // colour.
                // Example: intensity 17 gives 0.51, the first band. Intensity 100 gives exactly
                // 3.0, so the last band gets 1.0.
                float scale = scale(intensity, 0.0f, 3.0f);
                if (scale < 1.0f) {
                    getFilter().setFirstColor(new float[]{scale, 0.0f, 0.0f});
                    getFilter().setSecondColor(new float[]{1.0f, 1.0f, 0.0f});
                } else if (scale < 2.0f) {
                    getFilter().setFirstColor(new float[]{0.0f, scale - 1.0f, 0.0f});
                    getFilter().setSecondColor(new float[]{1.0f, 0.0f, 0.0f});
                } else {
                    getFilter().setFirstColor(new float[]{0.0f, 0.0f, scale - 2.0f});
                    getFilter().setSecondColor(new float[]{0.0f, 1.0f, 0.0f});
                }
            }
        }

        /**
         * Null when the constructor found no matching filter class; setIntensity then does
         * nothing.
         */
        private final AdjusterBase<? extends GPUImageFilter> adjuster;

        /**
         * Tests the filter against each adjustable class in turn and binds the first match.
         * Filters of other classes, such as tone curves, grayscale, sketch, groups and blends, get
         * no adjuster. A null filter fails every instanceof test and also ends with no adjuster.
         */
        public IntensityWrapper(GPUImageFilter filter) {
            if (filter instanceof GPUImageContrastFilter) {
                this.adjuster = new ContrastAdjuster().bind(filter);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                this.adjuster = new BrightnessAdjuster().bind(filter);
            } else if (filter instanceof GPUImageEmbossFilter) {
                this.adjuster = new EmbossAdjuster().bind(filter);
            } else if (filter instanceof GPUImageHueFilter) {
                this.adjuster = new HueAdjuster().bind(filter);
            } else if (filter instanceof GPUImagePixelationFilter) {
                this.adjuster = new PixelateAdjuster().bind(filter);
            } else if (filter instanceof GPUImageSaturationFilter) {
                this.adjuster = new SaturationAdjuster().bind(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                this.adjuster = new ExposureAdjuster().bind(filter);
            } else if (filter instanceof GPUImageBoxBlurFilter) {
                this.adjuster = new BlurAdjuster().bind(filter);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                this.adjuster = new BulgeAdjuster().bind(filter);
            } else if (filter instanceof GPUImageSwirlFilter) {
                this.adjuster = new SwirlAdjuster().bind(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                this.adjuster = new VignetteAdjuster().bind(filter);
            } else if (filter instanceof GPUImageFalseColorFilter) {
                this.adjuster = new FalseColorAdjuster().bind(filter);
            } else {
                this.adjuster = null;
            }
        }

        /**
         * Forwards to the adjuster, which writes the converted value straight into the filter it
         * was bound to.
         */
        public void setIntensity(int intensity) {
            if (this.adjuster != null) {
                this.adjuster.setIntensity(intensity);
            }
        }
    }

    /**
     * Two parallel lists: the name at index i belongs to the type at index i. add keeps them
     * aligned, but both lists are public, so code that edits one directly must edit the other in
     * step. Duplicate names or types are kept.
     */
    public static class FilterCollection {
        public List<String> names = new LinkedList<>();
        public List<FilterType> types = new LinkedList<>();

        public void add(String name, FilterType filterType) {
            this.names.add(name);
            this.types.add(filterType);
        }
    }

    /**
     * Every constant except ORIGINAL has a case in createFilter. ORIGINAL reaches the default
     * branch there and throws.
     */
    public enum FilterType {
        ORIGINAL,
        BRIGHTNESS,
        CONTRAST,
        BLUR,
        EXPOSURE,
        SATURATION,
        VIBRANT,
        VEGAS,
        RENEE,
        MONROE,
        NEVADA,
        CINEMA,
        KRUGER,
        DANFORD,
        SAGA,
        FADED,
        INVERT,
        PIXELLATE,
        SKETCH,
        EMBOSS,
        VIGNETTE,
        SWIRL,
        BULGE,
        HUE,
        FALSE_COLOR,
        SCREEN_BLEND,
        SUBTRACT_BLEND,
        DIVIDE_BLEND,
        COLOUR_DODGE_BLEND,
        DARKEN_BLEND,
        EXCLUSION_BLEND,
        DIFFERENCE_BLEND,
        HARD_LIGHT_BLEND,
        LIGHTEN_BLEND,
        MULTIPLY_BLEND,
        OVERLAY_BLEND
    }

    /**
     * A null filterType throws NullPointerException at the switch. Each call builds a new filter,
     * and the tone-curve types open their raw curve resource every time.
     */
    public static GPUImageFilter createFilter(Context context, FilterType filterType) {
        GPUImageFilter filter;
        switch (filterType) {
            case SATURATION:
                filter = new GPUImageSaturationFilter();
                break;
            case BRIGHTNESS:
                filter = new GPUImageBrightnessFilter();
                break;
            case CONTRAST:
                filter = new GPUImageContrastFilter();
                break;
            case BLUR:
                filter = new GPUImageBoxBlurFilter();
                break;
            // VIBRANT builds the same class as CONTRAST. supportsIntensity excludes it, so it
            // keeps the contrast filter's constructor default.
            case VIBRANT:
                filter = new GPUImageContrastFilter();
                break;
            case EXPOSURE:
                filter = new GPUImageExposureFilter();
                break;
            case VEGAS:
                // The tone-curve types differ only in which raw resource supplies the curve. The
                // same pattern repeats for the types below, and FADED reuses the vegas curve.
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.vegas));
                break;
            case RENEE:
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.renee));
                break;
            case MONROE:
                // MONROE is a plain grayscale filter with no curve.
                filter = new GPUImageGrayscaleFilter();
                break;
            case NEVADA:
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.nevada));
                break;
            case CINEMA:
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.cinema));
                break;
            case KRUGER:
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.kruger));
                break;
            case DANFORD:
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.danford));
                break;
            case SAGA:
                filter = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.saga));
                break;
            case FADED:
                // FADED combines three filters, in list order, into one GPUImageFilterGroup: the vegas
                // tone curve first, then contrast 0.86f, then brightness 0.122f.
                List<GPUImageFilter> fadedFilters = new LinkedList<>();
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                toneCurve.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.vegas));
                fadedFilters.add(toneCurve);
                fadedFilters.add(new GPUImageContrastFilter(0.86f));
                fadedFilters.add(new GPUImageBrightnessFilter(0.122f));
                filter = new GPUImageFilterGroup(fadedFilters);
                break;
            case INVERT:
                filter = new GPUImageColorInvertFilter();
                break;
            case PIXELLATE:
                filter = new GPUImagePixelationFilter();
                break;
            case EMBOSS:
                filter = new GPUImageEmbossFilter();
                break;
            case SKETCH:
                filter = new GPUImageSketchFilter();
                break;
            case VIGNETTE:
                PointF center = new PointF();
                center.x = 0.5f;
                center.y = 0.5f;
                // Centre (0.5, 0.5) is the middle in 0..1 coordinates. The default intensity below
                // then calls setVignetteStart(0.2475) on this filter.
                filter = new GPUImageVignetteFilter(center, new float[]{0.0f, 0.0f, 0.0f}, 0.3f,
                        0.75f);
                break;
            case SWIRL:
                filter = new GPUImageSwirlFilter();
                break;
            case BULGE:
                filter = new GPUImageBulgeDistortionFilter();
                break;
            case HUE:
                filter = new GPUImageHueFilter();
                break;
            case FALSE_COLOR:
                filter = new GPUImageFalseColorFilter();
                break;
            case SCREEN_BLEND:
                filter = new GPUImageScreenBlendFilter();
                break;
            case SUBTRACT_BLEND:
                filter = new GPUImageSubtractBlendFilter();
                break;
            case DIVIDE_BLEND:
                filter = new GPUImageDivideBlendFilter();
                break;
            case COLOUR_DODGE_BLEND:
                filter = new GPUImageColorDodgeBlendFilter();
                break;
            case DARKEN_BLEND:
                filter = new GPUImageDarkenBlendFilter();
                break;
            case EXCLUSION_BLEND:
                filter = new GPUImageExclusionBlendFilter();
                break;
            case DIFFERENCE_BLEND:
                filter = new GPUImageDifferenceBlendFilter();
                break;
            case HARD_LIGHT_BLEND:
                filter = new GPUImageHardLightBlendFilter();
                break;
            case LIGHTEN_BLEND:
                filter = new GPUImageLightenBlendFilter();
                break;
            case MULTIPLY_BLEND:
                filter = new GPUImageMultiplyBlendFilter();
                break;
            case OVERLAY_BLEND:
                filter = new GPUImageOverlayBlendFilter();
                break;
            default:
                // Among the current constants, only ORIGINAL gets here.
                throw new IllegalStateException("No filter of that type!");
        }
        // The wrapper is not kept. Setting the intensity changes the filter itself, so the
        // returned filter already carries its default, and a caller that wants another intensity
        // later has to wrap the filter again.
        IntensityWrapper wrapper = new IntensityWrapper(filter);
        // The guard is needed because defaultIntensity returns -1 for other types, which scale
        // would turn into a value below min. For VIBRANT the wrapper does have an adjuster, since
        // its filter is a contrast filter, and the guard still keeps the default from being
        // applied.
        if (supportsIntensity(filterType)) {
            wrapper.setIntensity(defaultIntensity(filterType));
        }
        return filter;
    }

    /**
     * Lists exactly the twelve types whose createFilter result gets an adjuster in
     * IntensityWrapper. VIBRANT is left out although its contrast filter would get one.
     */
    public static boolean supportsIntensity(FilterType filterType) {
        switch (filterType) {
            case BRIGHTNESS:
            case BLUR:
            case CONTRAST:
            case PIXELLATE:
            case EXPOSURE:
            case EMBOSS:
            case SATURATION:
            case VIGNETTE:
            case SWIRL:
            case BULGE:
            case HUE:
            case FALSE_COLOR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Values are on the 0..100 scale the adjusters expect, and -1 marks a type with no default.
     * SKETCH has a value here, but supportsIntensity returns false for it, so createFilter never
     * applies it.
     */
    public static int defaultIntensity(FilterType filterType) {
        switch (filterType) {
            case BRIGHTNESS:
                return 50;
            case BLUR:
                return 25;
            case CONTRAST:
                return 38;
            case PIXELLATE:
                return 33;
            case EXPOSURE:
                return 50;
            case EMBOSS:
                return 50;
            case SATURATION:
                return 50;
            case SKETCH:
                return 25;
            case VIGNETTE:
                return 33;
            case SWIRL:
                return 66;
            case BULGE:
                return 75;
            case HUE:
                return 25;
            case FALSE_COLOR:
                return 17;
            default:
                return -1;
        }
    }
}
