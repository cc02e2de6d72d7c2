package com.isseiaoki.simplecropview;

// Stand-in for the SimpleCropView library's CropImageView (not served by any registry here).
// A plain image view that shows the image and, while cropping is enabled, the crop frame. The
// frame is not dragged: it is the largest rectangle of the chosen ratio centred in the image (the
// whole image when free), and getCroppedBitmap returns exactly that part of the image.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {
        RATIO_FREE(0, 0), RATIO_1_1(1, 1), RATIO_16_9(16, 9);

        private final int ratioX;
        private final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        NOT_SHOW
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean cropEnabled = true;
    // 0:0 means free: the frame is the whole image.
    private int ratioX;
    private int ratioY;

    public CropImageView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        setCustomRatio(mode.ratioX, mode.ratioY);
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        invalidate();
    }

    public void setFrameStrokeWeightInDp(int weightDp) {
        framePaint.setStrokeWidth(weightDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        // Guide lines are never drawn here; NOT_SHOW is the only mode.
    }

    public void setHandleSizeInDp(int sizeDp) {
        // The frame is fixed by the ratio, so there are no handles to size.
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect frame = getFrame();
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    /** The frame in the bitmap's pixels. */
    private Rect getFrame() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if ((long) width * ratioY > (long) height * ratioX) {
                width = Math.max(1, Math.round((float) height * ratioX / ratioY));
            } else {
                height = Math.max(1, Math.round((float) width * ratioY / ratioX));
            }
        }
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (!cropEnabled || bitmap == null || drawable == null) {
            return;
        }
        // The drawable may be sized for the screen density, so the frame is scaled to it first.
        RectF frame = new RectF(getFrame());
        float scaleX = (float) drawable.getIntrinsicWidth() / bitmap.getWidth();
        float scaleY = (float) drawable.getIntrinsicHeight() / bitmap.getHeight();
        frame.set(frame.left * scaleX, frame.top * scaleY, frame.right * scaleX, frame.bottom * scaleY);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
