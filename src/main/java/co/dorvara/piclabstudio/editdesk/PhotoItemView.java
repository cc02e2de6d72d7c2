/*
 * Shows a photo as a draggable desk item inside a PerspectiveImageView that supports erasing,
 * shadow rendering and a four-corner perspective warp. setPhoto has to come first: it stores the
 * bitmap and calls initEraseView, which builds the inner view that nearly every other method calls
 * into. Each shadow setter stores its value in the base class and then calls updateShadow. That
 * method either shows the erased bitmap directly or starts a new ShadowRenderTask, cancelling the
 * previous one. startEditing(true) creates four corner knobs once. Dragging a knob sends the
 * untouched rectangle and the moved quad to setPerspective, and the corner is committed only on
 * release.
 */
package co.dorvara.piclabstudio.editdesk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.ShadowRenderTask;
import co.dorvara.piclabstudio.model.ImageLayer;

public class PhotoItemView extends EditDeskItem {
	private EditDeskLayout.EraseListener eraseListener;

	/**
	 * Source bitmap set by setPhoto; initEraseView sizes the inside view from it, and getItemData
	 * returns it.
	 */
	private Bitmap photo;

	/**
	 * Null until initEraseView runs, so every method that calls into it needs setPhoto to have
	 * been called first.
	 */
	private PerspectiveImageView eraseView;

	/**
	 * Target size of eraseView in pixels. resize changes it before checking it, so for a moment it
	 * can run ahead of the applied layout params.
	 */
	private Point eraseViewSize;

	/**
	 * Set by setInsideSize; resize measures its minimum size against this width.
	 */
	private int viewWidth;

	private int viewHeight;

	/**
	 * Becomes true on the first startEditing(true) and is never set back to false; while it is
	 * false, the knob buttons and corner fields are unset.
	 */
	private boolean editingEnabled = false;

	/**
	 * Knob size in pixels at scale 1; layoutKnobs divides it by the item's scale.
	 */
	private float knobWidth = getResources().getDimension(
			R.dimen.dynamic_view_3d_button_width);

	private float knobHeight = getResources().getDimension(
			R.dimen.dynamic_view_3d_button_height);

	private Button knobTopLeft, knobTopRight, knobBottomLeft, knobBottomRight;

	/**
	 * Corners of the unwarped quad, fixed in initKnobs from the erased bitmap's size; every
	 * setPerspective call maps from these.
	 */
	private float origTopLeftX, origTopRightX, origBottomLeftX,
			origBottomRightX;

	/**
	 * Committed corner positions. A drag adds its delta only on ACTION_UP, so during a move these
	 * still hold the quad from before the drag.
	 */
	private float curTopLeftX, curTopRightX, curBottomLeftX, curBottomRightX;

	private float origTopLeftY, origTopRightY, origBottomLeftY,
			origBottomRightY;

	private float curTopLeftY, curTopRightY, curBottomLeftY, curBottomRightY;

	/**
	 * The latest shadow render, or null before the first one; replaced on each updateShadow with
	 * the shadow on.
	 */
	private ShadowRenderTask shadowTask = null;

	public PhotoItemView(Context context, int viewWidth, int viewHeight) {
		super(context, viewWidth, viewHeight);
	}

	@Override
	public void setInsideSize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	@Override
	public View getInsideView() {
		return eraseView;
	}

	/**
	 * Builds a new inside view on each call and puts it into the dragging layout.
	 */
	public void initEraseView(boolean shrink) {
		eraseView = new PerspectiveImageView(getContext());
		eraseView.setSourceBitmap(photo);

		eraseViewSize = new Point();
		// Needs photo to be set first. With shrink the view is 70% of the bitmap, so
		// 1000x800 becomes 700x560.
		eraseViewSize.x = Math.round(1 * photo.getWidth()
				* (shrink ? .7f : 1));
		eraseViewSize.y = Math.round(1 * photo.getHeight()
				* (shrink ? .7f : 1));

		eraseView.setLayoutParams(new ViewGroup.LayoutParams(eraseViewSize.x,
				eraseViewSize.y));

		// Insets the image on every side by the rectangle background stroke width.
		int padding = getResources().getDimensionPixelSize(
				R.dimen.rectangle_bg_stroke_width);
		eraseView.setPadding(padding, padding, padding, padding);

		// An item that is already editing or highlighted when the view is built gets its inside
		// border at once.
		if (isEditing() || isHighlighted())
			setInsideBorderVisible(true);

		getDraggingLayout().addView(eraseView);
		// Android refuses to add a view that already has a parent, so initEraseView, and with it
		// setPhoto, should run only once per item.
		addView(getDraggingLayout());
	}

