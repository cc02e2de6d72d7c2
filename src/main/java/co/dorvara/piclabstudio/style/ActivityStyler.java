/*
 * Keeps one capture in a process-wide singleton, so the outgoing activity calls apply and the
 * incoming one later calls applyTo on the same instance. Alpha and filter colour set through the
 * chained setters stay on the singleton for every later use.
 */
package co.dorvara.piclabstudio.style;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Shows the screen being left behind the screen that opens. apply captures the current screen
 * before the next one is started; applyTo sets that capture, faded to the given alpha over the
 * filter colour, as the new screen's window background.
 */
public class ActivityStyler {
    private static ActivityStyler instance;

    private Bitmap capture;
    private int alpha = 255;
    private int filterColor = Color.TRANSPARENT;

    public static synchronized ActivityStyler getInstance() {
        if (instance == null) {
            instance = new ActivityStyler();
        }
        return instance;
    }

    public ActivityStyler withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public ActivityStyler withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    public void apply(Activity activity, StylerCallback callback) {
        View root = activity.getWindow().getDecorView();
        // Cleared first so that a window not yet laid out, with zero width or height, yields no
        // capture rather than an earlier screen's picture.
        capture = null;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            capture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(capture));
        }
        // Runs synchronously, whether or not a capture was taken.
        callback.onStyled();
    }

    public void applyTo(Activity activity) {
        Bitmap background;
        if (capture != null) {
            background = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(background);
            // The filter colour goes down first and the capture is blended over it. For example,
            // alpha 128 over black shows the old screen at about half brightness.
            canvas.drawColor(filterColor);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(alpha);
            canvas.drawBitmap(capture, 0, 0, paint);
        } else {
            // With no capture, a 1×1 bitmap of the filter colour is stretched by the
            // BitmapDrawable over the whole window.
            background = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            background.eraseColor(filterColor);
        }
        activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), background));
    }
}
