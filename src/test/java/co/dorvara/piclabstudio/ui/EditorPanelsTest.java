/*
 * Opens EditActivity on a generated photo and drives its filter, adjust, orientation and crop
 * panels with synthetic taps and drags. It then checks the photo view's size, its pixels and its
 * filter chain. Each test calls open first, which sets the editor and photo fields that the
 * helpers read; panel then taps a bottom button and waits for the tagged fragment to be laid out
 * before its views are touched. The filter chain and each filter's parameters are private, so
 * filters and value read them by reflection, and renaming a field breaks these tests. touch, drag
 * and pick build MotionEvent sequences so that the views' own touch handling runs.
 */
package co.dorvara.piclabstudio.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.filter.FilterGroup;
import co.dorvara.piclabstudio.filter.PicLabView;
import co.dorvara.piclabstudio.fragments.PanelFragment;

/** The editor and its photo panels, driven by taps on the editor's own views. */
public class EditorPanelsTest extends RobolectricCase {

    /**
     * Set by each open call and read by the helpers; a second open in one test replaces both
     * fields.
     */
    private EditActivity editor;
    private PicLabView photo;

    /** The photo is bounded to 1440 px and the desk is painted from its palette. */
    @Test
    public void opensPhotoBoundedAndPaintsDeskFromPalette() throws Exception {
        // Left half dark red (dark vibrant), right half greyish blue (muted).
        Bitmap image = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF7A8A9A);
        Canvas canvas = new Canvas(image);
        // Clipping to the left 300 columns before drawColor keeps the dark red out of the right
        // half, which keeps the colour erased in above.
        canvas.clipRect(0, 0, 300, 400);
        canvas.drawColor(0xFF8B1010);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "palette.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(Uri.fromFile(file));
        // The 600x400 image comes in as 1440x960: the longer side becomes 1440 and the 3:2 ratio
        // is kept.
        assertEquals(1440, photo.getInputWidth());
        assertEquals(960, photo.getInputHeight());
        final View desk = editor.findViewById(R.id.edit_desk_layout);
        waitUntil(() -> desk.getBackground() != null);
        // The expected colours come from a palette of the photo as the view captures it, at its
        // loaded size.
        Palette palette = Palette.from(photo.capture()).generate();
        // With a height of 101, row 50 is the exact vertical middle of the painted background.
        Bitmap painted = Bitmap.createBitmap(2, 101, Bitmap.Config.ARGB_8888);
        desk.getBackground().setBounds(0, 0, 2, 101);
        desk.getBackground().draw(new Canvas(painted));
        assertNear(palette.getDarkVibrantColor(0), painted.getPixel(0, 0)); // top
        assertNear(palette.getMutedColor(0), painted.getPixel(0, 50)); // middle
    }

    /** A filter picked gets the slider's intensity in the FilterGroup; cancel restores. */
    @Test
    public void filtersPanelPicksFilterIntensityCancelAndApply() throws Exception {
        open(600, 400);
        View panel = panel(R.id.btn_bottom_filters, "filter_fragment");
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.filters_recycler_view);
        SeekBar bar = (SeekBar) panel.findViewById(R.id.filter_seek_bar);
        pick(list, 1); // Vibrant has no intensity
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(GPUImageContrastFilter.class, filters().get(0).getClass());
        // Pixellate's pixelSize runs from 5 at progress 0 to 50 at progress 100; at the default of
        // 33 it is 5 + 45 * 0.33 = 19.85.
        pick(list, 12); // Pixellate: slider at its default 33
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(33, bar.getProgress());
        // Dragging from half the width to 0.9 of it should move the thumb past 60.
        drag(bar, 0.5f, 0.9f);
        assertTrue(bar.getProgress() > 60);
        assertEquals(5 + 45 * bar.getProgress() / 100f, value(filters().get(0), "pixelSize"), 0.001f);
        pick(list, 12); // picked again: slider and preview both back at the default
        assertEquals(33, bar.getProgress());
        assertEquals(5 + 45 * 33 / 100f, value(filters().get(0), "pixelSize"), 0.001f);

        panel.findViewById(R.id.cancel_button).performClick();
        idle(500);
        // Cancel with nothing applied earlier leaves the chain empty and hides the panel; the
        // fragment is still found by its tag.
        assertTrue(filters().isEmpty());
        assertTrue(((PanelFragment) fragment("filter_fragment")).isPanelHidden());

        // The panel is reopened through its button, and list and bar from the first opening still
        // work, so it is the same fragment's views.
        editor.findViewById(R.id.btn_bottom_filters).performClick();
        idle(600);
        pick(list, 14); // Emboss
        drag(bar, 0.5f, 0.2f);
        panel.findViewById(R.id.apply_button).performClick();
        idle(500);
        // Emboss maps progress p to intensity 4 * p / 100; for example, 20 gives 0.8.
        assertEquals(4 * bar.getProgress() / 100f, value(filters().get(0), "intensity"), 0.001f);

        // Cancel after picking another filter brings the applied one back at its intensity.
        int applied = bar.getProgress();
        editor.findViewById(R.id.btn_bottom_filters).performClick();
        idle(600);
        pick(list, 12);
        panel.findViewById(R.id.cancel_button).performClick();
        idle(500);
        // Both the applied filter's intensity and the slider's progress return to what they were
        // at apply.
        assertEquals(4 * applied / 100f, value(filters().get(0), "intensity"), 0.001f);
        assertEquals(applied, bar.getProgress());
    }

    /** Each adjustment's slider reaches its slot of the FilterGroup. */
    @Test
    public void adjustPanelSlidersReachFilterGroup() throws Exception {
        open(600, 400);
        View panel = panel(R.id.btn_bottom_adjust, "adjust_fragment");
        SeekBar bar = (SeekBar) panel.findViewById(R.id.adjust_seek_bar);
        // The five arrays run in parallel: option k, its filter's field, that field's [low, high]
        // range, and its expected index in the chain.
        int[] options = {R.id.adjust_saturation, R.id.adjust_blur, R.id.adjust_brightness,
                R.id.adjust_exposure, R.id.adjust_contrast};
        String[] fields = {"saturation", "blurSize", "brightness", "exposure", "contrast"};
        float[][] ranges = {{0, 2}, {-1, 3}, {-0.4f, 0.4f}, {-3, 3}, {0.4f, 2}};
        int[] slots = {0, 0, 0, 2, 1}; // where each lands among those applied so far
        for (int k = 0; k < options.length; k++) {
            panel.findViewById(options[k]).performClick();
            assertEquals(1, ((TextView) panel.findViewById(options[k])).getLineCount()); // the label shows whole
            // The tap point moves left by 0.15 of the width per option, from 0.9 down to 0.3, so
            // each slider ends at a different value.
            float x = (0.9f - 0.15f * k) * bar.getWidth();
            touch(bar, x, 10, x, 10); // a tap on the slider
            idle(100);
            // Progress p maps linearly onto the range; brightness at p = 50, for example, gives
            // -0.4 + 0.8 * 0.5 = 0.
            float expected = ranges[k][0] + (ranges[k][1] - ranges[k][0]) * bar.getProgress() / 100f;
            assertEquals(fields[k], expected, value(filters().get(slots[k]), fields[k]), 0.001f);
        }
        // Each of the five adjustments adds its own filter, and none replaces another.
        assertEquals(5, filters().size());
    }

    /** Rotate left/right, flip horizontally/vertically, apply, and cancel restoring. */
    @Test
    public void orientationPanelTurnsAndFlips() throws Exception {
        open(600, 400); // 1440x960, left half red
        View panel = panel(R.id.btn_bottom_orientation, "orientation_fragment");
        int width = photo.getWidth();
        int height = photo.getHeight();
        // A right turn of 1440x960 gives 960x1440 input and swaps the view's width and height; the
        // red left half becomes the top, so pixel (480, 10) is red.
        panel.findViewById(R.id.right).performClick();
        idle(200);
        assertEquals(960, photo.getInputWidth());
        assertEquals(height, photo.getWidth());
        assertEquals(width, photo.getHeight());
        assertEquals(Color.RED, photo.capture().getPixel(480, 10));
        // A vertical flip brings the blue bottom half to the top.
        panel.findViewById(R.id.vertical).performClick();
        assertEquals(Color.BLUE, photo.capture().getPixel(480, 10));
        // The left turn moves the top, now blue, to the left and restores 1440x960; the horizontal
        // flip then brings red back to the left.
        panel.findViewById(R.id.left).performClick();
        idle(200);
        assertEquals(1440, photo.getInputWidth());
        assertEquals(width, photo.getWidth());
        assertEquals(Color.BLUE, photo.capture().getPixel(10, 480));
        panel.findViewById(R.id.horizontal).performClick();
        assertEquals(Color.RED, photo.capture().getPixel(10, 480));
        panel.findViewById(R.id.apply_button).performClick();
        idle(500);
        // Apply removes the fragment, so each session below opens a fresh panel through panel().
        assertNull(fragment("orientation_fragment"));

        // Cancel undoes the panel's steps, last first (a flip is undone at the turn it was made
        // at), an even number of turns as well as an odd one.
        int[][] sessions = {{R.id.right, R.id.right, R.id.horizontal, R.id.right},
                {R.id.right, R.id.left, R.id.right, R.id.right}};
        // The first session makes three right turns (odd) with a flip after the second; the second
        // makes a right, a left and two rights (net even). Both must end at 1440x960 with red on
        // the left.
        for (int[] steps : sessions) {
            panel = panel(R.id.btn_bottom_orientation, "orientation_fragment");
            for (int id : steps) {
                panel.findViewById(id).performClick();
                idle(200);
            }
            panel.findViewById(R.id.cancel_button).performClick();
            idle(500);
            assertEquals(1440, photo.getInputWidth());
            assertEquals(width, photo.getWidth());
            assertEquals(Color.RED, photo.capture().getPixel(10, 480));
            assertNull(fragment("orientation_fragment"));
        }
    }

    /** Each crop ratio applied in turn; a side of 320 px or less only warns. */
    @Test
    public void cropPanelRatiosAndSmallPhotoWarning() throws Exception {
        open(600, 400); // 1440x960
        // Each crop works on the previous result. 4x6 on 1440x960 keeps the height and gives 960 *
        // 4 / 6 = 640 wide. 6x4 keeps that width and gives 640 * 4 / 6 ≈ 427 high. 16x9 gives 640
        // * 9 / 16 = 360. Square takes the shorter side, 360, and free keeps 360x360. The delta of
        // 1 allows for rounding.
        int[] ratios = {R.id.crop_4x6, R.id.crop_6x4, R.id.crop_16x9, R.id.square, R.id.free};
        int[][] sizes = {{640, 960}, {640, 427}, {640, 360}, {360, 360}, {360, 360}};
        for (int k = 0; k < ratios.length; k++) {
            View panel = panel(R.id.btn_bottom_crop, "crop_fragment");
            panel.findViewById(ratios[k]).performClick();
            panel.findViewById(R.id.apply_button).performClick();
            idle(500);
            assertEquals(1f, editor.findViewById(R.id.top_bar).getAlpha(), 0);
            assertEquals(sizes[k][0], photo.getInputWidth(), 1);
            assertEquals(sizes[k][1], photo.getInputHeight(), 1);
        }

        // The photo's short side, 200, is at most 320, so the crop button shows the warning dialog
        // and adds no crop fragment.
        open(1440, 200);
        editor.findViewById(R.id.btn_bottom_crop).performClick();
        idle(500);
        assertEquals(editor.getString(R.string.crop_warning_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(fragment("crop_fragment"));
    }

    /**
     * The file is named by width, so photos of different widths get different files.
     */
    private void open(int width, int height) throws Exception {
        open(photo("p" + width + ".png", width, height));
    }

    private void open(Uri image) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(image);
        editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        photo = (PicLabView) editor.findViewById(R.id.piclab_filter_view);
        // Returns only once the view reports a positive input width, that is, once the photo has
        // loaded.
        waitUntil(() -> photo.getInputWidth() > 0);
    }

    private View panel(int button, final String tag) throws Exception {
        editor.findViewById(button).performClick();
        // A fragment found by tag may not have a view yet, or its view may have zero width; tap
        // points computed from a zero width would land on its edge, so all three conditions are
        // checked.
        waitUntil(() -> fragment(tag) != null && fragment(tag).getView() != null
                && fragment(tag).getView().getWidth() > 0);
        idle(300);
        return fragment(tag).getView();
    }

    /**
     * Shifts of 0, 8, 16 and 24 pick blue, green, red and alpha, and each channel may differ by up
     * to 2.
     */
    private static void assertNear(int expected, int actual) {
        assertNotEquals(0, expected); // the palette has the colour
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 2);
        }
    }

    /**
     * Returns null when no fragment has the tag; the orientation and crop tests assert this after
     * apply, cancel or the warning.
     */
    private Fragment fragment(String tag) {
        return editor.getFragmentManager().findFragmentByTag(tag);
    }

    private List<GPUImageFilter> filters() throws Exception {
        // getDeclaredField finds only fields declared on PicLabView itself, not inherited ones.
        Field group = PicLabView.class.getDeclaredField("filterGroup");
        group.setAccessible(true);
        return ((FilterGroup) group.get(photo)).getFilters();
    }

    private static float value(Object filter, String name) throws Exception {
        // The field is looked up on the filter's runtime class, so it must be declared there and
        // not in a superclass.
        Field field = filter.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(filter);
    }

    /** Taps the list's item at the position. */
    private static void pick(RecyclerView list, int position) {
        // Scrolling first binds the item's view holder; findViewHolderForAdapterPosition returns
        // null for a position that is not laid out.
        list.scrollToPosition(position);
        idle(100);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = (item.getLeft() + item.getRight()) / 2f;
        // A down and an up at the same point, 5 px below the item's top edge, make a tap.
        touch(list, x, item.getTop() + 5, x, item.getTop() + 5);
        idle(100);
    }

    /** Drags across the slider between two fractions of its width. */
    private static void drag(SeekBar bar, float from, float to) {
        float y = bar.getHeight() / 2f;
        float w = bar.getWidth();
        // The points are the start, the midpoint of start and end, the end, and the end again; the
        // repeated end gives a MOVE to the end before the UP there.
        touch(bar, from * w, y, (from + to) / 2 * w, y, to * w, y, to * w, y);
        idle(100);
    }

    /** DOWN at the first point, MOVE through the middle ones, UP at the last. */
    private static void touch(View view, float... xy) {
        long start = SystemClock.uptimeMillis();
        for (int k = 0; k < xy.length; k += 2) {
            // Values come in x, y pairs, so the array needs an even length; a two-point call sends
            // only DOWN and UP, which is a tap.
            int action = k == 0 ? MotionEvent.ACTION_DOWN
                    : k == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time, and each pair comes 20 ms after the previous one
            // because k advances by 2.
            MotionEvent event = MotionEvent.obtain(start, start + k * 10, action, xy[k], xy[k + 1], 0);
            view.dispatchTouchEvent(event);
            // recycle returns the event to MotionEvent's pool once it has been dispatched.
            event.recycle();
        }
    }
}
