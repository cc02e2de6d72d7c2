/*
 * A FrameLayout that pans and zooms a stack of EditDeskItem children as one canvas. Touches go to
 * a tap detector and a pinch detector; one-finger drags and pinch steps update the shared
 * offsetX/offsetY and scale. Each change is pushed to every GestureListener child through onDrag
 * and onScale, between onGestureStart and onGestureEnd calls. setReferenceSize must take effect
 * first, because it sets the content size and the fit, min and max scales. Items added through
 * addDynamicView share one listener that tracks the single captured (editing) item and the
 * highlighted item, which the desk zooms onto and later animates back from.
 */
package co.dorvara.piclabstudio.editdesk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.DisplayUtils;
import co.dorvara.piclabstudio.analytics.Logger;

public class EditDeskLayout extends FrameLayout {

    private static final String       TAG = Logger.makeLogTag(EditDeskLayout.class);
    /**
     * Item currently in edit mode; onEditModeChanged ends the previous item's editing before
     * replacing it, so at most one is held here.
     */
    public               EditDeskItem captured;
    /**
     * Non-null while an item is highlighted; the erase listener drives the magnifier only in that
     * state.
     */
    private              EditDeskItem highlightedView;
    private              EditDeskListener listener;
    private EditDeskItemListener viewListener;
    private EraseListener         eraseListener;

    /**
     * Unscaled content size; multiplied by scale it gives the on-screen size used by the pan
     * clamps, fit checks and scale bounds.
     */
    private int referenceWidth;
    private int referenceHeight;

    /**
     * Absolute translation sent to children via onDrag; zero means the content is centered, as the
     * pan clamp and applyScale both assume.
     */
    private float offsetX;
    private float offsetY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Duration in milliseconds of both the focus and the reset animation.
     */
    private int animationDuration = 333;
    /**
     * Pinch clamp bounds, both derived from fitScale in computeFitScale.
     */
    private float minScale;
    private float maxScale = 1f;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * False while an item is highlighted or cropping is on; taps are still detected, but pinch and
     * pan are skipped.
     */
    private boolean touchEnabled = true;
    private float   scale        = 1f;
    /**
     * Scale before the current pinch step; applyScale needs it to work out how far to shift the
     * offsets.
     */
    private float previousScale;
    /**
     * Scale and offsets saved by animateFocusTo so that animateReset can return to them.
     */
    private float savedScale;
    /**
     * Scale at which the content fits the usable area; computed by computeFitScale.
     */
    private float fitScale;

    /**
     * Set when a focus animation starts and cleared when the reset animation ends; it stops a
     * second focus from starting and tells callers a reset is due.
     */
    public boolean animating;

    private float savedOffsetX;
    private float savedOffsetY;
    /**
     * Subtracted twice from the desk height when the fit scale is computed.
     */
    private float bottomBarHeight = getResources().getDimension(R.dimen.bottom_bar_height);

    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector     scaleDetector;

    private MagnifierView overlayView;
    /**
     * Last event seen by onInterceptTouchEvent; the erase callback reads its action and position
     * instead of its own argument.
     */
    private MotionEvent   lastInterceptEvent;
    private boolean overlayShown;

