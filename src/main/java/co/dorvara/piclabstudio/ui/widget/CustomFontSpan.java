package co.dorvara.piclabstudio.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that sets text in a font loaded from the app's assets, e.g. "fonts/MuseoSans_500.otf".
 */
public class CustomFontSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomFontSpan(Context context, String assetPath) {
        typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