	/**
	 * Knob size depends on the scale, so once the knobs exist they are laid out again after each
	 * scale change.
	 */
	@Override
	public void onScale(float scale) {
		super.onScale(scale);
		if (editingEnabled)
			layoutKnobs();
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
		initEraseView(false);
	}

	private void layoutKnobs() {
		// Dividing by the item's scale keeps knobs the same size on screen: at scale 2, a 40-pixel
		// knob is laid out at 20.
		int knobWidth = Math.round(this.knobWidth / getScaleX());
		int knobHeight = Math.round(this.knobHeight / getScaleY());

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) knobTopLeft
				.getLayoutParams();
		params.width = knobWidth;
		params.height = knobHeight;
		// Margins of minus half the knob size, for example -10 for a 20-pixel knob; each corner
		// picks its own pair of edges.
		params.setMargins(0, 0, -knobWidth / 2, -knobHeight / 2);
		knobTopLeft.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) knobTopRight.getLayoutParams();
		params.width = knobWidth;
		params.height = knobHeight;
		params.setMargins(0, 0, -knobWidth / 2, -knobHeight / 2);
		knobTopRight.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) knobBottomLeft.getLayoutParams();
		params.width = knobWidth;
		params.height = knobHeight;
		params.setMargins(0, -knobHeight / 2, -knobWidth / 2, 0);
		knobBottomLeft.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) knobBottomRight
				.getLayoutParams();
		params.width = knobWidth;
		params.height = knobHeight;
		params.setMargins(-knobWidth / 2, 0, 0, -knobHeight / 2);
		knobBottomRight.setLayoutParams(params);
	}

	/**
	 * A photo has no single color, so 0 is returned here, while setColor and refreshContent do
	 * nothing.
	 */
	@Override
	public int getColor() {
		return 0;
	}

	@Override
	public void setColor(int c) {

	}

	@Override
	void refreshContent() {

	}

	public void setEraseEnabled(boolean enabled) {
		eraseView.setErasing(enabled);
	}

	public void setEraseStrokeWidth(float strokeWidth) {
		eraseView.setEraseStrokeWidth(strokeWidth);
	}

	public float getEraseStrokeWidth() {
		return eraseView.getEraseStrokeWidth();
	}

	/**
	 * Passes true only when the shadow is off. With the shadow on, the shadow is rendered again
	 * from the erased bitmap after the undo.
	 */
	public void undoErase() {
		eraseView.undoLastStroke(!isShadowEnabled());
		if (isShadowEnabled()) {
			updateShadow();
		}
	}

	/**
	 * Plain image mode is set only when the shadow is off; with the shadow on, it is rendered
	 * again instead.
	 */
	public void initGradientView() {
		eraseView.setPlainImageMode(!isShadowEnabled());
		if (isShadowEnabled()) {
			updateShadow();
		}
	}

	@Override
	public void setEraseListener(EditDeskLayout.EraseListener eraseListener) {
		this.eraseListener = eraseListener;
		eraseView.setEraseListener(eraseListener);
	}

	/**
	 * Each shadow setter stores its value in the base class first, so updateShadow reads the new
	 * value.
	 */
	@Override
	public void setShadowEnabled(boolean enabled) {
		super.setShadowEnabled(enabled);
		updateShadow();
	}

	@Override
	public void setShadowRadius(float radius) {
		super.setShadowRadius(radius);
		updateShadow();
	}

	@Override
	public void setShadowDistanceProgress(float progress) {
		super.setShadowDistanceProgress(progress);
		updateShadow();
	}

	/**
	 * The progress value is truncated toward zero, so a progress of 12.7 gives a distance of 12.
	 */
	private int getShadowDistance() {
		return (int) getShadowDistanceProgress();
	}

	@Override
	public void setShadowOpacity(int opacity) {
		super.setShadowOpacity(opacity);
		updateShadow();
	}

	@Override
	public void setShadowColor(int color) {
		super.setShadowColor(color);
		updateShadow();
	}

	private void updateShadow() {
		// Read before the branch, because both paths use the erased bitmap.
		Bitmap bitmap = eraseView.getErasedBitmap();

		// With the shadow off, the erased bitmap is shown directly and a pending render is
		// cancelled.
		if (!isShadowEnabled()) {
			if (shadowTask != null) shadowTask.cancel(true);
			eraseView.setImageBitmap(bitmap);
			return;
		}

		eraseView.clearColorFilter();

		// Cancels the previous render before starting one with the current settings, so quick
		// changes leave only the newest task in shadowTask.
		if (shadowTask != null) {
			shadowTask.cancel(true);
			shadowTask = null;
		}
		// The task gets eraseView itself, and its callback calls reapply on eraseView once the
		// shadow is rendered.
		shadowTask = new ShadowRenderTask(eraseView, new ShadowRenderTask.ShadowCallback() {

			@Override
			public void onShadowRendered() {
				eraseView.reapply();
			}
		});
		// Arguments go in this order: bitmap, distance, radius, color.
		shadowTask.execute(bitmap, getShadowDistance(), getShadowRadius(),
				getShadowColor());
	}

	/**
	 * Scales the target size by multiplier and applies it unless either side falls below a tenth
	 * of viewWidth. Example: with viewWidth 1000, a size of 120x100 and a multiplier of 0.9 gives
	 * 108x90; 90 is below 100, so the params stay at 120x100.
	 */
	@Override
	protected void resize(float multiplier) {
		// Before setPhoto there is no inside view, so the call is ignored.
		if (eraseView != null) {
			ViewGroup.LayoutParams params = eraseView.getLayoutParams();
			eraseViewSize.x = Math.round(eraseViewSize.x * multiplier);
			eraseViewSize.y = Math.round(eraseViewSize.y * multiplier);

			if (eraseViewSize.x < viewWidth * .1
					|| eraseViewSize.y < viewWidth * .1) {
				// A refused step keeps the size last applied.
				eraseViewSize.set(params.width, params.height);
				return;
			}
			params.width = eraseViewSize.x;
			params.height = eraseViewSize.y;
			eraseView.setLayoutParams(params);
		}
	}

	/**
	 * Once knobs exist, the size button stays hidden after the base class applies edit mode.
	 */
	@Override
	protected void applyEditMode(boolean editing, boolean sendNotification) {
		super.applyEditMode(editing, sendNotification);

		if (isEditingEnabled()) {
			setSizeButtonVisible(false);
		}
	}

	/**
	 * Highlighting shows delete and rotate, and shows the size button only if knobs were never
	 * created. Unhighlighting hides the knobs, and setKnobsVisible(false) then shows delete and
	 * rotate again.
	 */
	@Override
	public void setHighlighted(boolean isHighlighted) {
		super.setHighlighted(isHighlighted);

		if (isHighlighted) {
			setDeleteButtonVisible(true);
			setRotateButtonVisible(true);
			setSizeButtonVisible(!isEditingEnabled());
		} else {
			setKnobsVisible(false);
		}
	}

	@Override
	public ImageLayer getItemData() {
		ImageLayer il = new ImageLayer();
		// ImageLayer.kind marks the layer type: 2 for a photo, 0 for text.
		il.kind = 2; // mark as photo
		// Only the kind and the bitmap from setPhoto are filled in.
		il.bitmap = photo;
		return il;
	}

	public void startEditing(boolean show) {
		// The knobs are created once, on the first show. Later calls only toggle their visibility.
		// A call with false before any true does nothing, because editingEnabled is still false.
		if (show && !editingEnabled) {
			editingEnabled = true;
			// fitToView runs before initKnobs, which reads eraseView's width and height to place
			// the knobs.
			eraseView.fitToView();
			initKnobs();
		}
		setKnobsVisible(show);
	}

	public boolean isEditingEnabled() {
		return editingEnabled;
	}

	/**
	 * Before the first startEditing(true) the knobs are null and nothing happens. After that,
	 * delete and rotate are shown only while the knobs are hidden, and the size button is hidden
	 * in both cases.
	 */
	public void setKnobsVisible(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		if (isEditingEnabled()) {
			layoutKnobs();
			knobTopLeft.setVisibility(visibility);
			knobTopRight.setVisibility(visibility);
			knobBottomLeft.setVisibility(visibility);
			knobBottomRight.setVisibility(visibility);
			setDeleteButtonVisible(!show);
			setRotateButtonVisible(!show);
			setSizeButtonVisible(false);
		}
	}

	private void initKnobs() {
		// Corners start on the erased bitmap's rectangle: (0,0), (w,0), (0,h), (w,h). orig and cur
		// start equal, so an undragged corner maps to itself.
		curTopLeftX = origTopLeftX = 0;
		curTopLeftY = origTopLeftY = 0;
		curTopRightX = origTopRightX = eraseView.getErasedBitmap().getWidth();
		curTopRightY = origTopRightY = 0;
		curBottomLeftX = origBottomLeftX = 0;
		curBottomLeftY = origBottomLeftY = eraseView.getErasedBitmap()
				.getHeight();
		curBottomRightX = origBottomRightX = eraseView.getErasedBitmap()
				.getWidth();
		curBottomRightY = origBottomRightY = eraseView.getErasedBitmap()
				.getHeight();

		knobTopLeft = createKnob();
		knobTopRight = createKnob();
		knobBottomLeft = createKnob();
		knobBottomRight = createKnob();

		// Half of eraseView's width and height, not of the knob; each knob's X and Y are its
		// corner minus these.
		int halfKnobWidth = eraseView.getWidth() / 2;
		int halfKnobHeight = eraseView.getHeight() / 2;

		knobTopLeft.setX(0 - halfKnobWidth);
		knobTopLeft.setY(0 - halfKnobHeight);

		knobTopRight.setX(eraseView.getWidth() - halfKnobWidth);
		knobTopRight.setY(0 - halfKnobHeight);

		knobBottomLeft.setX(0 - halfKnobWidth);
		knobBottomLeft.setY(eraseView.getHeight() - halfKnobHeight);

		knobBottomRight.setX(eraseView.getWidth() - halfKnobWidth);
		knobBottomRight.setY(eraseView.getHeight() - halfKnobHeight);

		// One-element arrays let the anonymous listeners write the touch-down position, since a
		// local float could not be changed from inside them.
		final float[] downRawX = new float[1];
		final float[] downRawY = new float[1];

		knobTopLeft.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View knob, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates at touch-down are the base for the deltas. All four
					// knobs share downRawX and downRawY, since only one knob is dragged at a time.
					downRawX[0] = event.getRawX();
					downRawY[0] = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					// The warp changes only if the quad with this corner moved keeps every corner
					// angle within 0..180. Otherwise the previous warp stays, but the knob still
					// follows the finger.
					if (isWithinBounds(
							curTopLeftX + (event.getRawX() - downRawX[0]), curTopLeftY
									+ (event.getRawY() - downRawY[0]), curTopRightX,
							curTopRightY, curBottomLeftX, curBottomLeftY,
							curBottomRightX, curBottomRightY)) {
						float[] newCoordinates = new float[] {
								curTopLeftX + (event.getRawX() - downRawX[0]),
								curTopLeftY + (event.getRawY() - downRawY[0]),
								curTopRightX, curTopRightY, curBottomLeftX,
								curBottomLeftY, curBottomRightX, curBottomRightY };

						// The source is always the untouched rectangle and the target the whole
						// new quad, so successive drags do not stack warps.
						eraseView.setPerspective(new float[] { origTopLeftX,
								origTopLeftY, origTopRightX, origTopRightY,
								origBottomLeftX, origBottomLeftY,
								origBottomRightX, origBottomRightY },
								newCoordinates);
					}
					// The knob is centered on the touch's raw position, whether or not the warp
					// was accepted.
					knob.setX(event.getRawX() - knob.getWidth() / 2);
					knob.setY(event.getRawY() - knob.getHeight() / 2);
					invalidate();
					// On release the delta is added to the committed corner, even when the last
					// bounds check failed. Example: down at raw x 300 and up at 340 adds 40 to
					// curTopLeftX.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						curTopLeftX += event.getRawX() - downRawX[0];
						curTopLeftY += event.getRawY() - downRawY[0];
					}
					break;
				}
				// Returning true consumes every event, so the button does no click handling of its
				// own.
				return true;
			}
		});

		// Same steps as the top-left knob, moving the top-right corner.
		knobTopRight.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View knob, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downRawX[0] = event.getRawX();
					downRawY[0] = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					if (isWithinBounds(
							curTopLeftX,
							curTopLeftY,
							curTopRightX + (event.getRawX() - downRawX[0]),
							curTopRightY + (event.getRawY() - downRawY[0]),
							curBottomLeftX, curBottomLeftY, curBottomRightX,
							curBottomRightY)) {
						float[] newCoordinates = new float[] {
								curTopLeftX,
								curTopLeftY,
								curTopRightX + (event.getRawX() - downRawX[0]),
								curTopRightY + (event.getRawY() - downRawY[0]),
								curBottomLeftX, curBottomLeftY, curBottomRightX,
								curBottomRightY };
						eraseView.setPerspective(new float[] { origTopLeftX,
								origTopLeftY, origTopRightX, origTopRightY,
								origBottomLeftX, origBottomLeftY,
								origBottomRightX, origBottomRightY },
								newCoordinates);
					}
					knob.setX(event.getRawX() - knob.getWidth() / 2);
					knob.setY(event.getRawY() - knob.getHeight() / 2);
					invalidate();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						curTopRightX += event.getRawX() - downRawX[0];
						curTopRightY += event.getRawY() - downRawY[0];
					}
					break;
				}
				return true;
			}
		});

		// Same steps, moving the bottom-left corner.
		knobBottomLeft.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View knob, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downRawX[0] = event.getRawX();
					downRawY[0] = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					if (isWithinBounds(
							curTopLeftX,
							curTopLeftY,
							curTopRightX,
							curTopRightY,
							curBottomLeftX + (event.getRawX() - downRawX[0]),
							curBottomLeftY + (event.getRawY() - downRawY[0]),
							curBottomRightX, curBottomRightY)) {
						float[] newCoordinates = new float[] {
								curTopLeftX,
								curTopLeftY,
								curTopRightX,
								curTopRightY,
								curBottomLeftX + (event.getRawX() - downRawX[0]),
								curBottomLeftY + (event.getRawY() - downRawY[0]),
								curBottomRightX, curBottomRightY };
						eraseView.setPerspective(new float[] { origTopLeftX,
								origTopLeftY, origTopRightX, origTopRightY,
								origBottomLeftX, origBottomLeftY,
								origBottomRightX, origBottomRightY },
								newCoordinates);
					}
					knob.setX(event.getRawX() - knob.getWidth() / 2);
					knob.setY(event.getRawY() - knob.getHeight() / 2);
					invalidate();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						curBottomLeftX += event.getRawX() - downRawX[0];
						curBottomLeftY += event.getRawY() - downRawY[0];
					}
					break;
				}
				return true;
			}
		});

		// Same steps, moving the bottom-right corner.
		knobBottomRight.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View knob, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downRawX[0] = event.getRawX();
					downRawY[0] = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					if (isWithinBounds(
							curTopLeftX,
							curTopLeftY,
							curTopRightX,
							curTopRightY,
							curBottomLeftX,
							curBottomLeftY,
							curBottomRightX + (event.getRawX() - downRawX[0]),
							curBottomRightY + (event.getRawY() - downRawY[0]))) {
						float[] newCoordinates = new float[] {
								curTopLeftX,
								curTopLeftY,
								curTopRightX,
								curTopRightY,
								curBottomLeftX,
								curBottomLeftY,
								curBottomRightX + (event.getRawX() - downRawX[0]),
								curBottomRightY + (event.getRawY() - downRawY[0]) };
						eraseView.setPerspective(new float[] { origTopLeftX,
								origTopLeftY, origTopRightX, origTopRightY,
								origBottomLeftX, origBottomLeftY,
								origBottomRightX, origBottomRightY },
								newCoordinates);
					}
					// Here the corner is committed before the knob moves; knob placement does not
					// read these fields.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						curBottomRightX += event.getRawX() - downRawX[0];
						curBottomRightY += event.getRawY() - downRawY[0];
					}
					knob.setX(event.getRawX() - knob.getWidth() / 2);
					knob.setY(event.getRawY() - knob.getHeight() / 2);
					invalidate();
					break;
				}
				return true;
			}

		});

		// Knobs are added after the dragging layout, so they are drawn above it.
		addView(knobTopLeft);
		addView(knobTopRight);
		addView(knobBottomLeft);
		addView(knobBottomRight);
		invalidate();
	}

	/**
	 * Sized for scale 1 and centered in the parent; layoutKnobs later changes the size and
	 * margins.
	 */
	private Button createKnob() {
		final Button button = new Button(getContext());
		button.setBackgroundResource(R.drawable.knob);
		RelativeLayout.LayoutParams knobParams = new RelativeLayout.LayoutParams(
				Math.round(knobWidth), Math.round(knobHeight));
		knobParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(knobParams);
		return button;
	}

	// every corner angle of the quad has to stay within 0..180 degrees
	private boolean isWithinBounds(float origTopLeftX, float origTopLeftY,
			float origTopRightX, float origTopRightY, float origBottomLeftX,
			float origBottomLeftY, float origBottomRightX,
			float origBottomRightY) {
		// The four calls measure the angles at top-right, bottom-right, bottom-left and top-left,
		// in that order. For an undragged rectangle each one is 90, so the check passes.
		double tla = angleBetween(origTopLeftX, origTopLeftY, origTopRightX,
				origTopRightY, origBottomRightX, origBottomRightY);
		if (tla > 180.0f || tla < 0f) {
			return false;
		}
		double tra = angleBetween(origTopRightX, origTopRightY,
				origBottomRightX, origBottomRightY, origBottomLeftX,
				origBottomLeftY);
		if (tra > 180.0f || tra < 0f) {
			return false;
		}
		double bla = angleBetween(origBottomRightX, origBottomRightY,
				origBottomLeftX, origBottomLeftY, origTopLeftX, origTopLeftY);
		if (bla > 180.0f || bla < 0f) {
			return false;
		}
		double bra = angleBetween(origBottomLeftX, origBottomLeftY,
				origTopLeftX, origTopLeftY, origTopRightX, origTopRightY);
		if (bra > 180.0f || bra < 0f) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the angle at the middle point (vertexX, vertexY), turning from the ray toward (fromX, fromY) to the
	 * ray toward (toX, toY), normalized to 0..360. Example for an untouched w x h rectangle at the
	 * top-right corner: atan2(0, h) - atan2(-w, 0) = 0 - (-pi/2), which is 90 degrees.
	 */
	private double angleBetween(float fromX, float fromY, float vertexX, float vertexY,
			float toX, float toY) {
		// atan2 is given (dx, dy) instead of (dy, dx), which measures each ray from the y axis and
		// reverses the turning sense compared with the x-first form.
		double ang1 = Math.atan2(toX - vertexX, toY - vertexY);
		double ang2 = Math.atan2(fromX - vertexX, fromY - vertexY);
		double phi = ang1 - ang2;
		double ang = Math.toDegrees(phi);
		// atan2 results lie within -180..180 degrees, so their difference lies strictly between
		// -360 and 360, and one addition of 360 is enough: -270 becomes 90.
		if (ang < 0)
			ang += 360;
		return ang;
	}
	
}