    public EditDeskLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        gestureDetector = new GestureDetectorCompat(context, new TapListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public EditDeskLayout(Context context) {
        this(context, null, 0);
    }

    public EditDeskLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Logger.info(TAG, "onTouchEvent action: " + event.getAction());

        // The tap detector sees every event before the touchEnabled check, so a tap can still end
        // editing while pan and zoom are disabled.
        gestureDetector.onTouchEvent(event);

        if (!touchEnabled) {
            // The event is still consumed, so this view keeps receiving the rest of the gesture.
            return true;
        }

        scaleDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Children are told a gesture begins, and the anchor for the drag deltas is
                // recorded.
                beginGesture();
                final float x = event.getX();
                final float y = event.getY();

                lastTouchX = x;
                lastTouchY = y;

                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // The pointer is looked up by id, because indices shift when other fingers go down
                // or up.
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float moveX = event.getX(pointerIndex);
                final float moveY = event.getY(pointerIndex);

                // Dragging is ignored during a pinch, but the anchor is still updated below so the
                // content does not jump when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    float dX = moveX - lastTouchX;
                    float dY = moveY - lastTouchY;

                    // Only move the view if it currently overflows its bounds
                    if (referenceWidth * scale > getWidth() || referenceHeight * scale > getHeight()) {
                        float scaledViewWidth = referenceWidth * scale;
                        float scaledViewHeight = referenceHeight * scale;

                        // minDx is how far the content may sit off center on each side. Example:
                        // reference 1000 at scale 1.2 is 1200 wide in a 1000 view, so minDx is 100
                        // and offsetX stays within -100..100. With offsetX 80 and dX 30, 100-80 is
                        // at most 30, so the whole step is zeroed, not shortened. On an axis that
                        // does not overflow, minD is negative, so that axis never moves.
                        float minDx = (scaledViewWidth - getWidth()) / 2;
                        float minDy = (scaledViewHeight - getHeight()) / 2;

                        if (dX > 0 && minDx - offsetX <= dX)
                            dX = 0;
                        else if (dX < 0 && minDx + offsetX <= -dX) {
                            dX = 0;
                        }

                        if (dY > 0 && minDy - offsetY <= dY) {
                            dY = 0;
                        } else if (dY < 0 && minDy + offsetY <= -dY) {
                            dY = 0;
                        }

                        if (dX != 0 || dY != 0) {
                            translateBy(dX, dY);
                        }
                    }


                }

                lastTouchX = moveX;
                lastTouchY = moveY;

                break;
            case MotionEvent.ACTION_UP:
                // Clearing the active pointer makes the next ACTION_DOWN pick a fresh one.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Index of the lifting pointer, taken from the action bits.
                final int upPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(upPointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                // Children are notified again so they can rebase onto the new pointer.
                beginGesture();
                break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The event is only stored; interception is left to FrameLayout.
        lastInterceptEvent = event;
        return super.onInterceptTouchEvent(event);
    }

