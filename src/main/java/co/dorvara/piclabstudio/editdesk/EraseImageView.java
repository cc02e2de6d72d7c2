/*
 * Image view that erases parts of its bitmap along finger strokes. setSourceBitmap keeps an
 * original copy and a working result bitmap with its canvas, which setImageBitmap and the touch
 * listener draw on. While erasing, each touch is mapped from view to bitmap coordinates and
 * recorded as a StrokePath with its width. It is also cleared from the result with a CLEAR paint
 * and marked with a translucent green cursor circle. Undo and getErasedBitmap rebuild the result
 * from the original by replaying the remaining strokes, which also wipes the cursor marks.
 */
package co.dorvara.piclabstudio.editdesk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.model.StrokePath;

import java.util.ArrayList;

public class EraseImageView extends ImageView{

    /**
     * Receives each touch while erasing, before its coordinates are mapped.
     */
    private EditDeskLayout.EraseListener eraseListener;
    private boolean erasing = false;
    /**
     * Shared stroke paint: setErasing sets its CLEAR mode and default width, and drawStrokes
     * switches its width per stroke.
     */
    private Paint erasePaint = new Paint();
    /**
     * Holds the current stroke only. It is drawn into resultBitmap on each down and move, and
     * reset on up or cancel.
     */
    private Path erasePath = new Path();

    /**
     * One entry per stroke with its own width; undo and getErasedBitmap rebuild the result from
     * this list.
     */
    private ArrayList<StrokePath> strokes = new ArrayList<>();
    protected Bitmap resultBitmap;
    private Canvas resultCanvas;

    /**
     * Maps view coordinates to bitmap pixels. It is the identity until onSizeChanged runs with a
     * result bitmap present.
     */
    private Matrix viewToBitmapMatrix;

    private Paint bitmapPaint;
    /**
     * Green at alpha 100, drawn into the result bitmap as a touch marker.
     */
    private Paint cursorPaint;

    /**
     * Source that every rebuild starts from.
     */
    private Bitmap originalBitmap;

    public EraseImageView(Context context) {
        super(context);
        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setAntiAlias(true);

        viewToBitmapMatrix = new Matrix();
        bitmapPaint = new Paint();

        cursorPaint = new Paint();
        cursorPaint.setColor(Color.GREEN);
        cursorPaint.setAlpha(100);
        cursorPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(resultBitmap != null) {
            RectF src = new RectF(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // Fits the view rectangle into the bitmap rectangle, keeping aspect ratio and
            // centering. Example: a 400x400 view and a 200x100 bitmap give scale 0.25 and a
            // 50-pixel horizontal offset, so view (0,0) maps to (50,0) and (400,400) maps to
            // (150,100).
            viewToBitmapMatrix.setRectToRect(dst, src, Matrix.ScaleToFit.CENTER);

            if(resultCanvas == null) {
                resultCanvas = new Canvas(resultBitmap);
            }
        }

        if(this instanceof PerspectiveImageView) {
            //add padding of the border stroke width
            final int padding = Math.round(getResources().getDimension(R.dimen.rectangle_bg_stroke_width));
            this.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Besides displaying the bitmap, this draws it onto resultCanvas at the origin. resultCanvas
     * must already exist, so setSourceBitmap has to run before any direct call.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        resultCanvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
    }

    /**
     * Derives the original and the result bitmaps with Bitmap.createBitmap and binds resultCanvas
     * to the result before showing the source.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        originalBitmap = Bitmap.createBitmap(bitmap);
        resultBitmap = Bitmap.createBitmap(bitmap);

        resultCanvas = new Canvas(resultBitmap);
        setImageBitmap(bitmap);
    }

    /**
     * Opacity runs from 0 to 255. Before API 16 it is converted to view alpha from 0 to 1, which
     * fades the whole view.
     */
    public void setImageOpacity(int opacity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setImageAlpha(opacity);
        } else {
            setAlpha(opacity / 255f);
        }
    }

    public int getImageOpacity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getImageAlpha() : Math.round(getAlpha() * 255);
    }

