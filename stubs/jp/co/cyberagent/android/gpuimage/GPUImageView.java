// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the view that shows the image. Its child is the engine's surface view, which draws the current
// image turned and flipped, unfiltered. While the forced size mForceSize is set, the surface view
// is laid out at exactly that size.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GPUImageView extends FrameLayout {

    // The forced size; null lets the surface view fill this view.
    public Size mForceSize;
    private final GPUImage gpuImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        addView(gpuImage.getGLSurfaceView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.scaleType = scaleType;
        gpuImage.requestRender();
    }

    public void setImage(Bitmap image) {
        gpuImage.setImage(image);
    }

    /**
     * Draws the image again.
     */
    public void requestRender() {
        gpuImage.requestRender();
    }

    /**
     * A new mutable bitmap of the current image, turned and flipped (unfiltered): at the forced
     * size while it is set, else at the image's own size turned. Null without an image.
     */
    public Bitmap capture() {
        Bitmap image = gpuImage.image;
        if (image == null) {
            return null;
        }
        Size size = mForceSize;
        boolean quarterTurn = gpuImage.rotation.asInt() % 180 != 0;
        int width = size != null ? size.width : quarterTurn ? image.getHeight() : image.getWidth();
        int height = size != null ? size.height : quarterTurn ? image.getWidth() : image.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(image, gpuImage.matrix(image, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Size size = mForceSize;
        if (size != null) {
            gpuImage.getGLSurfaceView().measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
        }
    }

    public static class Size {

        final int width;
        final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

    }

    public interface OnPictureSavedListener {

        void onPictureSaved(Uri uri);

    }

}
