/*
 * Robolectric tests that drive EditActivity through adding a photo layer and using its panel.
 * addPhoto opens the editor on a 600x400 photo, waits for the filter view to load it, and checks
 * the "add photo" pick request. It then feeds back a cancelled result and a picked 300x200 photo,
 * and returns the PhotoItemView that the picked photo adds to the desk. panel() waits for the
 * "photo_fragment" view, and the tests click its buttons, then check seek-bar values, overlay and
 * preview flags, and sampled pixels. addPhoto fills the activity, desk and filterView fields, so
 * each test must call it before panel() or any lookup. swipe is public and static so that other
 * tests can reuse it.
 */
package co.dorvara.piclabstudio.editdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.filter.PicLabView;
import co.dorvara.piclabstudio.ui.EditActivity;

/** Photo layers and the photo panel. */
public class PhotoLayerTest extends RobolectricCase {
    /**
     * Set by addPhoto and shared by panel() and the tests, so a test reading it before calling
     * addPhoto would find it null.
     */
    private EditActivity activity;
    private EditDeskLayout desk;
    private PicLabView filterView;

    /** "Add photo" asks for a pick (request 1); a cancelled pick adds nothing, a picked photo becomes a layer; opacity. */
    @Test
    public void pickedPhotoBecomesPhotoLayer() throws Exception {
        // The picked q.png is checked to be red at its left edge and blue at its right edge.
        PhotoItemView layer = addPhoto();
        Bitmap shown = ((BitmapDrawable) ((PerspectiveImageView) layer.getInsideView()).getDrawable()).getBitmap();
        // Reads 2 px in from the left and 3 px in from the right at mid-height, so each read falls
        // inside its colour band.
        assertEquals(Color.RED, shown.getPixel(2, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 3, shown.getHeight() / 2));

        View panel = panel();
        ((SeekBar) panel.findViewById(R.id.opacity_seek_bar)).setProgress(100);
        // The bar's progress of 100 is read back unchanged as the layer's opacity, so the test
        // expects no scaling between the two.
        assertEquals(100, ((EraseImageView) layer.getInsideView()).getImageOpacity());
    }

    /** The photo panel tools: eraser size, magnifier focus and undo; shadow through ShadowRenderTask; 3D knobs. */
    @Test
    public void photoPanelTools() throws Exception {
        final PhotoItemView layer = addPhoto();
        View panel = panel();
        final PerspectiveImageView image = (PerspectiveImageView) layer.getInsideView();

        // The eraser tool is opened first, so the eraser size bar and focus button act on the
        // layer.
        panel.findViewById(R.id.btn_eraser).performClick();
        ((SeekBar) panel.findViewById(R.id.eraser_seek_bar)).setProgress(60);
        // A progress of 60 becomes a stroke width of exactly 60.
        assertEquals(60, layer.getEraseStrokeWidth(), 0);
        panel.findViewById(R.id.btn_erase_focus).performClick();
        assertTrue(desk.isOverlayShown());
        // The stroke runs from 10% to 90% of the width at mid-height, so it passes through the
        // centre pixel and erases it to alpha 0.
        swipe(image, image.getWidth() * 0.1f, image.getHeight() / 2f, image.getWidth() * 0.9f, image.getHeight() / 2f);
        assertEquals(0, Color.alpha(centre(image.getErasedBitmap())));
        // Undo restores the centre to fully opaque (255).
        panel.findViewById(R.id.btn_erase_undo).performClick();
        assertEquals(255, Color.alpha(centre(image.getErasedBitmap())));
        // A second stroke leaves the centre erased again before the shadow is drawn.
        swipe(image, image.getWidth() * 0.1f, image.getHeight() / 2f, image.getWidth() * 0.9f, image.getHeight() / 2f);

        panel.findViewById(R.id.btn_shadow).performClick();
        // The shadow is rendered asynchronously, so the test polls until the centre pixel is
        // mostly opaque and dark, with red and blue both under 60.
        waitUntil(() -> {
            int pixel = centre(((BitmapDrawable) image.getDrawable()).getBitmap());
            return Color.alpha(pixel) > 100 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
        });
        // Closes the shadow tool, and the idle lets its panel settle before the 3D button is
        // clicked.
        activity.findViewById(R.id.back_shadow_layout).performClick();
        idle(1000);

        panel.findViewById(R.id.btn_three_d).performClick();
        assertTrue(layer.isEditingEnabled());
        // The top-left knob is taken as the fourth child from the end, so the test depends on the
        // layer adding its corner knobs last and in this order.
        View topLeftKnob = layer.getChildAt(layer.getChildCount() - 4);
        assertEquals(View.VISIBLE, topLeftKnob.getVisibility());
        assertEquals(Color.RED, draw(image).getPixel(20, 20));
        // Dragging the knob 400 right and 200 down moves the top-left corner past (20, 20). That
        // point, red before the drag, becomes transparent once the view is drawn.
        swipe(topLeftKnob, 0, 0, 400, 200);
        idle(100);
        assertEquals(0, Color.alpha(draw(image).getPixel(20, 20)));
    }

