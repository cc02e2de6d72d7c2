package co.dorvara.piclabstudio.editdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.filter.PicLabView;
import co.dorvara.piclabstudio.ui.EditActivity;
import co.dorvara.piclabstudio.ui.TextLayerTest;

public class DeskTest extends RobolectricCase {

    private long downTime;

    /** Desk gestures on a text layer and on the desk itself. */
    @Test
    public void deskGestures() throws Exception {
        EditActivity a = TextLayerTest.open();
        EditDeskLayout desk = a.findViewById(R.id.edit_desk_layout);
        PicLabView filterView = a.findViewById(R.id.piclab_filter_view);
        // A photo layer under the text, its panel closed.
        a.findViewById(R.id.btn_bottom_add_photo).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo("under.png", 300, 200)));
        waitUntil(() -> desk.getDynamicViewAt(0) instanceof PhotoItemView);
        PhotoItemView under = (PhotoItemView) desk.getDynamicViewAt(0);
        idle(1000);
        a.onBackPressed();
        idle(1000);
        TextItemView text = TextLayerTest.addText(a);
        View frame = (View) text.getInsideView().getParent();
        a.findViewById(R.id.close_keyboard_button).performClick();
        idle(500);
        float w = desk.getWidth();
        float h = desk.getHeight();

        // A tap on empty desk ends editing; a long press on the text edits it again.
        tap(desk, w * 0.1f, h * 0.1f);
        assertNull(desk.getCapturedDynamicView());
        longPress(desk, frame);
        assertSame(text, desk.getCapturedDynamicView());
        float[] c = at(frame, desk);

        float x = text.getTranslationX();
        touch(desk, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(desk, MotionEvent.ACTION_MOVE, c[0] + 30, c[1]);
        touch(desk, MotionEvent.ACTION_UP, c[0] + 30, c[1]);
        assertEquals(x + 30, text.getTranslationX(), 0.5f);

        // Dragging the size button away from the text grows it by the ratio of the distances.
        c = at(frame, desk);
        float[] s = at(text.sizeButton, desk);
        float size = text.getTextSize();
        touch(desk, MotionEvent.ACTION_DOWN, s[0], s[1]);
        touch(desk, MotionEvent.ACTION_MOVE, s[0] + 20, s[1] + 20);
        touch(desk, MotionEvent.ACTION_UP, s[0] + 20, s[1] + 20);
        float ratio = (float) (Math.hypot(s[0] + 20 - c[0], s[1] + 20 - c[1]) / Math.hypot(s[0] - c[0], s[1] - c[1]));
        assertEquals(size * ratio, text.getTextSize(), 1f);

        // The rotate button turns the text by the angle swept around its centre.
        c = at(frame, desk);
        float[] r = at(button(text, RelativeLayout.ALIGN_LEFT), desk);
        touch(desk, MotionEvent.ACTION_DOWN, r[0], r[1]);
        touch(desk, MotionEvent.ACTION_MOVE, r[0], r[1] + 40);
        touch(desk, MotionEvent.ACTION_UP, r[0], r[1] + 40);
        double swept = Math.toDegrees(Math.atan2(c[1] - r[1] - 40, c[0] - r[0]) - Math.atan2(c[1] - r[1], c[0] - r[0]));
        assertEquals(swept, text.getRotateDegree(), 0.5);

        // Pinching out on empty desk zooms every layer; a drag then pans them with the photo.
        float scale = text.getScaleX();
        pinch(desk, w / 2, h / 2, 200, 300);
        assertTrue(text.getScaleX() > scale * 1.2f);
        x = text.getTranslationX();
        float photoX = filterView.getTranslationX();
        touch(desk, MotionEvent.ACTION_DOWN, w * 0.5f, h * 0.1f);
        for (int i = 1; i <= 4; i++) {
            touch(desk, MotionEvent.ACTION_MOVE, w * 0.5f - i * 5, h * 0.1f);
        }
        touch(desk, MotionEvent.ACTION_UP, w * 0.5f - 20, h * 0.1f);
        assertNotEquals(photoX, filterView.getTranslationX(), 0.5f);
        assertEquals(x + filterView.getTranslationX() - photoX, text.getTranslationX(), 0.5f);

        // A double tap highlights the text; its delete button removes it from desk and drawer.
        doubleTap(desk, frame);
        assertTrue(text.isHighlighted());
        assertFalse(text.isEditing());
        button(text, RelativeLayout.ALIGN_TOP).performClick();
        idle(500);
        assertNull(text.getParent());
        assertEquals(1, ((ListView) a.findViewById(R.id.navdrawer_items_list)).getAdapter().getCount());

        // The photo left answers a double tap again; its size button, pulled past the floor and
        // back out, grows it from the size it kept.
        doubleTap(desk, (View) under.getInsideView().getParent());
        assertTrue(under.isHighlighted());
        int width = under.getInsideView().getLayoutParams().width;
        pullSizeButton(under, 1, 2);
        assertEquals(2 * width, under.getInsideView().getLayoutParams().width);
    }

    /** A finger held a second on the centre of a view, through the desk (also used by ArtworkTest). */
    public static void longPress(View desk, View view) {
        float[] c = at(view, desk);
        long now = SystemClock.uptimeMillis();
        desk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        idle(1000);
        desk.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, c[0], c[1], 0));
    }

    /**
     * Presses the layer's size button, then moves it to each distance right of the layer's centre;
     * the touches reach the button through the layer, as a finger's do (also used by ArtworkTest).
     */
    public static void pullSizeButton(EditDeskItem layer, float... distances) {
        View frame = (View) layer.getInsideView().getParent();
        View button = layer.sizeButton;
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                button.getLeft() + button.getWidth() / 2f, button.getTop() + button.getHeight() / 2f, 0));
        for (float distance : distances) {
            layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                    frame.getLeft() + frame.getWidth() / 2f + distance, frame.getTop() + frame.getHeight() / 2f, 0));
        }
    }

    /**
     * EditDeskLayout rules: the fit scale (86% of the width, the height less two bottom bars, the
     * worked example of computeFitScale), pinch limits (half the fit scale; the longer side at most
     * 1440 px), stack indexes counted from the top, moves between stack indexes, and the stack
     * index a deleted layer reports.
     */
    @Test
    public void deskStackMovesAndFitScale() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditDeskLayout desk = new EditDeskLayout(host);
        int bar = Math.round(host.getResources().getDimension(R.dimen.bottom_bar_height));
        FrameLayout root = new FrameLayout(host);
        root.addView(desk, new FrameLayout.LayoutParams(1080, 1620 + 2 * bar));
        host.setContentView(root);
        Probe photo = new Probe(host);
        desk.addView(photo);
        desk.setListener(photo);

        desk.setReferenceSize(1000, 2000);
        idle(100);
        desk.setOverlayVisible(false); // hiding a magnifier never shown
        assertFalse(desk.isOverlayShown());
        assertEquals(1620 / 2000f, photo.scale, 1e-4f);
        desk.setReferenceSize(2000, 1000);
        desk.requestLayout();
        idle(100);
        assertEquals(929 / 2000f, photo.scale, 1e-4f);
        pinch(desk, 500, 500, 200, 1000);
        assertEquals(1440 / 2000f, photo.scale, 1e-4f);
        pinch(desk, 500, 500, 1000, 200);
        assertEquals(929 / 4000f, photo.scale, 1e-4f);

        TextItemView a = new TextItemView(host);
        TextItemView b = new TextItemView(host);
        TextItemView c = new TextItemView(host);
        desk.addDynamicView(a);
        desk.addDynamicView(b);
        desk.addDynamicView(c);
        assertEquals(0, desk.getStackIndex(c));
        assertEquals(2, desk.getStackIndex(a));
        assertSame(c, desk.getDynamicViewAt(0));
        assertNull(desk.getDynamicViewAt(3));

        desk.moveDynamicView(0, 1);
        assertStack(desk, b, c, a);
        desk.moveDynamicView(2, 0);
        assertStack(desk, a, b, c);
        desk.moveDynamicView(0, 2);
        assertStack(desk, b, c, a);
        desk.moveDynamicView(-1, 0);
        assertStack(desk, b, c, a);
        assertSame(photo, desk.getChildAt(0));

        c.remove();
        assertEquals(1, photo.deleted);
        assertNull(c.getParent());
    }

    private static void assertStack(EditDeskLayout desk, EditDeskItem... topFirst) {
        for (int i = 0; i < topFirst.length; i++) {
            assertSame(topFirst[i], desk.getDynamicViewAt(i));
        }
    }

    /** Two fingers on a diagonal about x, y, their distance on each axis going from one span to the other. */
    private void pinch(View desk, float x, float y, float from, float to) {
        int second = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(desk, MotionEvent.ACTION_DOWN, x - from / 2, y - from / 2);
        touch(desk, MotionEvent.ACTION_POINTER_DOWN | (1 << second), x - from / 2, y - from / 2, x + from / 2, y + from / 2);
        for (int i = 1; i <= 4; i++) {
            float span = from + (to - from) * i / 4;
            touch(desk, MotionEvent.ACTION_MOVE, x - span / 2, y - span / 2, x + span / 2, y + span / 2);
        }
        touch(desk, MotionEvent.ACTION_POINTER_UP | (1 << second), x - to / 2, y - to / 2, x + to / 2, y + to / 2);
        touch(desk, MotionEvent.ACTION_UP, x - to / 2, y - to / 2);
    }

    /** A plain desk child (as the photo view is) and desk listener: keeps the scale and the deleted index. */
    private static class Probe extends View implements GestureListener, EditDeskLayout.EditDeskListener {
        float scale;
        int deleted = -1;

        Probe(Activity host) {
            super(host);
        }

        public void onScale(float scale) {
            this.scale = scale;
        }

        public void onViewDeleted(EditDeskItem item, int index) {
            deleted = index;
        }

        public void onGestureStart() {}

        public void onDrag(float dX, float dY) {}

        public void onGestureEnd() {}

        public void onViewCaptured(EditDeskItem item, boolean edit) {}

        public void onViewHighlighted(EditDeskItem item, boolean highlit) {}

        public boolean handlesSingleTap() {
            return false;
        }
    }

    /** Two taps on the centre of a view, 100 ms apart. */
    private void doubleTap(View desk, View view) {
        float[] c = at(view, desk);
        tap(desk, c[0], c[1]);
        idle(100);
        tap(desk, c[0], c[1]);
        idle(500);
    }

    private void tap(View desk, float x, float y) {
        touch(desk, MotionEvent.ACTION_DOWN, x, y);
        touch(desk, MotionEvent.ACTION_UP, x, y);
    }

    /** Dispatches one touch event with a pointer at each x, y pair, then lets 20 ms pass. */
    private void touch(View desk, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
            points[i].pressure = 1;
            points[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        desk.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, n, ids, points, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
        idle(20);
    }

    /** The centre of a view in the desk's coordinates. */
    private static float[] at(View view, View desk) {
        float[] p = {view.getWidth() / 2f, view.getHeight() / 2f};
        for (View v = view; v != desk; v = (View) v.getParent()) {
            v.getMatrix().mapPoints(p);
            p[0] += v.getLeft();
            p[1] += v.getTop();
        }
        return p;
    }

    /** The item's button whose layout aligns it by the given rule (rotate: ALIGN_LEFT, delete: ALIGN_TOP). */
    private static View button(EditDeskItem item, int rule) {
        for (int i = 0; i < item.getChildCount(); i++) {
            View child = item.getChildAt(i);
            if (child instanceof Button && ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules()[rule] != 0) {
                return child;
            }
        }
        return null;
    }
}
