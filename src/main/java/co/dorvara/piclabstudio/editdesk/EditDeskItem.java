/*
 * Base layout for an edit-desk item that the user can move, rotate and resize. Delete, rotate and
 * size buttons sit on the corners of an inner dragging frame. Touches enter through
 * dispatchTouchEvent, which stores the raw event in lastEvent. The button listeners and
 * DraggingLayout read lastEvent to change rotateDegree, call the subclass resize, or shift the
 * inside translation. Position is outsideTranslation (set by onDrag) plus insideTranslation times
 * the scale (changed by translateBy), and onScale resizes the buttons inversely. Edit and
 * highlight changes toggle border and buttons and are reported to EditDeskItemListener objects,
 * and drawOnBitmap and captureBitmap hide these decorations while rendering the subclass's inside
 * view.
 */
package co.dorvara.piclabstudio.editdesk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.DisplayUtils;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.model.ImageLayer;
import co.dorvara.piclabstudio.ui.widget.GradientView;

import java.util.ArrayList;

/**
 * Abstract class for draggable/rotatable/resizeable views on edit desk
 *
 */
public abstract class EditDeskItem extends RelativeLayout implements GestureListener {

    private static final String LOG_TAG = Logger.makeLogTag(EditDeskItem.class);
    /**
     * Screen size in pixels, read once in the constructor. The global layout listener uses it to
     * size this view to ten times the screen in each direction.
     */
    protected int deviceWidth;
    protected int deviceHeight;

    /**
     * Translation has two parts. The outside part comes from onDrag and is applied as is, while
     * the inside part is accumulated by translateBy in unscaled units and multiplied by the
     * current scale. Example: outside 100, inside 20 and scale 2 give translationX 140.
     */
    protected float outsideTranslationX;
    protected float outsideTranslationY;
    protected float insideTranslationX;
    protected float insideTranslationY;

    //drag layout
    private DraggingLayout draggingLayout;

    //rotate button
    private Button rotateButton;
    /**
     * Angle in degrees from the touch point to the dragging layout's center, recorded on the
     * rotate button's ACTION_DOWN.
     */
    private float startAngle;
    /**
     * Rotation at the end of the previous rotate gesture; each move adds the angle swept since
     * ACTION_DOWN to this value.
     */
    private float lastRotateDegree;
    /**
     * Current rotation in degrees. dispatchDraw applies it to drawing and unrotatePoints undoes it
     * on touch coordinates.
     */
    private float rotateDegree;

    //delete button
    private Button deleteButton;

    //resize button
    public Button sizeButton;
    /**
     * Distance from the touch to the dragging layout's center at the previous size event. It is
     * replaced on each move, so resize receives step ratios rather than a ratio to the gesture
     * start.
     */
    private float startDistance;

    /**
     * Unscaled button size from dimension resources; onScale divides it by the current scale.
     */
    private int buttonWidth;
    private int buttonHeight;

    //capture
    private boolean capturable = true;

    //item views
    protected GradientView gradientView;


    private final Context context;
    /**
     * Latest unmodified event seen by dispatchTouchEvent, read by the button listeners and
     * DraggingLayout instead of the event they are handed. It is null until the first touch.
     */
    private MotionEvent lastEvent;
    /**
     * Last screen position used by DraggingLayout to compute drag deltas. It is seeded on down,
     * advanced on each move and set again on up.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Two separate states: editing shows the border and all buttons, while setHighlighted only
     * toggles the border.
     */
    private boolean highlighted;
    private boolean editing;
    /**
     * Created lazily by addListener; the notify methods do nothing while it is null.
     */
    private ArrayList<EditDeskItemListener> listeners;

    /**
     * Shadow settings that this class only stores for callers and subclasses; shadowColor carries
     * both the RGB set by setShadowColor and the alpha set by setShadowOpacity.
     */
    private float shadowRadius = 12.5f;
    private float shadowDistanceProgress = 50.0f;
    private boolean shadowEnabled = false;
    private int shadowColor = Color.BLACK; //contains shadow alpha in aRGB int

