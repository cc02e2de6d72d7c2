package co.dorvara.piclabstudio.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import co.dorvara.piclabstudio.model.ImageLayer;

import java.util.Collections;
import java.util.List;

/**
 * List whose rows can be reordered by dragging. A long press picks a row up: a picture of it
 * follows the finger while the row itself is left blank. Each time the picture's centre crosses
 * into a neighbouring row, the two rows trade places in the list given to setDynamicViewItemList
 * (the adapter's own list) and the move is reported through ItemMoveCallback.
 */
public class DynamicListView extends ListView {
    private List<ImageLayer> items;
    private ItemMoveCallback callback;

    private Bitmap hoverBitmap;
    private final Rect hoverBounds = new Rect();
    private int hoverStartTop;
    private int downY;
    private int mobilePosition = INVALID_POSITION;

    public interface ItemMoveCallback {
        void onItemMoved(int oldPosition, int newPosition);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setDynamicViewItemList(List<ImageLayer> items) {
        this.items = items;
    }

    public void setCallback(ItemMoveCallback callback) {
        this.callback = callback;
    }

    private void startDrag(View row, int position) {
        hoverBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(hoverBitmap));
        hoverBounds.set(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        hoverStartTop = row.getTop();
        mobilePosition = position;
        row.setVisibility(INVISIBLE);
        // Keeps the drawer from taking the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (hoverBitmap != null) {
                    hoverBounds.offsetTo(hoverBounds.left, hoverStartTop + (int) event.getY() - downY);
                    swapWithNeighbour();
                    scrollAtEdges();
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hoverBitmap != null) {
                    endDrag();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the picked-up row with the row above or below once the hovering picture's centre has
     * crossed into it.
     */
    private void swapWithNeighbour() {
        int centerY = hoverBounds.centerY();
        View above = getChildAt(mobilePosition - 1 - getFirstVisiblePosition());
        View below = getChildAt(mobilePosition + 1 - getFirstVisiblePosition());
        int target;
        if (below != null && mobilePosition + 1 < items.size() && centerY > below.getTop()) {
            target = mobilePosition + 1;
        } else if (above != null && mobilePosition > 0 && centerY < above.getBottom()) {
            target = mobilePosition - 1;
        } else {
            return;
        }
        int oldPosition = mobilePosition;
        Collections.swap(items, oldPosition, target);
        mobilePosition = target;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        if (callback != null) {
            callback.onItemMoved(oldPosition, target);
        }
    }

    /**
     * Scrolls the list while the picture is dragged past its top or bottom edge.
     */
    private void scrollAtEdges() {
        int step = hoverBounds.height() / 2;
        if (hoverBounds.top < 0 && canScrollVertically(-1)) {
            smoothScrollBy(-step, 0);
        } else if (hoverBounds.bottom > getHeight() && canScrollVertically(1)) {
            smoothScrollBy(step, 0);
        }
    }

    private void endDrag() {
        hoverBitmap = null;
        mobilePosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    /**
     * Rows are laid out again after each swap; the one now holding the picked-up item stays blank.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (hoverBitmap != null) {
            for (int i = 0; i < getChildCount(); i++) {
                boolean mobile = getFirstVisiblePosition() + i == mobilePosition;
                getChildAt(i).setVisibility(mobile ? INVISIBLE : VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverBitmap != null) {
            canvas.drawBitmap(hoverBitmap, hoverBounds.left, hoverBounds.top, null);
        }
    }
}