    /** Blend: a blend mode previews the layer blended into the photo; cancel restores it, apply keeps the blend and drops the layer. */
    @Test
    public void photoBlendPreviewCancelAndApply() throws Exception {
        final PhotoItemView layer = addPhoto();
        panel().findViewById(R.id.btn_blend).performClick();
        idle(1000);
        ListView modes = (ListView) activity.findViewById(R.id.lv_blend_type);
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        // The first blend pick shows a warning, and its positive button goes on to the preview.
        // The second pick, further down, reaches the preview with no dialog.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(filterView.isPreviewing());
        // While previewing, the layer is hidden, and cancel shows it again.
        assertEquals(View.GONE, layer.getVisibility());
        activity.findViewById(R.id.cancel_button_blend).performClick();
        assertFalse(filterView.isPreviewing());
        assertEquals(View.VISIBLE, layer.getVisibility());
        idle(1000);
        assertEquals(1f, activity.findViewById(R.id.top_bar).getAlpha(), 0);

        panel().findViewById(R.id.btn_blend).performClick();
        idle(1000);
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        assertTrue(filterView.isPreviewing());
        activity.findViewById(R.id.apply_button_blend).performClick();
        idle(1000);
        assertFalse(filterView.isPreviewing());
        // Apply removes the layer from the desk, so dynamic index 0 is empty.
        assertNull(desk.getDynamicViewAt(0));
        assertEquals(1f, activity.findViewById(R.id.top_bar).getAlpha(), 0);
    }

    /** Opens the editor, adds a photo layer through "add photo" and waits for the photo panel. */
    private PhotoItemView addPhoto() throws Exception {
        // The editor is opened on a 600x400 photo passed as the intent's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(photo("p.png", 600, 400));
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        filterView = (PicLabView) activity.findViewById(R.id.piclab_filter_view);
        desk = (EditDeskLayout) activity.findViewById(R.id.edit_desk_layout);
        // Add photo is only clicked once the filter view reports a non-zero input width.
        waitUntil(() -> filterView.getInputWidth() > 0);

        activity.findViewById(R.id.btn_bottom_add_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick must use request code 1, ACTION_PICK and the external images URI.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The same pick intent is answered twice: a cancel that must leave the desk empty, then an
        // OK carrying the photo.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle(500);
        assertNull(desk.getDynamicViewAt(0));

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo("q.png", 300, 200)));
        // The layer is added asynchronously, so the test polls for it.
        waitUntil(() -> desk.getDynamicViewAt(0) instanceof PhotoItemView);
        return (PhotoItemView) desk.getDynamicViewAt(0);
    }

    private View panel() throws Exception {
        // The fragment and its inflated view are both awaited, and the extra 500 ms lets the panel
        // finish showing.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("photo_fragment") != null
                && activity.getFragmentManager().findFragmentByTag("photo_fragment").getView() != null);
        idle(500);
        return activity.getFragmentManager().findFragmentByTag("photo_fragment").getView();
    }

    private static int centre(Bitmap bitmap) {
        // Uses integer halves: a 300x200 bitmap gives pixel (150, 100).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap draw(View view) {
        // Renders the view as it draws, including any transform, into a new ARGB bitmap of the
        // view's size. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger drawn across the view from one point to another (also used by ArtworkTest). */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // One timestamp serves as the down time for all four events, and each event comes 50 ms
        // after the one before.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // f runs 0, 0.5, 1, 1: DOWN at the start, one MOVE at the midpoint, then MOVE and UP
            // at the end. For x from 10 to 90 this gives 10, 50, 90, 90.
            float f = Math.min(i, 2) / 2f;
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0);
            view.dispatchTouchEvent(event);
            // Each event goes back to the pool after dispatch.
            event.recycle();
        }
    }
}
