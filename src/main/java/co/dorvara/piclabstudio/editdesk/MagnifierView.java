package co.dorvara.piclabstudio.editdesk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

import co.dorvara.piclabstudio.R;

/**
 * Magnifier for instances where there's need to magnify users view
 * to enable a more nuanced view of what they are doing.
 */
public class MagnifierView extends View {

  /**
   * Paint instance used to draw the ring around
   * the magnifier
   */
  private Paint ringPaint;
  /**
   * Paint instance that is loaded with the bitmap
   * used as the shader in the magnifier shape drawn in
   * onDraw
   */
  private Paint shaderPaint;
  /**
   * Matrix used to scale and align the shader
   */
  private Matrix shaderMatrix;
  private BitmapShader shader;
  /**
   * Radius of the magnifier in pixels.
   * The layout is twice this size in both width and height.
   */
  private int size;
  /**
   * The point the magnifier will be centered on.
   */
  private PointF touchPoint;
  /**
   * Layer holding the content to magnify, drawn through
   * the canvas returned by getCanvas
   */
  private Bitmap bitmap;
  private Canvas canvas;


  public MagnifierView(Context context, int width, int height) {
    super(context);
    initialize(width, height);
  }

  /**
   * Configure the views dependencies and set a default location
   * @param w width of the bitmap used as the shader source
   * @param h height of the bitmap used as the shader source
   */
  private void initialize(int w, int h) {

    touchPoint = new PointF(0, 0);
    shaderMatrix = new Matrix();
    shaderPaint = new Paint();

    ringPaint = new Paint();
    ringPaint.setColor(Color.WHITE);
    ringPaint.setAntiAlias(true);
    ringPaint.setStrokeWidth(getResources()
        .getDimensionPixelSize(
            R.dimen.erase_magnifier_ring_stroke_width));
    ringPaint.setStyle(Paint.Style.STROKE);

    size = getResources().
        getDimensionPixelSize(
            R.dimen.erase_magnifier_size);
    setLayoutParams(new FrameLayout.LayoutParams(size * 2, size * 2));

    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitmap);
    // The shader reads from the bitmap behind canvas, so anything drawn through getCanvas shows up
    // here on the next onDraw. CLAMP repeats the edge pixels beyond the bitmap bounds.
    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
        Shader.TileMode.CLAMP);

  }

  /**
   * Centers the magnified content on the given point and places the
   * magnifier horizontally centered on it, above the point.
   * @param x x coordinate of the point
   * @param y y coordinate of the point
   */
  @SuppressWarnings("WeakerAccess")
  public void setCenter(float x, float y) {

    touchPoint.x = x;
    touchPoint.y = y;

    // The view is 2 * size square, so this centers it horizontally on x and puts its bottom edge
    // at y, directly above the point.
    setX(x - size);
    setY(y - (size * 2));

    invalidate();

  }

  /**
   * Clears the contents of the magnifier and returns
   * a canvas which can be used to draw new content to
   * the magnifier
   */
  public Canvas getCanvas() {

    // CLEAR mode is needed to wipe the old pixels; drawing TRANSPARENT with the default blending
    // would leave the previous content in place.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    return canvas;

  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap != null) {

      shaderPaint.setShader(shader);
      shaderMatrix.reset();
      // Together with the scale below, this maps the touch point to the circle center (size, size)
      // at 1.5x zoom. With size 100 and touch x 400: 400 - 200 = 200, then (200 - 400) * 1.5 + 400
      // = 100.
      shaderMatrix.setTranslate((-touchPoint.x + size) / 1.5f, (-touchPoint.y + size) / 1.5f);
      shaderMatrix.postScale(1.5f, 1.5f, touchPoint.x, touchPoint.y);
      shaderPaint.getShader().setLocalMatrix(shaderMatrix);

      canvas.drawCircle(size, size, size, shaderPaint);
      // The stroke is centered on the circle's edge. Shrinking the radius by half the stroke width
      // keeps the whole ring inside the 2 * size view.
      canvas.drawCircle(size, size, size - (getResources()
          .getDimensionPixelSize(R.dimen.erase_magnifier_ring_stroke_width) / 2), ringPaint);

    }
  }
}