    private boolean hasErased = false;
    /**
     * Turning erasing on installs the touch listener and resets the paint to CLEAR with the
     * default width, dropping any width set earlier. Turning it off leaves the listener installed,
     * but it then returns false.
     */
    public void setErasing(boolean erasing) {
        this.erasing = erasing;

        if(!hasErased && erasing) {
            hasErased = true;
        }

        if(erasing) {
            setOnTouchListener(touchListener);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.erase_default_size));
        }
    }

    public boolean isErasing() {
        return this.erasing;
    }

    public void setEraseStrokeWidth(final float strokeWidth) {
        this.erasePaint.setStrokeWidth(strokeWidth);
    }

    public float getEraseStrokeWidth() {
        return this.erasePaint.getStrokeWidth();
    }

    View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(!erasing) {
                return false;
            }

            if(eraseListener != null) {
                eraseListener.onEraseEvent(motionEvent);
            }

            // Example with the matrix above: a touch at view (200,200) maps to bitmap (100,50).
            float[] coords = { motionEvent.getX(), motionEvent.getY() };
            if(viewToBitmapMatrix != null) {
                viewToBitmapMatrix.mapPoints(coords);
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each down starts both the live path and a new recorded stroke at the current
                    // width.
                    Path strokePath = new Path();
                    strokePath.moveTo(coords[0], coords[1]);
                    EraseImageView.this.erasePath.moveTo(coords[0], coords[1]);
                    strokes.add(new StrokePath(strokePath, getEraseStrokeWidth()));
                    break;
                case MotionEvent.ACTION_MOVE:
                    EraseImageView.this.erasePath.lineTo(coords[0], coords[1]);
                    // A move without a preceding down leaves the recorded list untouched.
                    if(!strokes.isEmpty()) {
                        strokes.get(strokes.size() - 1).getPath().lineTo(coords[0], coords[1]);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    EraseImageView.this.erasePath.reset();
                    // Only for PerspectiveImageView is the result rebuilt from the recorded
                    // strokes on lift, which also clears the cursor circles.
                    if(view instanceof PerspectiveImageView) {
                        /* reset the image to the erased result */
                        EraseImageView.this.setImageBitmap(getErasedBitmap());
                    }
                    break;

                // Other actions, such as extra pointers going down, are not consumed.
                default:
                    return false;
            }

            // The live path is drawn cumulatively into the result, followed by a cursor circle
            // just under the stroke radius. Cursor circles stay in resultBitmap until a rebuild
            // from the original.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                    || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                resultCanvas.drawPath(erasePath, erasePaint);
                resultCanvas.drawCircle(coords[0], coords[1], getEraseStrokeWidth() / 2f - 1f, cursorPaint);
                setImageBitmap(resultBitmap);
            }
            return true;
        }
    };

    /**
     * Draws every recorded stroke with its own width onto the given bitmap. It then restores the
     * paint's width so the next live stroke keeps the width set by the user.
     */
    public Bitmap drawStrokes(Bitmap resultBitmap) {
        Canvas c = new Canvas(resultBitmap);

        final float pathWidth = erasePaint.getStrokeWidth();
        for(StrokePath sp : strokes) {
            erasePaint.setStrokeWidth(sp.getWidth());
            c.drawPath(sp.getPath(), erasePaint);
        }
        erasePaint.setStrokeWidth(pathWidth);
        return resultBitmap;
    }

    /**
     * Removes the newest stroke and rebuilds the result from a cleared canvas, the original and
     * the remaining strokes. With updateImage false, the rebuilt bitmap is not displayed. With no
     * strokes recorded, nothing happens.
     */
    public void undoLastStroke(boolean updateImage) {
        if(strokes.size() > 0) {
            strokes.remove(strokes.size() - 1);
            resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            resultCanvas.drawBitmap(originalBitmap, 0f, 0f, bitmapPaint);
            Bitmap newResultBitmap = drawStrokes(resultBitmap);

            if(updateImage) {
                setImageBitmap(newResultBitmap);
            }
        }
    }

    /**
     * Performs the same rebuild without removing a stroke and returns resultBitmap itself, so
     * later erasing changes the returned object.
     */
    public Bitmap getErasedBitmap() {
        resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        resultCanvas.drawBitmap(originalBitmap, 0f, 0f, bitmapPaint);
        Bitmap newResultBitmap = drawStrokes(resultBitmap);
        return newResultBitmap;
    }

    public void setEraseListener(EditDeskLayout.EraseListener eraseListener) {
        this.eraseListener = eraseListener;
    }

    public EditDeskLayout.EraseListener getEraseListener() {
        return eraseListener;
    }
}
