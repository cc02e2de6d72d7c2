package co.dorvara.piclabstudio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two draggable handles, one per gradient colour, drawn over a desk item. The line from the
 * second handle to the first gives the gradient's angle: 0 degrees puts the first colour at the
 * top and the second at the bottom, 90 the first at the right. A tapped handle becomes the
 * selected one, which setSelectedColor paints. Handle positions are kept as offsets from the
 * view's centre, where the item's content sits.
 */
public class GradientView extends View {
    private static final float HANDLE_RADIUS_DP = 14;
    private static final float HANDLE_OFFSET_DP = 60;

    private final PointF[] ends;
    private final int[] colors = {Color.WHITE, Color.BLACK};
    private final float density;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private int selected = 0;
    private int dragged = -1;
    private float scale = 1;
    private Listener listener;

    public interface Listener {
        void onGradientChanged();
    }

    public GradientView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        float offset = HANDLE_OFFSET_DP * density;
        ends = new PointF[]{new PointF(0, -offset), new PointF(0, offset)};

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes the scale of the item this view sits in, so the handles keep one size on screen.
     */
    public void updateScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setSelectedColor(int color) {
        colors[selected] = color;
        invalidate();
    }

    public int getFirstColor() {
        return colors[0];
    }

    public int getSecondColor() {
        return colors[1];
    }

    /**
     * Angle in degrees, -180..180, clockwise from straight up, of the line from the second handle
     * to the first.
     */
    public float getDegree() {
        float dx = ends[0].x - ends[1].x;
        float dy = ends[0].y - ends[1].y;
        return (float) Math.toDegrees(Math.atan2(dx, -dy));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = HANDLE_RADIUS_DP * density / scale;

        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2 * density / scale);
        canvas.drawLine(centerX + ends[0].x, centerY + ends[0].y,
                centerX + ends[1].x, centerY + ends[1].y, strokePaint);

        for (int i = 0; i < ends.length; i++) {
            float x = centerX + ends[i].x;
            float y = centerY + ends[i].y;
            fillPaint.setColor(colors[i]);
            canvas.drawCircle(x, y, radius, fillPaint);
            // The selected handle gets a thick white ring inside a dark one; the other a thin
            // white ring only.
            if (i == selected) {
                strokePaint.setColor(Color.DKGRAY);
                strokePaint.setStrokeWidth(6 * density / scale);
                canvas.drawCircle(x, y, radius, strokePaint);
                strokePaint.setColor(Color.WHITE);
                strokePaint.setStrokeWidth(3 * density / scale);
            } else {
                strokePaint.setColor(Color.WHITE);
                strokePaint.setStrokeWidth(2 * density / scale);
            }
            canvas.drawCircle(x, y, radius, strokePaint);
        }
    }

    /**
     * Takes only touches that start on a handle; all others pass to the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = findHandle(x, y);
                if (dragged < 0) {
                    return false;
                }
                selected = dragged;
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) {
                    return false;
                }
                ends[dragged].set(x, y);
                invalidate();
                if (listener != null) {
                    listener.onGradientChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragged >= 0;
                dragged = -1;
                return handled;
        }
        return dragged >= 0;
    }

    /**
     * The nearest handle within twice the handle radius of the point, or -1.
     */
    private int findHandle(float x, float y) {
        float reach = 2 * HANDLE_RADIUS_DP * density / scale;
        int found = -1;
        float best = reach;
        for (int i = 0; i < ends.length; i++) {
            float distance = (float) Math.hypot(x - ends[i].x, y - ends[i].y);
            if (distance <= best) {
                best = distance;
                found = i;
            }
        }
        return found;
    }
}
