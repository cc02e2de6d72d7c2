/*
 * Shows editable text as a desk item through a CurvedEditText, which the constructor builds and
 * places in the dragging layout. Size, shadow, color, gradient, curve, spacing and alignment calls
 * are passed on to that edit text, and the shadow offset is derived from the current text size. A
 * text watcher resets any curve when the text changes and, on the first edit only, drops the
 * placeholder. convertToPhotoItem captures the text as a bitmap and hands it, with position,
 * rotation and alpha, to a new PhotoItemView.
 */
package co.dorvara.piclabstudio.editdesk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.model.ImageLayer;

import java.util.Random;

public class TextItemView extends EditDeskItem {

	/**
	 * Created by initEditText, which the constructor calls.
	 */
	private CurvedEditText editText;

	/**
	 * Set by setInsideSize; viewWidth sets the text size range, and both are passed to the
	 * PhotoItemView made by convertToPhotoItem.
	 */
	private int viewWidth, viewHeight;

	/**
	 * False until the first text change or a setText call; afterTextChanged sets it so that the
	 * trim runs only once.
	 */
	private boolean suppressTextReset = false;

	public TextItemView(Context context) {
		super(context);
		initEditText(false);
	}

	@Override
	public void setInsideSize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// The default text size is an eighth of the width: a width of 800 gives 100-pixel text.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewWidth / 8);
	}

	@Override
	protected void resize(float multiplier) {
		if (editText != null) {
			float originalTextSize = editText.getTextSize();
			// Shrinking stops at a thirty-sixth of viewWidth. With viewWidth 720 the floor is 20,
			// so 22 times 0.8 = 17.6 is refused and the size stays at 22.
			if (originalTextSize * multiplier < viewWidth / 36)
				return;
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize
					* multiplier);

			// The shadow distance scales with text size, so setting the same progress again
			// recomputes the offset for the new size.
			if (isShadowEnabled()) {
				setShadowDistanceProgress(getShadowDistanceProgress());
			}
		}
	}

	/**
	 * Buttons and typing follow the highlight before the base class handles it.
	 */
	@Override
	public void setHighlighted(boolean isHighlighted) {
		setDeleteButtonVisible(isHighlighted);
		setRotateButtonVisible(isHighlighted);
		setSizeButtonVisible(isHighlighted);
		setTypeable(isHighlighted);
		super.setHighlighted(isHighlighted);
	}

	@Override
	public ImageLayer getItemData() {
		// The layer gets the text, the default text color and the typeface; curve, gradient and
		// shadow are not part of it.
		ImageLayer il = new ImageLayer();
		il.kind = 0; // mark as text
		il.text = editText.getText().toString();
		il.color = getColor();
		il.typeface = editText.getTypeface();
		return il;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Typing is turned off whenever the item leaves the window, as it is when the item is
		// unhighlighted.
		setTypeable(false);
		super.onDetachedFromWindow();
	}

	@Override
	public View getInsideView() {
		return editText;
	}

	public void initEditText(boolean isFromLeftPanel) {
		editText = new CurvedEditText(getContext());
		// The keyboard back key ends highlighting, and setHighlighted(false) also turns typing
		// off.
		editText.setOnEditTextImeBackListener(new CurvedEditText.ImeBackListener() {

			@Override
			public void onImeBack() {
				setHighlighted(false);
			}
		});
		editText.setSingleLine(false);
		editText.setTextColor(Color.WHITE);
		editText.setGravity(Gravity.CENTER);
		// allow multiline text without suggestions
		editText.setSingleLine(false);
		editText.setInputType(editText.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		editText.clearComposingText();
		editText.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		editText.setTag(editText.getKeyListener());

		setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/ProximaNova-Semibold.otf"));

		// Set before the watcher is attached, so the placeholder does not use up the one-time
		// trim.
		editText.setText(R.string.begin_typing);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Typing into curved text resets the curve to 0 and replaces the content with only
				// the characters just inserted, with the cursor at the end. setCurve(0) runs
				// first, so the nested change fired by setText skips this branch.
				if (getCurve() != 0) {
					setCurve(0);
					editText
							.setText(s.subSequence(start, start + count));
					editText.setSelection(editText.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// on the first edit keep only the last character, dropping the placeholder
				if (!suppressTextReset) {
					// The flag is set before the deletion because the deletion fires this watcher
					// again. A 13-character text keeps only its 13th character.
					suppressTextReset = true;
					if (s.length() > 0)
						s.delete(0, s.length() - 1);
				}
			}
		});
		
		getDraggingLayout().addView(editText);

		addView(getDraggingLayout());
	}

	public void rescaleText(float multiplier) {
		resize(multiplier);
	}

	/**
	 * Typing is turned off and the scale reset to 1 before the capture, and the text is drawn
	 * fully opaque. The earlier alpha is read first and reapplied as the photo's image opacity.
	 * The text item keeps alpha 255 and scale 1 afterwards.
	 */
	public PhotoItemView convertToPhotoItem(Context context) {
		editText.setTypeable(false);
		editText.clearComposingText();

		onScale(1.f);

		int dynamicTextAlpha = getDynamicTextAlpha();
		editText.setTextAlpha(255);

		float rotateDegree = getRotateDegree();

		PhotoItemView photoItemView = new PhotoItemView(context, viewWidth,
				viewHeight);
		photoItemView.setPhoto(captureBitmap());
		photoItemView.insideTranslationX = insideTranslationX;
		photoItemView.insideTranslationY = insideTranslationY;
		photoItemView.setRotateDegree(rotateDegree);

		// The cast relies on the photo item's inside view, a PerspectiveImageView, being an
		// EraseImageView.
		EraseImageView erasePhotoView = (EraseImageView) photoItemView
				.getInsideView();
		erasePhotoView.setImageOpacity(dynamicTextAlpha);

		return photoItemView;
	}

	public float getTextSize() {
		return editText.getTextSize();
	}
	
	@Override
	public void setShadowEnabled(boolean enabled) {
		super.setShadowEnabled(enabled);
		
		// A radius of 0 removes the text shadow layer, and the software layer is on only while a
		// shadow is enabled.
		float radius = enabled ? getShadowRadius() : 0;
		editText.setShadowLayer(radius, 0, getShadowDistance(), getShadowColor());
		editText.setSoftwareLayer(enabled);
	}

	/**
	 * Each shadow setter stores its value first and then applies the whole shadow layer again from
	 * the stored values.
	 */
	@Override
	public void setShadowRadius(float radius) {
		super.setShadowRadius(radius);
		editText.setShadowLayer(getShadowRadius(), 0, getShadowDistance(), getShadowColor());
	}

	@Override
	public void setShadowDistanceProgress(float progress) {
		super.setShadowDistanceProgress(progress);
		editText.setShadowLayer(getShadowRadius(), 0, getShadowDistance(), getShadowColor());
	}
	
	private int getShadowDistance() {
		// The offset grows with text size: 100-pixel text at progress 50 gives 100 * 0.2 = 20
		// pixels, truncated to an int.
		return (int) (getTextSize() * (getShadowDistanceProgress() / 250));
	}

	@Override
	public void setShadowOpacity(int opacity) {
		super.setShadowOpacity(opacity);
		editText.setShadowLayer(getShadowRadius(), 0, getShadowDistance(), getShadowColor());
	}
	
	@Override
	public void setShadowColor(int color) {
		super.setShadowColor(color);
		editText.setShadowLayer(getShadowRadius(), 0, getShadowDistance(), getShadowColor());
	}

	public void setDynamicTextAlpha(int alpha) {
		// Keeps the colors of the text color list and changes only their alpha.
		editText.setTextColor(editText.getTextColors().withAlpha(alpha));
		postInvalidate();
	}

	public int getDynamicTextAlpha() {
		return Color.alpha(editText.getCurrentTextColor());
	}
	
	public void setTypeface(Typeface typeface) {
		editText.setTypeface(typeface);
	}

	@Override
	public void setColor(int color) {
		// A solid color removes any gradient shader. The previous alpha is then restored, so it
		// replaces the new color's own alpha.
		if (editText.getPaint().getShader() != null)
			editText.getPaint().setShader(null);
		
		int alpha = getDynamicTextAlpha();
		editText.setTextColor(color);
		
		if (editText.getCurve() != 0) {
			editText.getPaint().setColor(color);
		}
		setDynamicTextAlpha(alpha);

	}

	@Override
	void refreshContent() {
		// With no gradient view there is nothing to draw. The angle is first brought into 0..360,
		// and a is the angle of the box diagonal measured from the vertical.
		if (gradientView == null) return;

		float angle = gradientView.getDegree();

		while (angle < 0)
			angle += 360;

		while (angle > 360)
			angle -= 360;

		double a = Math.atan((float) editText.getWidth()
				/ editText.getHeight()), b = Math.abs(editText.getHeight()
				/ Math.sin(Math.toRadians(90 - angle))), c = Math.toRadians(angle);

		int leftPos = 0, rightPos = 0, topPos = 0, bottomPos = 0;

		// Angles within a of the vertical run the gradient from the top edge to the bottom edge,
		// with x shifted by c; other angles run it between the left and right edges. Example: for
		// a 200x100 box, a is about 63.4 degrees; at 30 degrees b is 115.47 and c is 28.87, so the
		// gradient runs from (129,0) to (71,100).
		if ((angle < 90 && c < a)
				|| (angle > 90 && angle < 180 && Math.PI - a < c)
				|| (angle > 180 && angle < 270 && Math.PI + a > c)
				|| (angle > 270 && Math.PI * 2 - a < c)) {
			c = b * Math.sin(Math.toRadians(angle)) / 2;

			rightPos = (int) Math.round(editText.getWidth() / 2 + c);
			leftPos = (int) Math.round(editText.getWidth() / 2 - c);
			if (angle < 90 || angle > 270) {
				topPos = 0;
				bottomPos = editText.getHeight();
			} else {
				bottomPos = 0;
				topPos = editText.getHeight();
			}
		} else {
			c = Math.abs(editText.getWidth() / Math.sin(Math.toRadians(angle)))
					* Math.sin(Math.toRadians(90 - angle)) / 2;

			topPos = (int) Math.round(editText.getHeight() / 2 - c);
			bottomPos = (int) Math.round(editText.getHeight() / 2 + c);
			if (angle < 180) {
				rightPos = editText.getWidth();
				leftPos = 0;
			} else {
				leftPos = editText.getWidth();
				rightPos = 0;
			}
		}

		Shader gradient = new LinearGradient(rightPos, topPos, leftPos,
				bottomPos, gradientView.getFirstColor(),
				gradientView.getSecondColor(), Shader.TileMode.CLAMP);

		editText.getPaint().setShader(gradient);
		editText.invalidate();

		Random rnd = new Random();
		editText.setLinkTextColor(Color.argb(rnd.nextInt(256),
				rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
	}

	@Override
	public int getColor() {
		// The default color of the text color list; a gradient shader does not change it.
		return editText.getTextColors().getDefaultColor();
	}

	@Override
	public void setEraseListener(EditDeskLayout.EraseListener eraseListener) {

	}

	public int getCurve() {
		return editText.getCurve();
	}

	public void setCurve(int curve) {
		editText.setCurve(curve);
	}

	public int getMaxCurve() {
		return editText.getMaxCurveValue();
	}

	public void setText(String text) {
		// Text set in code is kept whole: the first-edit reset is for typing alone.
		suppressTextReset = true;
		editText.setText(text);
	}

	public int getDynamicTextAlignment() {
		return editText.getGravity();
	}

	public void setDynamicTextAlignment(int gravityAlign) {
		editText.setGravity(gravityAlign);
	}

	public int getTextLineCount() {
		return editText.getLineCount();
	}

	public float getSpacing() {
		// In the units setSpacing takes: the edit text keeps a hundredth of them.
		return Math.round(editText.getSpacing() * 100);
	}

	public void setSpacing(float spacing) {
		editText.setSpacing(spacing);
	}

	public void setTypeable(boolean typeable) {
		editText.setTypeable(typeable);
	}

	public boolean isTypeable() {
		return editText.isTypeable();
	}
}
