package co.dorvara.piclabstudio.filter;

import android.content.Context;
import android.graphics.PointF;

import c.a.a.a.a.aa;
import c.a.a.a.a.ab;
import c.a.a.a.a.ac;
import c.a.a.a.a.ad;
import c.a.a.a.a.ae;
import c.a.a.a.a.af;
import c.a.a.a.a.ak;
import c.a.a.a.a.d;
import c.a.a.a.a.e;
import c.a.a.a.a.f;
import c.a.a.a.a.g;
import c.a.a.a.a.h;
import c.a.a.a.a.i;
import c.a.a.a.a.j;
import c.a.a.a.a.k;
import c.a.a.a.a.l;
import c.a.a.a.a.m;
import c.a.a.a.a.n;
import c.a.a.a.a.o;
import c.a.a.a.a.p;
import c.a.a.a.a.q;
import c.a.a.a.a.r;
import c.a.a.a.a.s;
import c.a.a.a.a.t;
import c.a.a.a.a.u;
import c.a.a.a.a.v;
import c.a.a.a.a.w;
import c.a.a.a.a.x;
import c.a.a.a.a.y;

import co.dorvara.piclabstudio.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds filters by FilterType, applies default intensities, and maps a 0..100 intensity onto each
 * supported filter's own range.
 */
public class FilterFactory {
    /**
     * Wraps a filter and routes setIntensity to the adjuster picked by the filter's runtime class.
     * Setters change the wrapped filter itself, so the wrapper can be dropped afterwards.
     */
    public static class IntensityWrapper {

        /**
         * Base for per-filter adjusters. Each subclass fixes the range that 0..100 maps onto.
         */
        private abstract class AdjusterBase<T extends q> {
            private T filter;

            /**
             * Unchecked cast. The IntensityWrapper constructor only binds a filter whose
             * instanceof check matches the adjuster, so later casts of getFilter() hold. Returns
             * this so it can be chained after construction.
             */
            public AdjusterBase<T> bind(q filter) {
                this.filter = (T) filter;
                return this;
            }

            public abstract void setIntensity(int i);

            public T getFilter() {
                return this.filter;
            }

            // Maps a 0..100 intensity linearly onto the range [f, f2]
            protected float scale(int i, float f, float f2) {
                // No clamping: values outside 0..100 extrapolate past the range. Example:
                // scale(38, 0.4f, 2.0f) = 1.6 * 38 / 100 + 0.4 = 1.008.
                return (f2 - f) * i / 100.0f + f;
            }
        }

        private class HueAdjuster extends AdjusterBase<u> {
            private HueAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int i) {
                ((u) getFilter()).a(scale(i, 0.0f, 360.0f));
            }
        }

