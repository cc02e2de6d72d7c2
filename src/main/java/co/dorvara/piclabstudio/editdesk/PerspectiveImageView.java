/*
 * Draws a bitmap through one matrix. The matrix is first fitted to the padded content area, and
 * setPerspective later replaces it with a four-point perspective map followed by the same fit
 * scale and a centering shift. fitToView records the content bounds and freezes the fit, so later
 * size changes stop resetting the matrix. It must run before setPerspective, which reads those
 * bounds. setPerspective also grows the layout when the warped shape needs more room, and reapply
 * replays the last points.
 */
package co.dorvara.piclabstudio.editdesk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws the bitmap onto the canvas with a perspective transform that maps
 * four source points onto four target points.
 */
public class PerspectiveImageView extends EraseImageView {

  private float scaleX;
  private float scaleY;
  private Paint paint;
  private RectF contentBounds;
  private float[] sourcePoints;
  private float[] targetPoints;
  private Matrix imageMatrix = new Matrix();

  private boolean fitted = false;
  // Set: the erased image is drawn. Unset: the bitmap last set on the view, such as a shadow render.
  private boolean plainImageMode = true;

  public PerspectiveImageView(Context ctx) {
    super(ctx);
    // -1 marks both scales as unset; setPerspective fills them from the erased bitmap if neither
    // onSizeChanged nor fitToView has set them.
    scaleX = scaleY = -1;
    imageMatrix = getImageMatrix();
    paint = new Paint();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {

    super.onSizeChanged(w, h, oldwidth, oldheight);

    // Until fitToView runs, each size change rescales the bitmap to the padded area. For example,
    // a 1000 px wide view with 20 px padding on each side and a 480 px wide bitmap gives scaleX
    // (1000-40)/480 = 2.
    if (!fitted) {

      scaleX =
          (float) (getWidth() - getPaddingLeft() - getPaddingRight())
          / resultBitmap.getWidth();

      scaleY =
          (float) (getHeight() - getPaddingTop() - getPaddingBottom())
          / resultBitmap.getHeight();

      imageMatrix.setScale(scaleX, scaleY);
      imageMatrix.postTranslate(getPaddingLeft(), getPaddingTop());

    }

  }

  @Override
  public void setImageOpacity(int opacity) {
    super.setImageOpacity(opacity);
    paint.setAlpha(opacity);
    invalidate();
  }

  public void fitToView() {

    contentBounds = new RectF(
        0,
        0,
        getWidth() - getPaddingLeft() - getPaddingRight(),
        getHeight() - getPaddingTop() - getPaddingBottom());

    scaleX = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / getErasedBitmap().getWidth();
    scaleY = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / getErasedBitmap().getHeight();

    imageMatrix.setScale(scaleX, scaleY);

    // Once set, onSizeChanged no longer overwrites the matrix, including the one setPerspective
    // builds.
    fitted = true;

  }

  public void setPlainImageMode(boolean plainImageMode) {
    this.plainImageMode = plainImageMode;
    invalidate();
  }

  public void setPerspective(float[] source, float[] target) {

    sourcePoints = source;
    targetPoints = target;

    // target holds four x,y pairs, with x at even indices and y at odd ones, so these give the
    // bounding box of the warped shape in bitmap pixels.
    float maxX = Math.max(Math.max(target[0], target[4]), Math.max(target[2], target[6]));
    float minX = Math.min(Math.min(target[0], target[4]), Math.min(target[2], target[6]));

    float maxY = Math.max(Math.max(target[1], target[3]), Math.max(target[5], target[7]));
    float minY = Math.min(Math.min(target[1], target[3]), Math.min(target[5], target[7]));

    // contentBounds is set only by fitToView, so it must have run first.
    int layoutWidth = Math.round((maxX - minX) * scaleX * 2 - contentBounds.width());
    int layoutHeight = Math.round((maxY - minY) * scaleY * 2 - contentBounds.height());

    // Twice the scaled span minus the content size is kept only when it exceeds the content size;
    // otherwise the current view size stays. With content width 300, span 200 and scale 2, 800-300
    // = 500 > 300, so the width becomes 500.
    layoutWidth = layoutWidth > contentBounds.width() ? layoutWidth : getWidth();
    layoutHeight = layoutHeight > contentBounds.height() ? layoutHeight : getHeight();

    int deltaW = layoutWidth - (int) contentBounds.width();
    int deltaH = layoutHeight - (int) contentBounds.height();

    // Maps the source corners onto the target corners in bitmap coordinates; the fit scale and the
    // centering shift are posted after it, in that order.
    imageMatrix.setPolyToPoly(source, 0, target, 0, 4);

    if (scaleX < 0) {
      scaleX = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / getErasedBitmap().getWidth();
    }

    if (scaleY < 0) {
      scaleY = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / getErasedBitmap().getHeight();
    }

    imageMatrix.postScale(scaleX, scaleY);

    getLayoutParams().width = layoutWidth;
    getLayoutParams().height = layoutHeight;
    requestLayout();

    // Shifts the image by half the growth; with width 500 and content 300, deltaW is 200 and the
    // image moves right by 100.
    imageMatrix.postTranslate(deltaW / 2, deltaH / 2);

    invalidate();

  }

  public void reapply() {

    if (targetPoints != null && sourcePoints != null) {

      if (targetPoints.length > 0 && sourcePoints.length > 0) {

        // Rebuilds both layout and matrix from the stored points using the current scales and
        // bounds.
        setPerspective(sourcePoints, targetPoints);

      }

    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The false branch needs the drawable to be a BitmapDrawable for the cast.
    canvas.drawBitmap(plainImageMode ? resultBitmap : ((BitmapDrawable) getDrawable()).getBitmap(), imageMatrix, paint);
  }
}
