// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the view that shows the image. Its child is the engine's surface view, which draws the current
// image turned and flipped, unfiltered. While the forced size a is set, the surface view is laid
// out at exactly that size.
package c.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class aj extends FrameLayout {

    // The forced size; null lets the surface view fill this view.
    public c_2 a;
    private final a_2 gpuImage;

    public aj(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new a_2(context);
        addView(gpuImage.a(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public a_2 getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(a_2.d scaleType) {
        gpuImage.scaleType = scaleType;
        gpuImage.requestRender();
    }

    public void setImage(Bitmap image) {
        gpuImage.a(image);
    }

    /**
     * Draws the image again.
     */
    public void c() {
        gpuImage.requestRender();
    }

    /**
     * A new mutable bitmap of the current image, turned and flipped (unfiltered): at the forced
     * size while it is set, else at the image's own size turned. Null without an image.
     */
    public Bitmap m() {
        Bitmap image = gpuImage.image;
        if (image == null) {
            return null;
        }
        c_2 size = a;
        boolean quarterTurn = gpuImage.rotation.a() % 180 != 0;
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
        c_2 size = a;
        if (size != null) {
            gpuImage.a().measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
        }
    }

    public static class c_2 {

        final int width;
        final int height;

        public c_2(int width, int height) {
            this.width = width;
            this.height = height;
        }

    }

    public interface b_2 {

        void a(Uri uri);

    }

}