    private void setItemsCapturable(boolean capturable) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only children that are both gesture listeners and desk items are toggled.
            if (child instanceof GestureListener && child instanceof EditDeskItem) {
                ((EditDeskItem) child).setCapturable(capturable);
            }
        }
    }

    public void addDynamicView(final EditDeskItem view) {

        // One listener is created lazily and shared by every item added later.
        if (viewListener == null) {
            viewListener = new EditDeskItemListener() {

                @Override
                public void onItemRemoved(EditDeskItem item) {
                    Logger.info(TAG, "Dynamic view was deleted.");
                    touchEnabled = true;
                    // The stack position is read before removeView, because indexOfChild gives -1
                    // once the item is gone.
                    int position = getStackIndex(item);
                    removeView(item);
                    captured = null;
                    // Ends a highlight as touchEnabled above does: the items left can be captured.
                    highlightedView = null;
                    setItemsCapturable(true);

                    // A deleted item may have been the zoom target, so the desk returns to its
                    // saved view.
                    if (animating) {
                        animateReset();
                    }

                    if (listener != null) {
                        listener.onViewDeleted(item, position);
                    }
                }

                @Override
                public void onEditModeChanged(EditDeskItem item, boolean edit) {
                    Logger.info(TAG, "Dynamic view was captured.");

                    // Capturing a new item ends editing on the previous one, which keeps a single
                    // capture.
                    if (edit) {
                        if (captured != null) { //dismiss any other capture objects
                            captured.setEditing(false);
                        }
                        captured = item;
                    } else {
                        captured = null;
                    }

                    if (listener != null) {
                        listener.onViewCaptured(item, edit);
                    }
                }

                @Override
                public void onHighlightChanged(EditDeskItem item, boolean highlit) {
                    Logger.info(TAG, "onHighlighted");

                    // While an item is highlighted, desk pan and zoom and capture of other items
                    // are turned off.
                    touchEnabled = !highlit;

                    if (captured != null) {
                        captured.setEditing(false);
                    }

                    setItemsCapturable(!highlit);

                    if (highlit) {
                        highlightedView = item;

                        // Only starts a zoom if none is running; the 75dp extra is a further
                        // vertical shift applied to the focused item.
                        if (!animating) {
                            animateFocusTo(item, DisplayUtils.dpToPx(75f, getContext()));
                        }
                    } else {
                        highlightedView = null;

                        if (animating) {
                            animateReset();
                        }
                    }

                    if (listener != null) {
                        listener.onViewHighlighted(item, highlit);
                    }
                }
            };
        }

        view.addListener(viewListener);

        // A new item gets the current content size and scale so it matches items already on the
        // desk.
        view.setInsideSize(referenceWidth, referenceHeight);
        view.onScale(scale);

        // After the item's first completed layout (no layout pending), the listener removes
        // itself, so it runs once, and highlights the item, which starts the focus zoom.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!view.isLayoutRequested()) {
                    // removeGlobalOnLayoutListener is the call available before Jelly Bean.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    view.setHighlighted(true);
                }
            }
        });

        if (eraseListener == null) {
            eraseListener = new EraseListener() {
                @Override
                public void onEraseEvent(MotionEvent event) {
                    if (highlightedView != null && overlayShown && overlayView != null &&
                            lastInterceptEvent != null) {
                        // The action is compared without masking, so pointer-down and pointer-up
                        // actions fall through and do nothing.
                        switch (lastInterceptEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_MOVE:

                                // The overlay is attached on the first move, not when it is made
                                // visible.
                                if (overlayView.getParent() == null) {
                                    addView(overlayView);
                                }

                                overlayView.bringToFront();
                                overlayView.setCenter(lastInterceptEvent.getX(), lastInterceptEvent.getY());

                                // The overlay is hidden while the desk draws into its canvas, so
                                // the magnifier does not capture its own image.
                                overlayView.setVisibility(View.GONE);
                                draw(overlayView.getCanvas());
                                overlayView.setVisibility(View.VISIBLE);

                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // The overlay is detached at the end of each stroke and re-added
                                // on the next move.
                                removeView(overlayView);
                                overlayView.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            };
        }

        view.setEraseListener(eraseListener);

        addView(view);
    }

    public int getStackIndex(EditDeskItem view) {
        // Stack index 0 is the last child, the one drawn on top. Example: with 3 children, child
        // index 2 gives 0.
        return getChildCount() - indexOfChild(view) - 1;
    }

    public EditDeskItem getDynamicViewAt(int stackIndex) {
        // A stack index out of range or a child that is not an item yields null.
        View view = getChildAt(getChildCount() - 1 - stackIndex);
        if (view instanceof EditDeskItem) {
            return (EditDeskItem) view;
        }
        return null;
    }

    public void moveDynamicView(int fromStackIndex, int toStackIndex) {
        // Only negative indices are rejected. Both stack indices are converted before removal;
        // example: with 4 children, moving 0 to 2 removes child 3 and inserts it at child index 1.
        if (fromStackIndex >= 0 && toStackIndex >= 0) {
            int fromIndex = getChildCount() - 1 - fromStackIndex;
            int toIndex = getChildCount() - 1 - toStackIndex;

            View view = getChildAt(fromIndex);
            removeView(view);
            addView(view, toIndex);
        }
    }

    public EditDeskItem getCapturedDynamicView() {
        return this.captured;
    }

    public void setListener(EditDeskListener listener) {
        this.listener = listener;
    }

    public void setReferenceSize(final int width, final int height) {
        // Deferred to the next global layout so getWidth and getHeight are measured; the listener
        // removes itself first, so it runs once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    EditDeskLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    EditDeskLayout.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                referenceWidth = width;
                referenceHeight = height;

                computeFitScale();

                // The view resets to the fit scale whenever a new reference size is set.
                scale = fitScale;
                applyScale(scale);
            }
        });
    }

    private void computeFitScale() {
        float referenceAspectRatio = (float) referenceWidth / (float) referenceHeight;
        // The usable box is 86% of the width and the height minus two bottom bars.
        int fitWidth = Math.round(0.86f * getWidth());
        int fitHeight = Math.round(getHeight() - 2 * bottomBarHeight);

        float deskAspectRatio = (float) fitWidth / (float) fitHeight;

        // Content wider, proportionally, than the box is limited by width. Example: a 1000x1800
        // view with a 100px bar gives a 860x1600 box; 2000x1000 content is width-limited, so
        // fitScale is 0.43, maxScale starts at 2.15 and is capped to 1440/2000 = 0.72, and
        // minScale is 0.215.
        if (deskAspectRatio < referenceAspectRatio) {
            fitScale = (float) fitWidth / (float) referenceWidth;
        } else {
            fitScale = (float) fitHeight / (float) referenceHeight;
        }

        maxScale = 5 * fitScale;

        // Caps zoom so that neither scaled side exceeds 1440px, based on the longer reference
        // side.
        if (referenceWidth * maxScale > 1440 || referenceHeight * maxScale > 1440) {
            if (referenceWidth > referenceHeight) {
                maxScale = (1440f / (float) referenceWidth);
            } else {
                maxScale = (1440f / (float) referenceHeight);
            }
        }

        minScale = 0.5f * fitScale;
    }

    public int getReferenceViewWidth() {
        return referenceWidth;
    }

    public int getReferenceViewHeight() {
        return referenceHeight;
    }

    public void animateFocusTo(final EditDeskItem item, final float extraTranslationY) {

        // The current offsets and scale are saved first so that animateReset can restore them.
        animating = true;

        savedOffsetX = offsetX;
        savedOffsetY = offsetY;

        // The end scale makes the item's inside width a fixed fraction of the fitted content
        // width. Example: reference 1000 at fit 0.5 is 500px; an inside width of 250 gives
        // 500/250*0.7 = 1.4.
        final float endScale = referenceWidth * fitScale / item.getInsideView().getWidth() * 0.7f;
        savedScale = scale;

        // The item's translation is negated and divided by scale, giving an unscaled distance that
        // the end step multiplies by the final scale.
        final float itemX = -item.getTranslationX() / scale;
        final float itemY = -item.getTranslationY() / scale;

        final float startScale = scale;
        final float startOffsetX = offsetX;
        final float startOffsetY = offsetY;

        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(animationDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                beginGesture();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Subtracting the offset already applied during the animation makes the total
                // shift exactly itemX*scale by itemY*scale-extra. Example: itemX -100, end scale
                // 1.4, -60 applied so far: -140+60 = -80 more.
                float deltaOffsetX = offsetX - startOffsetX;
                float deltaOffsetY = offsetY - startOffsetY;
                translateBy(itemX * scale - deltaOffsetX, itemY * scale - deltaOffsetY - extraTranslationY);

                endGesture();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress;
                // The zero checks avoid dividing by a zero scale change; here `scale` still holds
                // the previous frame's value.
                if (endScale - startScale == 0 || (Float) animation.getAnimatedValue() == 0) {
                    progress = 0;
                } else {
                    float stepFraction = ((Float) animation.getAnimatedValue() - scale) / (endScale - startScale);
                    progress = (Float) animation.getAnimatedValue() * stepFraction;
                }

                translateBy(itemX * progress, (itemY - extraTranslationY / scale) * progress);

                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof GestureListener) {
                        ((GestureListener) child).onScale((Float) animation.getAnimatedValue());
                    }
                }

                // The field is updated after the children are told, so the next frame's step uses
                // this frame's scale.
                scale = (Float) animation.getAnimatedValue();
            }
        });
        animator.setFloatValues(scale, endScale);
        animator.start();
    }

    public void animateReset() {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(animationDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof GestureListener) {
                        ((GestureListener) child).onGestureStart();
                    }
                }

                // Offsets jump back to the saved values at the start; only the scale is animated.
                offsetX = savedOffsetX;
                offsetY = savedOffsetY;

                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof GestureListener) {
                        ((GestureListener) child).onDrag(offsetX, offsetY);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                endGesture();
                // The flag clears only when the reset ends, so a new focus cannot start mid-reset.
                animating = false;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof GestureListener) {
                        ((GestureListener) child).onScale((Float) animation.getAnimatedValue());
                    }
                }

                scale = (Float) animation.getAnimatedValue();
            }
        });
        animator.setFloatValues(scale, savedScale);
        animator.start();
    }

    private void applyScale(float scale) {

        Logger.info(TAG, "scaling... scale: " + scale);

        // translate up or down to get the same 'section' visible after scale

        boolean widthOverflows = referenceWidth * scale > getWidth();
        boolean heightOverflows = referenceHeight * scale > getHeight();

        // By default each offset returns to zero, so an axis that no longer overflows is
        // re-centered.
        float dx = -offsetX;
        float dy = -offsetY;

        float deltaScale = previousScale - scale;

        if (widthOverflows) {
            float fitWidthScale = (float) getWidth() / (float) referenceWidth;
            float fitOffsetX = -offsetX;

            // The offset shrinks toward zero as the scale nears the width-fitting scale. Example:
            // previousScale 2, scale 1.5, fitWidthScale 1, offsetX 100: dx = -100*0.5/1 = -50,
            // leaving 50; at scale 1 it reaches 0.
            dx = fitOffsetX * (deltaScale / (previousScale - fitWidthScale));
        }
        if (heightOverflows) {
            float fitHeightScale = (float) getHeight() / (float) referenceHeight;
            float fitOffsetY = -offsetY;

            dy = fitOffsetY * (deltaScale / (previousScale - fitHeightScale));
        }

        if (dx != 0 || dy != 0) {
            translateBy(dx, dy);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GestureListener) {
                ((GestureListener) child).onScale(scale);
            }
        }
    }

    /**
     * Children are told a gesture started; endGesture is the matching close.
     */
    private void beginGesture() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child instanceof GestureListener) {
                ((GestureListener) child).onGestureStart();
            }
        }
    }

    private void endGesture() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GestureListener) {
                ((GestureListener) child).onGestureEnd();
            }
        }
    }

    private void translateBy(float dx, float dy) {
        Logger.info(TAG, "translating... dx: " + dx + ", dy: " + dy);

        // Children receive the accumulated offsets, not the deltas.
        offsetX += dx;
        offsetY += dy;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GestureListener) {
                ((GestureListener) child).onDrag(offsetX, offsetY);
            }
        }
    }

    /**
     * Re-sends the current offsets without changing them, for children that have missed earlier
     * drags.
     */
    public void syncChildOffsets() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GestureListener) {
                ((GestureListener) child).onDrag(offsetX, offsetY);
            }
        }
    }

    public void swapReferenceSize() {

        int swap = referenceWidth;

        referenceWidth = referenceHeight;
        referenceHeight = swap;

        // Only the bounds are recomputed; the current scale is left as is.
        computeFitScale();
    }

    public void setCropEnabled(boolean enabled) {
        // Cropping always starts from the fit scale.
        scale = fitScale;
        applyScale(scale);

        touchEnabled = !enabled;

        // The loop starts at 1, so the bottom child stays visible while every other child is
        // hidden during cropping.
        for (int c = 1; c < getChildCount(); c++) {
            getChildAt(c).setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    public void setOverlayVisible(boolean visible) {

        if (visible) {
            if (overlayView == null) {
                // Created once at the desk's size at that moment and reused afterwards.
                overlayView = new MagnifierView(getContext(), getWidth(), getHeight());
            }

            // Kept hidden here; the erase move handler shows it while a stroke is active.
            overlayView.setVisibility(View.GONE);
            overlayView.bringToFront();
        } else if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }

        overlayShown = visible;
    }

    public boolean isOverlayShown() {
        return overlayShown;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Saved for applyScale, which shifts the offsets by the size of this step.
            previousScale = scale;

            scale *= detector.getScaleFactor();
            // Example: scale 1 with factor 1.1 and maxScale 0.72 clamps to 0.72.
            scale = Math.max(minScale, Math.min(scale, maxScale));

            applyScale(scale);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            beginGesture();

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            endGesture();

            super.onScaleEnd(detector);
        }
    }

    class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            Logger.info(TAG, "Single tap up.");

            if (listener != null) {
                // When the desk listener handles taps, the captured item is left as it is;
                // otherwise a tap ends its editing.
                if (!listener.handlesSingleTap() && captured != null) {
                    captured.setEditing(false);
                }
            } else if (captured != null) {
                captured.setEditing(false);
            }

            return super.onSingleTapConfirmed(e);
        }

    }

    public interface EditDeskListener {
        void onViewDeleted(EditDeskItem item, int index);

        void onViewCaptured(EditDeskItem item, boolean edit);

        void onViewHighlighted(EditDeskItem item, boolean highlit);

        /**
         * True means the host consumes single taps, so the desk does not end editing on a tap.
         */
        boolean handlesSingleTap();
    }

    public interface EraseListener {
        /**
         * Called by items during erasing; the desk reads lastInterceptEvent rather than this
         * argument.
         */
        void onEraseEvent(MotionEvent event);
    }
}