    /**
     * Passing zero sizes makes the full constructor skip setInsideSize.
     */
    public EditDeskItem(Context context) {
        this(context, 0, 0);
    }

    /**
     * Reads screen and button sizes, applies the inside size, then builds the dragging layout and
     * the three buttons.
     */
    public EditDeskItem(Context context, int insideWidth, int insideHeight) {
        super(context);
        this.context = context;
        this.deviceWidth = DisplayUtils.getScreenWidth(this.context);
        this.deviceHeight = DisplayUtils.getScreenHeight(this.context);

        final Resources resources = getResources();
        buttonWidth = (int) resources.getDimension(R.dimen.dynamic_view_button_width);
        buttonHeight = (int) resources.getDimension(R.dimen.dynamic_view_button_height);

        // The inside size is applied only when both dimensions are non-zero. It is called before
        // the dragging layout and buttons exist, so setInsideSize cannot rely on them.
        if (insideWidth != 0 && insideHeight != 0) {
            setInsideSize(insideWidth, insideHeight);
        }

        //dragging layout must be created before the buttons
        initDraggingLayout();
        initDeleteButton();
        initRotateButton();
        initSizeButton();

        // The listener removes itself on its first call, so it runs once after the first layout.
        // It then enlarges this view to ten times the screen in each direction, centered. The cast
        // requires the parent to supply FrameLayout.LayoutParams.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.width = getDeviceWidth()*10;
                layoutParams.height = getDeviceHeight()*10;
                layoutParams.gravity = Gravity.CENTER;
                setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Every event is kept raw in lastEvent before its coordinates are changed. The rotate and size
     * buttons and DraggingLayout read lastEvent rather than the event they receive, so they see
     * coordinates in this view's unrotated frame and screen-based raw positions. The copy passed
     * on is rotated back by rotateDegree, so hit testing matches the rotated drawing.
     * MotionEvent.obtain with one x,y keeps only a single pointer.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        lastEvent = event;
        boolean result = false;
        final float eventPoints[] = new float[]{event.getX(), event.getY()};
        unrotatePoints(eventPoints);

        final MotionEvent modifiedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), eventPoints[0], eventPoints[1],
                event.getPressure(), event.getSize(), event.getMetaState(),
                event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
        // An IllegalArgumentException thrown while dispatching is swallowed, and the event is then
        // reported as not handled.
        try {
            result = super.dispatchTouchEvent(modifiedEvent);
        } catch (IllegalArgumentException e) {
            //ignored
        }
        return result;
    }

    /**
     * Rotates every child, buttons included, around the dragging layout's center and restores the
     * canvas afterwards. Because the dragging layout is centered in this view, the pivot matches
     * the view center used by unrotatePoints up to integer rounding.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        canvas.save();
        final int pivotX = draggingLayout.getLeft() + (draggingLayout.getWidth() / 2);
        final int pivotY = draggingLayout.getTop() + (draggingLayout.getHeight() / 2);
        canvas.rotate(rotateDegree, pivotX, pivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Applies the scale to the whole item and recomputes translation, so the inside offset scales
     * with the item while the outside offset stays in screen units.
     */
    @Override
    public void onScale(final float scale) {
        Logger.info(LOG_TAG, "mOutsideTranslationX" + outsideTranslationX + ", mInsideTranslationX" + insideTranslationX);
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(outsideTranslationX + insideTranslationX * getScaleX());
        setTranslationY(outsideTranslationY + insideTranslationY * getScaleY());

        //set button size and margins inversely proportional to the scale
        final int width = Math.round(buttonWidth / getScaleX());
        final int height = Math.round(buttonHeight / getScaleY());

        // Example: buttonWidth 48 at scale 2 gives width 24, which is 48 again on screen. The
        // negative half-size margins place each button's center on a corner of the dragging
        // layout: delete at top right, rotate at bottom left and size at bottom right, as in the
        // init methods.
        final LayoutParams deleteParams = (LayoutParams) deleteButton.getLayoutParams();
        deleteParams.width = width;
        deleteParams.height = height;
        deleteParams.setMargins(0, -height / 2, -width / 2, 0);
        deleteButton.setLayoutParams(deleteParams);

        final LayoutParams rotateParams = (LayoutParams) rotateButton.getLayoutParams();
        rotateParams.width = width;
        rotateParams.height = height;
        rotateParams.setMargins(-width / 2, 0, 0, -height / 2);
        rotateButton.setLayoutParams(rotateParams);

        final LayoutParams sizeParams = (LayoutParams) sizeButton.getLayoutParams();
        sizeParams.width = width;
        sizeParams.height = height;
        sizeParams.setMargins(0, 0, -width / 2, -height / 2);
        sizeButton.setLayoutParams(sizeParams);

        // The gradient view exists only after setGradientVisible(true) or setGradientColor.
        if(gradientView != null) {
            gradientView.updateScale(scale);
        }
    }

    /**
     * No-op required by GestureListener.
     */
    @Override
    public void onGestureEnd() {
    }

    @Override
    public void onGestureStart() {
    }

    /**
     * Replaces the outside offset with the given absolute values rather than adding to it. The
     * scaled inside offset is kept on top.
     */
    @Override
    public void onDrag(final float outsideTranslationX, final float outsideTranslationY) {
        this.outsideTranslationX = outsideTranslationX;
        this.outsideTranslationY = outsideTranslationY;
        setTranslationX(this.outsideTranslationX + insideTranslationX * getScaleX());
        setTranslationY(this.outsideTranslationY + insideTranslationY * getScaleY());
    }

    /**
     * Only notifies listeners; this method does not detach the view itself.
     */
    public void remove() {
        notifyItemRemoved(this);
    }

    /**
     * Convert touch event position to base frame (outer view center is used as pivot point)
     *
     * @param eventPoints float array of x,y values of touch point
     */
    protected void unrotatePoints(final float[] eventPoints) {
        final float x = eventPoints[0];
        final float y = eventPoints[1];


        final float px = getWidth() / 2;
        final float py = getHeight() / 2;
        // Rotating by the negative angle undoes the drawing rotation. Example: rotateDegree 90,
        // center (50,50) and touch (100,50) give dx 50, dy 0, sin -1 and cos 0, so the point
        // becomes (50,0).
        final double radians = Math.toRadians(-rotateDegree);
        final float sinA = (float) Math.sin(radians);
        final float cosA = (float) Math.cos(radians);
        final float dx = x - px;
        final float dy = y - py;
        final float nx = (dx * cosA - dy * sinA) + px;
        final float ny = (dx * sinA + dy * cosA) + py;
        eventPoints[0] = nx;
        eventPoints[1] = ny;
    }

    /**
     * The size button calls this with the ratio of the current to the previous touch distance from
     * the center. Values above 1 grow the item and values below 1 shrink it.
     */
    abstract void resize(final float scale);

    public abstract void setInsideSize(final int insideWidth, final int insideHeight);

    /**
     * Creates the centered frame that the buttons align to; id 1 is what their RelativeLayout
     * rules reference.
     */
    protected void initDraggingLayout() {
        draggingLayout = new DraggingLayout(getContext());
        draggingLayout.setId(1);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        draggingLayout.setLayoutParams(center);
    }


    /**
     * Places the button half outside the top-right corner of the dragging layout. A click reports
     * removal to the listeners.
     */
    protected void initDeleteButton() {
        deleteButton = new Button(getContext());
        deleteButton.setBackgroundResource(R.drawable.edit_delete);
        LayoutParams deleteParams = new LayoutParams(buttonWidth, buttonHeight);
        deleteParams.setMargins(0, -buttonHeight / 2, -buttonWidth / 2, 0);
        deleteParams.addRule(ALIGN_RIGHT, draggingLayout.getId());
        deleteParams.addRule(ALIGN_TOP, draggingLayout.getId());
        deleteButton.setLayoutParams(deleteParams);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyItemRemoved(EditDeskItem.this);
            }
        });
        addView(deleteButton);
    }

    /**
     * Places the rotate button at the bottom-left corner. Its listener reads lastEvent, whose
     * coordinates are in this view's unrotated frame, instead of the button-local event.
     */
    protected void initRotateButton() {
        rotateButton = new Button(getContext());
        rotateButton.setBackgroundResource(R.drawable.edit_rotate);
        LayoutParams rotateParams = new LayoutParams(buttonWidth, buttonHeight);
        rotateParams.setMargins(-buttonWidth / 2, 0, 0, -buttonHeight / 2);
        rotateParams.addRule(ALIGN_LEFT, draggingLayout.getId());
        rotateParams.addRule(ALIGN_BOTTOM, draggingLayout.getId());
        rotateButton.setLayoutParams(rotateParams);
        rotateButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float centerX = draggingLayout.getLeft() + (draggingLayout.getWidth() / 2f);
                final float centerY = draggingLayout.getTop() + (draggingLayout.getHeight() / 2f);
                // The vector points from the touch to the center, and atan2 turns it into degrees.
                // Example: center (100,100) and touch (100,200) give (0,-100), which is -90.
                // Moving to (0,100) gives (100,0), which is 0, so rotateDegree becomes
                // lastRotateDegree + 90.
                final float toCenterX = centerX - lastEvent.getX();
                final float toCenterY = centerY - lastEvent.getY();
                // Actions are taken from lastEvent. The default branch passes the button's own
                // event to this item's onTouchEvent.
                switch (lastEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startAngle = (float) Math.toDegrees(Math.atan2(toCenterY, toCenterX));
                        break;
                    // Committing on ACTION_UP makes the next gesture continue from this angle.
                    // ACTION_CANCEL falls to the default branch and is not committed.
                    case MotionEvent.ACTION_UP:
                        lastRotateDegree = rotateDegree;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rotateDegree = lastRotateDegree - startAngle
                                + (float) Math.toDegrees(Math.atan2(toCenterY, toCenterX));
                        invalidate();
                        break;
                    default:
                        return onTouchEvent(event);
                }
                return true;
            }
        });
        addView(rotateButton);
    }

    /**
     * Places the size button at the bottom-right corner. Successive move ratios multiply:
     * distances 100, 120 and 150 give resize(1.2) then resize(1.25), a total factor of 1.5.
     */
    protected void initSizeButton() {
        sizeButton = new Button(getContext());
        sizeButton.setBackgroundResource(R.drawable.edit_size);
        LayoutParams resizeParams = new LayoutParams(buttonWidth, buttonHeight);
        resizeParams.setMargins(0, 0, -buttonWidth / 2, -buttonHeight / 2);
        resizeParams.addRule(ALIGN_RIGHT, draggingLayout.getId());
        resizeParams.addRule(ALIGN_BOTTOM, draggingLayout.getId());
        sizeButton.setLayoutParams(resizeParams);
        sizeButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float centerX = draggingLayout.getLeft() + (draggingLayout.getWidth() / 2f);
                final float centerY = draggingLayout.getTop() + (draggingLayout.getHeight() / 2f);
                float[] points = new float[]{lastEvent.getX(), lastEvent.getY()};

                final float fromCenterX = points[0] - centerX;
                final float fromCenterY = points[1] - centerY;

                // Unlike the rotate button, the action here comes from the button's own event,
                // while the coordinates come from lastEvent.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startDistance = (float) Math.sqrt((fromCenterX * fromCenterX) + (fromCenterY * fromCenterY));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentDistance = ((float) Math.sqrt((fromCenterX * fromCenterX) + (fromCenterY * fromCenterY)));
                        float s = currentDistance / startDistance;
                        resize(s);
                        startDistance = currentDistance;
                        break;
                    default:
                        return onTouchEvent(event);
                }
                return true;
            }
        });
        addView(sizeButton);
    }

    /**
     * Set whether this item is highlighted
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        setInsideBorderVisible(highlighted);
        notifyHighlightChanged(this, highlighted);
    }

    /**
     * Swaps the inside view's background between the rectangle drawable and none. This does
     * nothing while the subclass returns no inside view.
     */
    protected void setInsideBorderVisible(boolean visible) {
        if (getInsideView() != null) {
            getInsideView().setBackgroundResource(visible ? R.drawable.rectangle : 0);
        }
    }

    /**
     * Each button setter also brings its button to the front so it draws above the content. The
     * null checks cover calls made before the buttons exist.
     */
    protected void setDeleteButtonVisible(boolean visible) {
        if (deleteButton != null) {
            deleteButton.setVisibility(visible ? VISIBLE : GONE);
            deleteButton.bringToFront();
        }
    }

    protected void setRotateButtonVisible(boolean visible) {
        if (rotateButton != null) {
            rotateButton.setVisibility(visible ? VISIBLE : GONE);
            rotateButton.bringToFront();
        }
    }

    protected void setSizeButtonVisible(boolean visible) {
        if (sizeButton != null) {
            sizeButton.setVisibility(visible ? VISIBLE : GONE);
            sizeButton.bringToFront();
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Acts only on a real change, so a repeated call sends no duplicate notification. Passing
     * false for sendNotification lets the bitmap methods hide and restore decorations without
     * listeners seeing it.
     */
    protected void applyEditMode(boolean editing, boolean sendNotification) {
        if (editing != this.editing) {
            this.editing = editing;

            setInsideBorderVisible(editing);
            setDeleteButtonVisible(editing);
            setRotateButtonVisible(editing);
            setSizeButtonVisible(editing);

            //when editing put on top of others (support of Z was introduced in Lollipop)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A higher Z draws the item being edited above its siblings; below Lollipop the
                // drawing order is left unchanged.
                setZ(editing ? 1.0f : 0.0f);
            }

            if (sendNotification) {
                notifyEditModeChanged(this, editing);
            }
        }
    }

    /**
     * Set if this item is being edited
     */
    public void setEditing(boolean editing) {
        applyEditMode(editing, true);
    }

    protected boolean isEditing() {
        return editing;
    }

    /**
     * Set whether this item reacts to long press and double tap.
     */
    public void setCapturable(boolean capturable) {
        this.capturable = capturable;
    }

    /**
     * Get item rotation
     */
    public float getRotateDegree() {
        return rotateDegree;
    }

    /**
     * Set this item's degree of rotation
     */
    public void setRotateDegree(final float rotateDegree) {
        this.rotateDegree = rotateDegree;
        this.lastRotateDegree = this.rotateDegree;
        invalidate();
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addListener(final EditDeskItemListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<EditDeskItemListener>();
        }
        listeners.add(listener);
    }

    void notifyItemRemoved(final EditDeskItem item) {
        if (listeners != null) {
            final ArrayList<EditDeskItemListener> localList = listeners;
            final int count = localList.size();
            // The loop bound is the size read before iterating, so a listener added during a
            // callback is not reached in that round.
            for (int i = 0; i < count; i++) {
                localList.get(i).onItemRemoved(item);
            }
        }
    }

    void notifyEditModeChanged(final EditDeskItem item, boolean editing) {
        if (listeners != null) {
            final ArrayList<EditDeskItemListener> localList = listeners;
            final int count = localList.size();
            for (int i = 0; i < count; i++) {
                localList.get(i).onEditModeChanged(item, editing);
            }
        }
    }

    void notifyHighlightChanged(final EditDeskItem item, boolean highlighted) {
        if (listeners != null) {
            final ArrayList<EditDeskItemListener> localList = listeners;
            final int count = localList.size();
            for (int i = 0; i < count; i++) {
                Logger.info(LOG_TAG, "Sending onHighlighted to " + i + ". listener.");
                localList.get(i).onHighlightChanged(item, highlighted);
            }
        }
    }

    protected int getDeviceWidth() {
        return deviceWidth;
    }

    protected int getDeviceHeight() {
        return deviceHeight;
    }

    protected DraggingLayout getDraggingLayout() {
        return draggingLayout;
    }


    public abstract ImageLayer getItemData();


    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDistanceProgress() {
        return shadowDistanceProgress;
    }

    /**
     * Refresh ui item
     */
    abstract void refreshContent();

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }


    public void setShadowRadius(float radius) {
        //zero radius is replaced by the smallest positive non-zero number
        this.shadowRadius = radius == 0 ? Float.MIN_VALUE : radius;
    }

    public void setShadowDistanceProgress(float offsetProgress) {
        this.shadowDistanceProgress = offsetProgress;
    }

    /**
     * Replaces only the alpha byte and keeps the RGB. setShadowColor keeps the alpha instead, so
     * the two can be called in either order. Example: 0xFF000000 with opacity 128 gives
     * 0x80000000.
     */
    public void setShadowOpacity(int shadowOpacity) {
        shadowColor = Color.argb(shadowOpacity, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
    }

    public void setShadowColor(int color) {
        shadowColor = Color.argb(Color.alpha(shadowColor), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    public abstract int getColor();
    public int getShadowAlpha() {
        return Color.alpha(getShadowColor());
    }

    /**
     * Adds the gradient view as a child, matches it to the current scale and refreshes the
     * subclass content whenever the gradient changes.
     */
    private void initGradientView() {
        gradientView = new GradientView(getContext());
        addView(gradientView);
        gradientView.updateScale(getScaleX());
        gradientView.setListener(new GradientView.Listener() {
            @Override
            public void onGradientChanged() {
                refreshContent();
            }
        });
    }

    public void setGradientVisible(boolean visible) {
        if(gradientView == null) {
            if(visible) { //if GONE state is set for non-existing gradient view, ignore
                initGradientView();
            }
        } else {
            // Showing an existing view re-syncs its scale and brings it above the buttons; hiding
            // keeps the view for later reuse.
            if (visible) {
                gradientView.setVisibility(VISIBLE);
                gradientView.updateScale(getScaleX());
                gradientView.bringToFront();
            } else {
                gradientView.setVisibility(GONE);
            }
        }
    }

    public abstract void setColor(final int color);

    /**
     * Creates the gradient view on first use even if it was never shown, then refreshes the
     * content with the new color.
     */
    public void setGradientColor(final int color) {
        if (gradientView == null) {
            initGradientView();
        }
        gradientView.setSelectedColor(color);
        refreshContent();
    }

    public abstract void setEraseListener(EditDeskLayout.EraseListener listener);

    /**
     * Translate the item by the given offset
     */
    public void translateBy(final float dx, final float dy) {
        // Screen deltas are divided by the scale before being stored, so multiplying back moves
        // the item exactly dx, dy on screen. Example: at scale 2, dx 10 adds 5 to
        // insideTranslationX and 10 to translationX.
        insideTranslationX += dx / getScaleX();
        insideTranslationY += dy / getScaleY();
        setTranslationX(outsideTranslationX + insideTranslationX * getScaleX());
        setTranslationY(outsideTranslationY + insideTranslationY * getScaleY());
    }

    /**
     * Draw on bitmap
     */
    public Bitmap drawOnBitmap(Bitmap prevBitmap, final boolean translate) {
        // Decorations are hidden before drawing and restored afterwards. An editing item goes
        // through applyEditMode without notification; a highlighted one hides its border and
        // buttons directly.
        boolean wasEditing = isEditing();
        boolean wasHighlighted = isHighlighted();

        //remove borders/buttons
        if (wasEditing) {
            applyEditMode(false, false);
        } else if (wasHighlighted) {
            setInsideBorderVisible(false);
            setDeleteButtonVisible(false);
            setRotateButtonVisible(false);
            setSizeButtonVisible(false);
        }

        // Draws into the caller's bitmap in place and returns that same object.
        Canvas canvas = new Canvas(prevBitmap);

        if(translate) {
            // Centers the inside view in the bitmap and adds the inside offset, the same value
            // computeOffsetX/Y return. Example: bitmap width 1000, inside view width 400 and
            // offset 30 give 330.
            final float transX = insideTranslationX + ((prevBitmap.getWidth() - getInsideView().getWidth()) / 2f);
            final float transY = insideTranslationY + ((prevBitmap.getHeight() - getInsideView().getHeight()) / 2f);
            canvas.translate(transX, transY);
        }

        // Rotates around the inside view's center, taken from its position in its parent, after
        // the translation above.
        if(rotateDegree != 0) {
            final int pivotX = getInsideView().getLeft() + (getInsideView().getWidth() / 2);
            final int pivotY = getInsideView().getTop() + (getInsideView().getHeight() / 2);
            canvas.rotate(rotateDegree, pivotX, pivotY);
        }

        getInsideView().draw(canvas);

        //restore borders/buttons
        if (wasEditing) {
            applyEditMode(true, false);
        } else if (wasHighlighted) {
            setInsideBorderVisible(true);
            setDeleteButtonVisible(true);
            setRotateButtonVisible(true);
            setSizeButtonVisible(true);
        }

        return prevBitmap;
    }

    /**
     * Gives the offset drawOnBitmap applies when translate is true, for a target of the given
     * width.
     */
    public float computeOffsetX(final int width) {
        return insideTranslationX + ((width - getInsideView().getWidth()) / 2f);
    }

    public float computeOffsetY(final int height) {
        return insideTranslationY + ((height - getInsideView().getHeight()) / 2f);
    }

    /**
     * Renders only the inside view, without rotation or translation, into a new ARGB_8888 bitmap
     * of its size. Decorations are hidden meanwhile, as in drawOnBitmap. Bitmap.createBitmap
     * throws if the inside view has zero width or height.
     */
    public Bitmap captureBitmap() {
        boolean wasEditing = isEditing();
        boolean wasHighlighted = isHighlighted();

        //remove borders/buttons
        if (wasEditing) {
            applyEditMode(false, false);
        } else if (wasHighlighted) {
            setInsideBorderVisible(false);
            setDeleteButtonVisible(false);
            setRotateButtonVisible(false);
            setSizeButtonVisible(false);
        }

        //capture bitmap
        final Bitmap captureBitmap = Bitmap.createBitmap(getInsideView().getWidth(), getInsideView().getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(captureBitmap);
        getInsideView().draw(canvas);

        //restore borders/buttons
        if (wasEditing) {
            applyEditMode(true, false);
        } else if (wasHighlighted) {
            setInsideBorderVisible(true);
            setDeleteButtonVisible(true);
            setRotateButtonVisible(true);
            setSizeButtonVisible(true);
        }

        return captureBitmap;
    }

    /**
     * Get the inside view
     */
    public abstract View getInsideView();

    /**
     * Class for dragging
     */
    protected class DraggingLayout extends FrameLayout {

        /**
         * The detector is fed lastEvent rather than the event it is handed, so down, long press
         * and double tap are judged on the item's own stream.
         */
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new DragGestureListener());

        public DraggingLayout(Context context) {
            super(context);
        }

        /**
         * While editing, this layout takes touches away from its children so that they drag the
         * item.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return isEditing();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event reaches the gesture detector first. In edit mode, each move then
            // translates the item by the raw screen delta since the previous event; raw positions
            // stay stable while the view itself moves under the finger.
            boolean handled = gestureDetector.onTouchEvent(lastEvent);
            final int action = lastEvent.getAction();
            if (isEditing()) {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        float currentRawX = lastEvent.getRawX();
                        float currentRawY = lastEvent.getRawY();

                        float dx = currentRawX - lastRawX;
                        float dy = currentRawY - lastRawY;
                        translateBy(dx, dy);
                        lastRawX = currentRawX;
                        lastRawY = currentRawY;
                        handled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        lastRawX = lastEvent.getRawX();
                        lastRawY = lastEvent.getRawY();
                        handled = true;
                        break;
                }
            }

            // Falls back to FrameLayout handling only when neither the detector nor the edit-mode
            // branch consumed the event.
            if (!handled && !super.onTouchEvent(lastEvent)) {
                return false;
            }
            return true;
        }

        class DragGestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Returning true keeps the detector receiving the rest of the gesture. The raw start
             * point seeds the first move delta.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                lastRawX = lastEvent.getRawX();
                lastRawY = lastEvent.getRawY();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (capturable && !isEditing()) {
                    //when long pressed, make this item edited
                    setEditing(true);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (capturable && !highlighted) {
                    //when double-tapped, make this item highlighted
                    if (isEditing()) {
                        //finish editing mode
                        setEditing(false);
                    }

                    //make highlighted
                    setHighlighted(true);
                    return true;
                }
                return false;
            }
        }
    }
}
