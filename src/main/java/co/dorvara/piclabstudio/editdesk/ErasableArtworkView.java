/*
 * Hosts a bitmap in an EraseImageView inside the dragging layout, fitted to 70% of the inside
 * area, and keeps erase strokes, a solid tint, a gradient fill and an optional shadow consistent
 * with each other. The solid colour lives as an Integer in eraseView's tag, and the colored and
 * useGradient flags choose which look to reapply. After colour or shadow changes, undo, and the
 * end of each stroke seen by the wrapped erase listener, the image is re-rendered from the erased
 * bitmap. Shadows come from a ShadowRenderTask that is cancelled whenever a newer one starts.
 * setInsideSize must run before setArtwork, and setArtwork before resize, because fitting reads
 * the inside size and creates size.
 */
package co.dorvara.piclabstudio.editdesk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.DisplayUtils;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.analytics.ShadowRenderTask;
import co.dorvara.piclabstudio.model.ImageLayer;

public class ErasableArtworkView extends EditDeskItem {
    private static final String TAG = Logger.makeLogTag(ErasableArtworkView.class);
    /**
     * Current inside-view size in pixels, created by fitArtwork and updated by resize.
     */
    private Point size;
    /**
     * The inside area from setInsideSize, used for fitting and as the shrink limit.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Replaced by setArtwork, so references obtained from getInsideView earlier go stale.
     */
    private EraseImageView eraseView;
    /**
     * Set by setColor and cleared by clearColor. It decides whether erasing reapplies colour or
     * gradient, and whether getItemData stores a colour.
     */
    private boolean colored = false;
    /**
     * True after refreshContent switches to the gradient; setColor turns it off.
     */
    private boolean useGradient;
    private Bitmap artwork;
    private String url;
    /**
     * The latest shadow render, cancelled before another starts or when the shadow is turned off.
     */
    private ShadowRenderTask shadowTask;

    public ErasableArtworkView(Context context, int insideWidth, int insideHeight) {
        super(context, insideWidth, insideHeight);
        // setArtwork copies this view's tag and erase listener onto its replacement.
        eraseView = new EraseImageView(context);
    }

