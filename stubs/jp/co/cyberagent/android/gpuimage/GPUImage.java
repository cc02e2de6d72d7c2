// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the engine. It keeps the image, the filter, the rotation and the flips, and its surface view
// shows the image turned and flipped as set, unfiltered, drawn on the view's canvas: no GL
// renderer runs here.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE
    }

    private final GLSurfaceView surfaceView;
    Bitmap image;
    GPUImageFilter filter;
    Rotation rotation = Rotation.NORMAL;
    boolean flipHorizontal;
    boolean flipVertical;
    ScaleType scaleType = ScaleType.CENTER_INSIDE;

    GPUImage(Context context) {
        surfaceView = new ImageSurfaceView(context);
    }

    public GLSurfaceView getGLSurfaceView() {
        return surfaceView;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    /**
     * Turns the image and keeps the flips.
     */
    public void setRotation(Rotation rotation) {
        setRotation(rotation, flipHorizontal, flipVertical);
    }

    /**
     * The flips apply to the image before it turns.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        requestRender();
    }

    /**
     * Drops the current image.
     */
    public void deleteImage() {
        image = null;
        requestRender();
    }

    void setImage(Bitmap image) {
        this.image = image;
        requestRender();
    }

    // Callers also ask from background threads, so the redraw is posted.
    void requestRender() {
        surfaceView.postInvalidate();
    }

    /**
     * Maps the bitmap, flipped, then turned, centred inside (the one scale type) a width x height area.
     */
    Matrix matrix(Bitmap bitmap, int width, int height) {
        boolean quarterTurn = rotation.asInt() % 180 != 0;
        float turnedWidth = quarterTurn ? bitmap.getHeight() : bitmap.getWidth();
        float turnedHeight = quarterTurn ? bitmap.getWidth() : bitmap.getHeight();
        float fit = Math.min(width / turnedWidth, height / turnedHeight);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        matrix.postRotate(rotation.asInt());
        matrix.postScale(fit, fit);
        matrix.postTranslate(width / 2f, height / 2f);
        return matrix;
    }

    private class ImageSurfaceView extends GLSurfaceView {

        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        ImageSurfaceView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap shown = image;
            if (shown != null && getWidth() > 0 && getHeight() > 0) {
                canvas.drawBitmap(shown, matrix(shown, getWidth(), getHeight()), paint);
            }
        }

    }

}
