/*
 * Extends EditText so one piece of text can be drawn either normally or bent along a half-oval
 * arc, and switched between a read-only state and a typing state with the soft keyboard. setCurve
 * builds the arc Path and sets the view's layout height, and onDraw then draws the whole text
 * along that Path. The curve geometry therefore only reflects the view size and text as they were
 * at the last setCurve call, which is why setSpacing re-runs it. The view's tag must hold the
 * KeyListener that setTypeable restores, and an ImeBackListener must be registered before typing
 * is enabled.
 */
package co.dorvara.piclabstudio.editdesk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Selection;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CurvedEditText extends EditText {
    /**
     * Stored in ems, because setSpacing divides its argument by 100.
     */
    private float spacing = 0;
    /**
     * Signed arc depth in pixels. Zero means flat text, positive arches the text over the top half
     * of the oval, and negative runs it along the bottom half; the oval is 2 × |curve| tall.
     */
    private int curve = 0;
    /**
     * Reused by setCurve for the measured text bounds.
     */
    private Rect textBounds = new Rect();
    private boolean softwareLayer = false;
    /**
     * Rebuilt on every non-zero setCurve and read by onDraw whenever curve is non-zero.
     */
    private Path curvePath;
    /**
     * Allocated on the first non-zero setCurve and reused afterwards.
     */
    private RectF curveBounds;
    private boolean typeable;
    private ImeBackListener imeBackListener;

    public CurvedEditText(Context context) {
        super(context);
    }

    /**
     * super is never called, so the EditText itself never handles touches. The result only reports
     * the event as consumed while a KeyListener is set, that is, while typeable.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return getKeyListener() != null;
    }

    public void setTypeable(boolean typeable) {
        // Calls with the current value return early, so the keyboard is not shown or hidden twice.
        if (this.typeable != typeable) {
            this.typeable = typeable;
            if (typeable) {
                // The tag must hold the KeyListener to restore; any other type throws
                // ClassCastException, and null leaves the text uneditable.
                setKeyListener((KeyListener) getTag());
                showSoftKeyboard();
                // Puts the cursor after the last character.
                setSelection(getText().length());
            } else {
                // Composing text and the selection are cleared before the key listener is removed.
                clearComposingText();
                hideSoftKeyboard();
                if (hasSelection()) {
                    Selection.removeSelection(getText());
                }
                setKeyListener(null);
            }
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0); // Hide Keyboard
    }

    private void showSoftKeyboard() {
        // The keyboard is only requested once focus is actually gained.
        if (this.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of Back while typeable is reported, so each press is reported once. The
        // event still goes to super, so normal IME handling continues.
        if (isTypeable() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP)
            imeBackListener.onImeBack();
        return super.onKeyPreIme(keyCode, event);
    }

    public boolean isTypeable() {
        return typeable;
    }

    public void setOnEditTextImeBackListener(ImeBackListener listener) {
        this.imeBackListener = listener;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        // For example, 50 becomes 0.5, half an em between letters.
        this.spacing = spacing / 100;
        // Below API 21 the value is stored but neither applied nor used to rebuild the arc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(this.spacing);
            // Letter spacing changes the measured text width, so the arc is rebuilt for the
            // current curve.
            setCurve(curve);
        }
    }

    public int getMaxCurveValue() {
        Rect textBounds = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), textBounds);

        float textWidth = getPaint().measureText(getText().toString());
        // With r = textWidth / π, the result is r√2 truncated, minus one, which keeps 2r² − curve²
        // positive in arcHalfWidth. For example, a 314 px text gives r ≈ 99.95 and r√2 ≈ 141.35,
        // so the maximum is 140.
        return (int) Math.pow(Math.pow((textWidth * 2) / (2 * Math.PI), 2) * 2, 0.5) - 1;
    }

    public int getTextAlpha() {
        return getPaint().getAlpha();
    }

    public void setTextAlpha(int alpha) {
        // The text colour is rebuilt with the new alpha, so getCurrentTextColor, which onDraw
        // reads, agrees with the paint.
        setTextColor(Color.argb(alpha, Color.red(getCurrentTextColor()),
                Color.green(getCurrentTextColor()), Color.blue(getCurrentTextColor())));
        getPaint().setAlpha(alpha);
        invalidate();
    }

    public void setCurve(int curve) {
        this.curve = curve;
        if (this.curve == 0) {
            // Requires layout params, that is, the view has been added to a parent.
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            requestLayout();
        } else {
            curvePath = new Path();
            int sign = this.curve < 0 ? -1 : 1;
            // Left alignment makes drawTextOnPath start the text at the arc's left end.
            getPaint().setTextAlign(Paint.Align.LEFT);
            getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), textBounds);
            int textWidth = Math.round(getPaint().measureText(getText().toString()));
            // Passing |curve| lets one half-width serve both directions.
            double hw = arcHalfWidth(this.curve * sign, textWidth);
            // The arc bounds are mirrored vertically for negative curves
            if (sign == -1) {
                // For negative curves the two vertical expressions swap roles, so top stays above
                // bottom. For curve −40, height 200 and text height 20, the oval spans 50 to 130,
                // mirroring the positive case about height/2 plus half the text height.
                if (curveBounds == null)
                    curveBounds = new RectF((float) (getWidth() / 2 - hw),
                            (float) (getHeight() / 2 + (this.curve * 3) / 2) + textBounds.height() / 2,
                            (float) (hw + getWidth() / 2),
                            (float) (getHeight() / 2 - this.curve / 2) + textBounds.height() / 2);
                else curveBounds.set((float) (getWidth() / 2 - hw),
                        (float) (getHeight() / 2 + (this.curve * 3) / 2) + textBounds.height() / 2,
                        (float) (hw + getWidth() / 2),
                        (float) (getHeight() / 2 - this.curve / 2) + textBounds.height() / 2);
            } else {
                // The oval runs from height/2 − curve/2 to height/2 + 3·curve/2, shifted down by
                // half the text height, and spans ±hw around the horizontal centre. For height
                // 200, curve 40 and text height 20, that is 90 to 170.
                if (curveBounds == null)
                    curveBounds = new RectF((float) (getWidth() / 2 - hw),
                            (float) (getHeight() / 2 - this.curve / 2) + textBounds.height() / 2,
                            (float) (hw + getWidth() / 2),
                            (float) (getHeight() / 2 + (this.curve * 3) / 2) + textBounds.height() / 2);
                else curveBounds.set((float) (getWidth() / 2 - hw),
                        (float) (getHeight() / 2 - this.curve / 2) + textBounds.height() / 2,
                        (float) (hw + getWidth() / 2),
                        (float) (getHeight() / 2 + (this.curve * 3) / 2) + textBounds.height() / 2);
            }
            // The arc starts at the oval's left end. With sign 1 it sweeps 180° clockwise over the
            // top, and with sign −1 it sweeps 180° anticlockwise under the bottom, so text always
            // reads left to right.
            curvePath.addArc(curveBounds, sign * -180, sign * 180);
            // The height is the r√2 term from getMaxCurveValue (without the minus one) plus text
            // height and vertical padding. A 314 px text 20 px tall with no padding gets 161 px.
            getLayoutParams().height = ((int) (Math.pow(Math.pow((textWidth * 2) / (2 * Math.PI), 2) * 2, 0.5))
                    + textBounds.height() + getPaddingTop() + getPaddingBottom());
            requestLayout();
            invalidate();
        }
    }

    private double arcHalfWidth(double d, int textWidth) {
        // Returns 1.1 × √(2r² − d²) with r = textWidth / π, so deeper curves give narrower arcs; r
        // = 100 and d = 40 give 1.1 × √18400 ≈ 149 px. The root is only real while d ≤ r√2, the
        // bound getMaxCurveValue stays under.
        return 1.1 * Math.pow(2 * Math.pow((textWidth * 2) / (2 * Math.PI), 2) - Math.pow(d, 2), 0.5);
    }

    public int getCurve() {
        return curve;
    }

    public void setSoftwareLayer(boolean softwareLayer) {
        this.softwareLayer = softwareLayer;
    }

    /**
     * The layer type is reapplied on every curved draw according to softwareLayer. Because
     * super.onDraw is skipped in curved mode, no cursor, selection or hint is drawn there.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (curve == 0)
            super.onDraw(canvas);
        else {
            if (softwareLayer)
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            else setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // drawTextOnPath uses the paint directly, so the paint's alpha is synced to the text
            // colour's alpha first.
            if (getPaint().getAlpha() != Color.alpha(getCurrentTextColor())) {
                getPaint().setAlpha(Color.alpha(getCurrentTextColor()));
            }
            canvas.drawTextOnPath(getText().toString(), curvePath, 0, 0, getPaint());
        }
    }

    /**
     * Notified when Back is released during typing.
     */
    public interface ImeBackListener {
        public void onImeBack();
    }
}