    @Override
    public void setInsideSize(int w, int h) {
        // Only stores the size; the artwork is not refitted until fitArtwork runs.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void resize(float scale) {
        if (eraseView != null) {
            final ViewGroup.LayoutParams layoutParams = eraseView.getLayoutParams();
            // size is scaled in place before the check, so each step compounds on the last
            // accepted size; 700×350 scaled by 1.1 becomes 770×385. Requires fitArtwork to have
            // created size.
            size.x = Math.round(size.x * scale);
            size.y = Math.round(size.y * scale);
            // Stops applying once either side is under 10% of viewWidth, for example 100 px when
            // viewWidth is 1000. A refused step keeps the size last applied.
            if (size.x < viewWidth * 0.1 || size.y < viewWidth * 0.1) {
                size.set(layoutParams.width, layoutParams.height);
                return;
            }
            layoutParams.width = size.x;
            layoutParams.height = size.y;
            eraseView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // Highlighting hides the delete, rotate and size buttons, while unhighlighting leaves them
        // as they were.
        if (highlighted) {
            setDeleteButtonVisible(false);
            setRotateButtonVisible(false);
            setSizeButtonVisible(false);
        }
        super.setHighlighted(highlighted);
    }


    @Override
    public View getInsideView() {
        return eraseView;
    }

    public void setArtwork(Bitmap source) {
        // Both views are detached first because fitArtwork re-adds them, and addView throws for a
        // child that already has a parent.
        getDraggingLayout().removeView(eraseView);
        removeView(getDraggingLayout());
        artwork = source;
        final Object tag = eraseView.getTag();
        final EditDeskLayout.EraseListener eraseListener = eraseView.getEraseListener();
        // A fresh view takes over, and only the erase listener and the tag colour are carried
        // across.
        eraseView = new EraseImageView(getContext());
        eraseView.setEraseListener(eraseListener);
        fitArtwork(false);
        if (tag != null) {
            // setColor reapplies the tint to the new view, or re-renders the shadow when it is
            // enabled.
            setColor((Integer) tag);
        }
    }

    @Override
    public void setShadowEnabled(boolean shadowEnabled) {
        // Each shadow setter reruns refreshEffect so the change shows at once.
        super.setShadowEnabled(shadowEnabled);
        refreshEffect();
    }

    @Override
    public void setShadowRadius(float shadowRadius) {
        super.setShadowRadius(shadowRadius);
        refreshEffect();
    }

    @Override
    public void setShadowDistanceProgress(float shadowDistanceProgress) {
        super.setShadowDistanceProgress(shadowDistanceProgress);
        refreshEffect();
    }

    private int getShadowDistance() {
        // Truncates toward zero, so a progress of 12.7 gives a distance of 12.
        return (int) getShadowDistanceProgress();
    }

    @Override
    public void setShadowOpacity(int shadowOpacity) {
        super.setShadowOpacity(shadowOpacity);
        refreshEffect();
    }

    @Override
    public void setShadowColor(int shadowColor) {
        super.setShadowColor(shadowColor);
        refreshEffect();
    }

    public void fitArtwork(boolean force) {
        eraseView.setSourceBitmap(artwork);
        // Compares aspect ratios: an artwork wider than the area fits the width, otherwise the
        // height. For a 1000×800 area and a 2000×1000 artwork, 1.25 < 2, so the width fits, giving
        // 1000×500 and then 700×350 after the 70% factor.
        float ratio = ((float) artwork.getWidth()) / ((float) artwork.getHeight());
        boolean widthFit = ((float) viewWidth) / ((float) viewHeight) < ratio;
        int scaledWidth;
        int scaledHeight;
        if (widthFit) {
            scaledWidth = viewWidth;
            // Integer division truncates the derived side before the 70% factor.
            scaledHeight = (artwork.getHeight() * viewWidth) / artwork.getWidth();
        } else {
            scaledHeight = viewHeight;
            scaledWidth = (artwork.getWidth() * viewHeight) / artwork.getHeight();
        }
        // size is created once and reused by later fits and resizes.
        if (size == null) size = new Point();
        size.x = (int) Math.round(scaledWidth * 0.7);
        size.y = (int) Math.round(scaledHeight * 0.7);
        eraseView.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
        int padding = getResources().getDimensionPixelSize(R.dimen.rectangle_bg_padding);
        eraseView.setPadding(padding, padding, padding, padding);
        // The inside border is only turned on here, while editing or highlighted.
        if (isEditing() || isHighlighted())
            setInsideBorderVisible(true);
        // Neither eraseView nor the dragging layout may have a parent yet; setArtwork detaches
        // them before calling.
        getDraggingLayout().addView(eraseView);
        addView(getDraggingLayout());
    }

    private void refreshEffect() {
        final Bitmap erased = eraseView.getErasedBitmap();
        if (!isShadowEnabled()) {
            if (shadowTask != null) shadowTask.cancel(true);
            Bitmap newer = erased;
            // This does not loop: setColor calls back into refreshEffect only while the shadow is
            // enabled, and this branch runs only when it is off.
            if (eraseView.getTag() != null) {
                setColor((Integer) eraseView.getTag());
            }

            eraseView.setImageBitmap(newer);
        } else {
            // The tint filter is removed before rendering, and only the newest shadow task is
            // kept.
            eraseView.clearColorFilter();
            if (shadowTask != null) {
                shadowTask.cancel(true);
                shadowTask = null;
            }
            Bitmap toApply = useGradient ? applyGradient() : erased;
            shadowTask = new ShadowRenderTask(eraseView, null);
            // The task receives the bitmap, the whole-number distance, the shadow radius and the
            // shadow colour.
            shadowTask.execute(toApply, getShadowDistance(), getShadowRadius(), getShadowColor());
        }
    }

    @Override
    public void setColor(int color) {
        // The tag holds the colour so later re-renders and getColor can read it back.
        eraseView.setTag(color);
        // Solid colour replaces gradient mode.
        useGradient = false;
        colored = true;
        // With a shadow, the re-render goes through refreshEffect; otherwise a colour filter tints
        // the view directly.
        if (isShadowEnabled())
            refreshEffect();
        else {
            eraseView.setColorFilter(color);
        }
    }

    public void clearColor() {
        eraseView.setTag(null);
        eraseView.clearColorFilter();
        colored = false;
    }

    @Override
    void refreshContent() {
        // Nothing happens until gradientView is set. Switching to the gradient drops the solid
        // colour tag and filter.
        if (gradientView != null) {
            useGradient = true;
            eraseView.clearColorFilter();
            eraseView.setTag(null);
            if (isShadowEnabled())
                refreshEffect();
            else {
                final Bitmap bitmap = applyGradient();
                eraseView.setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap applyGradient() {
        // Paints into the erased bitmap itself, which must be mutable for the Canvas, and returns
        // that same object.
        final Bitmap newer = eraseView.getErasedBitmap();
        final Shader shader = DisplayUtils.createGradientShader(newer.getWidth(), newer.getHeight(), gradientView.getFirstColor(), gradientView.getSecondColor(), gradientView.getDegree());
        final Canvas canvas = new Canvas(newer);
        canvas.drawBitmap(newer, 0, 0, null);
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shader);
        // SRC_ATOP keeps the bitmap's alpha, so the gradient covers only pixels still visible and
        // erased areas stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        return newer;
    }

    @Override
    public int getColor() {
        // -1 means no colour is stored in the tag.
        return eraseView != null && eraseView.getTag() != null ? (Integer) eraseView.getTag() : -1;
    }

    public boolean hasColor() {
        return colored;
    }

    @Override
    public ImageLayer getItemData() {
        final ImageLayer data = new ImageLayer();
        // The layer stores the colour, or -1 when uncoloured.
        data.kind = 1;
        data.color = colored ? getColor() : -1;
        data.url = url;
        return data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setErasing(boolean erasing) {
        // Erase settings are held by the current eraseView, not by this class.
        eraseView.setErasing(erasing);
    }

    public boolean isErasing() {
        return eraseView.isErasing();
    }

    public void setEraseStrokeWidth(float eraseStrokeWidth) {
        eraseView.setEraseStrokeWidth(eraseStrokeWidth);
    }

    public void toggleErase() {
        // Undoes the latest stroke, passing whether the shadow is off. It then re-renders the
        // shadow if enabled, and reapplies the gradient or tag colour when a colour is set.
        eraseView.undoLastStroke(!isShadowEnabled());
        if (isShadowEnabled()) {
            refreshEffect();
        }
        if (hasColor()) {
            if (useGradient) {
                applyGradient();
            } else if (eraseView.getTag() != null) {
                setColor((Integer) eraseView.getTag());
            }
        }
    }

    @Override
    public void setEraseListener(final EditDeskLayout.EraseListener listener) {
        // The wrapper is installed on the current eraseView, and setArtwork copies it through
        // getEraseListener, so it survives artwork changes.
        eraseView.setEraseListener(new EditDeskLayout.EraseListener() {
            @Override
            public void onEraseEvent(MotionEvent event) {
                // The outer listener gets every event first, while re-rendering waits until the
                // stroke ends on UP or CANCEL.
                listener.onEraseEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isShadowEnabled()) {
                            refreshEffect();
                        } else {
                            // Without a shadow, the erased bitmap is shown, then the gradient or
                            // tag colour is reapplied on top.
                            eraseView.setImageBitmap(eraseView.getErasedBitmap());
                            if (hasColor()) {
                                if (useGradient)
                                    applyGradient();
                                else if (eraseView.getTag() != null) {
                                    final int color = (Integer) eraseView.getTag();
                                    setColor(color);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

}
