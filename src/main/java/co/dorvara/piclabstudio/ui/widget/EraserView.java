package co.dorvara.piclabstudio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import co.dorvara.piclabstudio.R;

/**
 * Preview of the eraser brush: a circle, centred in the view, whose diameter is the brush size
 * in pixels. It starts at the eraser's default size.
 */
public class EraserView extends View {
    private final Paint fillPaint;
    private final Paint ringPaint;
    private int size;

    public EraserView(Context context) {
        super(context);
        size = getResources().getDimensionPixelSize(R.dimen.erase_default_size);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(96, 255, 255, 255));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = size / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
