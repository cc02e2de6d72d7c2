package co.dorvara.piclabstudio.analytics;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Renders a bitmap with a drop shadow in the background and shows the result on an ImageView.
 * Parameters of execute: the bitmap, the shadow distance (Integer, pixels downwards, as text
 * shadows are offset), the blur radius (Float) and the shadow colour (Integer, ARGB; its alpha is
 * the shadow's opacity). The result keeps the bitmap's size.
 */
public class ShadowRenderTask extends AsyncTask<Object, Void, Bitmap> {

    public interface ShadowCallback {
        void onShadowRendered();
    }

    private final WeakReference<ImageView> viewReference;
    private final ShadowCallback callback;

    /**
     * @param callback called on the UI thread once the result is shown; may be null
     */
    public ShadowRenderTask(ImageView imageView, ShadowCallback callback) {
        this.viewReference = new WeakReference<ImageView>(imageView);
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        final Bitmap source = (Bitmap) params[0];
        final int distance = (Integer) params[1];
        final float radius = (Float) params[2];
        final int color = (Integer) params[3];

        // The alpha mask of the bitmap, blurred by the radius. extractAlpha reports where the
        // (possibly larger) blurred mask sits relative to the bitmap.
        final Paint blurPaint = new Paint();
        if (radius > 0) {
            blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        final int[] offset = new int[2];
        final Bitmap mask = source.extractAlpha(blurPaint, offset);
        if (isCancelled()) {
            return null;
        }

        final Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        // An alpha-only bitmap is drawn in the paint's colour: that tints the shadow.
        final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(color);
        canvas.drawBitmap(mask, offset[0], offset[1] + distance, shadowPaint);
        canvas.drawBitmap(source, 0, 0, null);
        mask.recycle();
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        final ImageView imageView = viewReference.get();
        if (result == null || isCancelled() || imageView == null) {
            return;
        }
        imageView.setImageBitmap(result);
        if (callback != null) {
            callback.onShadowRendered();
        }
    }
}