        private class EmbossAdjuster extends AdjusterBase<m> {
            private EmbossAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int i) {
                ((m) getFilter()).b(scale(i, 0.0f, 4.0f));
            }
        }

        private class SaturationAdjuster extends AdjusterBase<aa> {
            private SaturationAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int i) {
                ((aa) getFilter()).a(scale(i, 0.0f, 2.0f));
            }
        }

        private class BlurAdjuster extends AdjusterBase<d> {
            private BlurAdjuster() {
                super();
            }

            /**
             * Intensity 25 gives 4 * 0.25 - 1 = 0.
             */
            @Override
            public void setIntensity(int i) {
                ((d) getFilter()).a(scale(i, -1.0f, 3.0f));
            }
        }

        private class BrightnessAdjuster extends AdjusterBase<e> {
            private BrightnessAdjuster() {
                super();
            }

            /**
             * Range is centred on zero, so intensity 50 gives 0.
             */
            @Override
            public void setIntensity(int i) {
                ((e) getFilter()).a(scale(i, -0.4f, 0.4f));
            }
        }

        private class ContrastAdjuster extends AdjusterBase<i> {
            private ContrastAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int i) {
                ((i) getFilter()).a(scale(i, 0.4f, 2.0f));
            }
        }

        private class BulgeAdjuster extends AdjusterBase<f> {
            private BulgeAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int i) {
                ((f) getFilter()).b(scale(i, -1.0f, 1.0f));
            }
        }

        private class ExposureAdjuster extends AdjusterBase<o> {
            private ExposureAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int i) {
                ((o) getFilter()).a(scale(i, -3.0f, 3.0f));
            }
        }

        private class PixelateAdjuster extends AdjusterBase<y> {
            private PixelateAdjuster() {
                super();
            }

            /**
             * Intensity 33 gives 45 * 0.33 + 5 = 19.85.
             */
            @Override
            public void setIntensity(int i) {
                ((y) getFilter()).a(scale(i, 5.0f, 50.0f));
            }
        }

        private class SwirlAdjuster extends AdjusterBase<ae> {
            private SwirlAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int i) {
                ((ae) getFilter()).b(scale(i, -1.0f, 1.0f));
            }
        }

        private class VignetteAdjuster extends AdjusterBase<ak> {
            private VignetteAdjuster() {
                super();
            }

            /**
             * Intensity 33 gives 0.75 * 0.33 = 0.2475.
             */
            @Override
            public void setIntensity(int i) {
                ((ak) getFilter()).a(scale(i, 0.0f, 0.75f));
            }
        }

        private class FalseColorAdjuster extends AdjusterBase<p> {
            private FalseColorAdjuster() {
                super();
            }

            @Override
            public void setIntensity(int i) {
                // The 0..3 result splits into three bands of width 1. Each band writes the
                // remainder into one component of a(...) and uses its own fixed b(...) vector.
                // Example: intensity 17 gives 0.51, the first band. Intensity 100 gives exactly
                // 3.0, so the last band gets 1.0.
                float scale = scale(i, 0.0f, 3.0f);
                if (scale < 1.0f) {
                    ((p) getFilter()).a(new float[]{scale, 0.0f, 0.0f});
                    ((p) getFilter()).b(new float[]{1.0f, 1.0f, 0.0f});
                } else if (scale < 2.0f) {
                    ((p) getFilter()).a(new float[]{0.0f, scale - 1.0f, 0.0f});
                    ((p) getFilter()).b(new float[]{1.0f, 0.0f, 0.0f});
                } else {
                    ((p) getFilter()).a(new float[]{0.0f, 0.0f, scale - 2.0f});
                    ((p) getFilter()).b(new float[]{0.0f, 1.0f, 0.0f});
                }
            }
        }

        private final AdjusterBase<? extends q> adjuster;

        /**
         * The first matching instanceof wins. Any other filter type gets no adjuster, and
         * setIntensity then does nothing.
         */
        public IntensityWrapper(q filter) {
            if (filter instanceof i) {
                this.adjuster = new ContrastAdjuster().bind(filter);
            } else if (filter instanceof e) {
                this.adjuster = new BrightnessAdjuster().bind(filter);
            } else if (filter instanceof m) {
                this.adjuster = new EmbossAdjuster().bind(filter);
            } else if (filter instanceof u) {
                this.adjuster = new HueAdjuster().bind(filter);
            } else if (filter instanceof y) {
                this.adjuster = new PixelateAdjuster().bind(filter);
            } else if (filter instanceof aa) {
                this.adjuster = new SaturationAdjuster().bind(filter);
            } else if (filter instanceof o) {
                this.adjuster = new ExposureAdjuster().bind(filter);
            } else if (filter instanceof d) {
                this.adjuster = new BlurAdjuster().bind(filter);
            } else if (filter instanceof f) {
                this.adjuster = new BulgeAdjuster().bind(filter);
            } else if (filter instanceof ae) {
                this.adjuster = new SwirlAdjuster().bind(filter);
            } else if (filter instanceof ak) {
                this.adjuster = new VignetteAdjuster().bind(filter);
            } else if (filter instanceof p) {
                this.adjuster = new FalseColorAdjuster().bind(filter);
            } else {
                this.adjuster = null;
            }
        }

        public void setIntensity(int i) {
            if (this.adjuster != null) {
                this.adjuster.setIntensity(i);
            }
        }
    }

    /**
     * names and types are parallel lists. add appends to both, so index n in one matches index n
     * in the other.
     */
    public static class FilterCollection {
        public List<String> names = new LinkedList<>();
        public List<FilterType> types = new LinkedList<>();

        public void add(String str, FilterType filterType) {
            this.names.add(str);
            this.types.add(filterType);
        }
    }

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
     * Returns a new filter for the type. ORIGINAL has no case and reaches the default branch,
     * which throws IllegalStateException.
     */
    public static q createFilter(Context context, FilterType filterType) {
        q filter;
        switch (filterType) {
            case SATURATION:
                filter = new aa();
                break;
            case BRIGHTNESS:
                filter = new e();
                break;
            case CONTRAST:
                filter = new i();
                break;
            case BLUR:
                filter = new d();
                break;
            // VIBRANT builds the same class as CONTRAST. It is absent from supportsIntensity, so
            // no default intensity is applied to it here.
            case VIBRANT:
                filter = new i();
                break;
            case EXPOSURE:
                filter = new o();
                break;
            case VEGAS:
                filter = new af();
                ((af) filter).a(context.getResources().openRawResource(R.raw.vegas));
                break;
            case RENEE:
                filter = new af();
                ((af) filter).a(context.getResources().openRawResource(R.raw.renee));
                break;
            case MONROE:
                filter = new s();
                break;
            case NEVADA:
                filter = new af();
                ((af) filter).a(context.getResources().openRawResource(R.raw.nevada));
                break;
            case CINEMA:
                filter = new af();
                ((af) filter).a(context.getResources().openRawResource(R.raw.cinema));
                break;
            case KRUGER:
                filter = new af();
                ((af) filter).a(context.getResources().openRawResource(R.raw.kruger));
                break;
            case DANFORD:
                filter = new af();
                ((af) filter).a(context.getResources().openRawResource(R.raw.danford));
                break;
            case SAGA:
                filter = new af();
                ((af) filter).a(context.getResources().openRawResource(R.raw.saga));
                break;
            case FADED:
                // FADED combines three filters, in list order, into one r: the vegas lookup first,
                // then i(0.86f), then e(0.122f).
                List<q> linkedList = new LinkedList<>();
                af af2 = new af();
                af2.a(context.getResources().openRawResource(R.raw.vegas));
                linkedList.add(af2);
                linkedList.add(new i(0.86f));
                linkedList.add(new e(0.122f));
                filter = new r(linkedList);
                break;
            case INVERT:
                filter = new h();
                break;
            case PIXELLATE:
                filter = new y();
                break;
            case EMBOSS:
                filter = new m();
                break;
            case SKETCH:
                filter = new ac();
                break;
            case VIGNETTE:
                PointF pointF = new PointF();
                pointF.x = 0.5f;
                pointF.y = 0.5f;
                // Centre (0.5, 0.5) is the middle in 0..1 coordinates. The default intensity below
                // then calls a(0.2475) on this filter.
                filter = new ak(pointF, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                break;
            case SWIRL:
                filter = new ae();
                break;
            case BULGE:
                filter = new f();
                break;
            case HUE:
                filter = new u();
                break;
            case FALSE_COLOR:
                filter = new p();
                break;
            case SCREEN_BLEND:
                filter = new ab();
                break;
            case SUBTRACT_BLEND:
                filter = new ad();
                break;
            case DIVIDE_BLEND:
                filter = new l();
                break;
            case COLOUR_DODGE_BLEND:
                filter = new g();
                break;
            case DARKEN_BLEND:
                filter = new j();
                break;
            case EXCLUSION_BLEND:
                filter = new n();
                break;
            case DIFFERENCE_BLEND:
                filter = new k();
                break;
            case HARD_LIGHT_BLEND:
                filter = new t();
                break;
            case LIGHTEN_BLEND:
                filter = new v();
                break;
            case MULTIPLY_BLEND:
                filter = new w();
                break;
            case OVERLAY_BLEND:
                filter = new x();
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }
        // The wrapper only applies the default. The filter is returned and the wrapper is
        // discarded.
        IntensityWrapper wrapper = new IntensityWrapper(filter);
        if (supportsIntensity(filterType)) {
            wrapper.setIntensity(defaultIntensity(filterType));
        }
        return filter;
    }

    /**
     * Types for which IntensityWrapper has an adjuster and a user intensity applies.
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
     * Default 0..100 intensity per type, or -1 when the type has none. SKETCH has a value here but
     * is not in supportsIntensity, so createFilter never applies it.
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
