/*
 * Robolectric tests for the photo editor's text layers: typing and font styling, the keyboard
 * menu's tools, the layers drawer, and reading the fonts list. `open` starts the editor on a 600 x
 * 400 photo and waits for layout. `addText` adds a layer and waits until it is highlighted. The
 * `slide`, `click` and `yes` helpers act like a user and then let posted work run. The fonts-list
 * test uses FontsHost, whose resources serve the static `json` field as the raw font list, so
 * `fontTitles` must set that field before building the host.
 */
package co.dorvara.piclabstudio.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.parse.ParseQuery;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.editdesk.EditDeskItem;
import co.dorvara.piclabstudio.editdesk.EditDeskLayout;
import co.dorvara.piclabstudio.editdesk.ErasableArtworkView;
import co.dorvara.piclabstudio.editdesk.EraseImageView;
import co.dorvara.piclabstudio.editdesk.PhotoItemView;
import co.dorvara.piclabstudio.editdesk.TextItemView;
import co.dorvara.piclabstudio.filter.PicLabView;
import co.dorvara.piclabstudio.fragments.FontsFragment;
import co.dorvara.piclabstudio.model.ImageLayer;
import co.dorvara.piclabstudio.model.PackInfo;
import co.dorvara.piclabstudio.model.parse.Artwork;

/**
 * open and addText are public static so other tests, such as StartOverTest, reuse them.
 */
public class TextLayerTest extends RobolectricCase {

    /** Add a text layer from the bottom bar, type, fonts panel, alpha, free-only choice. */
    @Test
    public void addTypeAndStyleText() throws Exception {
        EditActivity a = open();
        TextItemView text = addText(a);
        EditText edit = (EditText) text.getInsideView();
        ListAdapter rows = ((ListView) a.findViewById(R.id.navdrawer_items_list)).getAdapter();
        // The single text layer gives the drawer one row.
        assertEquals(1, rows.getCount());

        // Each key sends a down and an up event; the layer model's text then follows the field.
        type(edit, KeyEvent.KEYCODE_H);
        type(edit, KeyEvent.KEYCODE_I);
        assertEquals("hi", edit.getText().toString());
        assertEquals("hi", ((ImageLayer) rows.getItem(0)).text);

        // Closing the keyboard leaves the layer captured; the bottom bar's text button then edits it.
        a.findViewById(R.id.close_keyboard_button).performClick();
        a.findViewById(R.id.btn_bottom_add_text).performClick();
        // The fonts panel appears asynchronously; the extra 500 ms lets its grid lay out children
        // for the line-count checks.
        waitUntil(() -> a.findViewById(R.id.gv_fonts) != null);
        idle(500);
        GridView grid = a.findViewById(R.id.gv_fonts);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("DejaVu Sans Mono", ((PackInfo) grid.getAdapter().getItem(2)).getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i);
            assertTrue(cell.getText() + " shows whole", cell.getLineCount() <= cell.getMaxLines());
        }

        Typeface before = edit.getTypeface();
        // Picking position 2 gives the field a new Typeface object, and the layer model holds that
        // same instance.
        grid.performItemClick(null, 2, 2);
        assertNotSame(before, edit.getTypeface());
        assertSame(edit.getTypeface(), ((ImageLayer) rows.getItem(0)).typeface);

        SeekBar alpha = a.findViewById(R.id.sb_alpha);
        // Alpha starts at full, 255, and a slider value of 100 becomes text alpha 100 with no
        // scaling.
        assertEquals(255, alpha.getProgress());
        alpha.setProgress(100);
        assertEquals(100, text.getDynamicTextAlpha());

        a.findViewById(R.id.btn_filter).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // List row 1 is the free-only choice; it narrows the grid from five fonts to three.
        choice.getListView().performItemClick(null, 1, 1);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(((PackInfo) grid.getAdapter().getItem(2)).getFree());

        // Text set in code, as a saved layer is restored, is kept whole.
        TextItemView restored = new TextItemView(a);
        restored.setText("saved");
        assertEquals("saved", ((EditText) restored.getInsideView()).getText().toString());
    }

    /** The keyboard menu's tools change the selected text layer. */
    @Test
    public void keyboardMenuTools() throws Exception {
        EditActivity a = open();
        EditDeskLayout desk = a.findViewById(R.id.edit_desk_layout);
        PicLabView filterView = a.findViewById(R.id.piclab_filter_view);
        TextItemView text = addText(a);
        text.setTypeable(false);
        EditText edit = (EditText) text.getInsideView();

        // The picker opens showing the layer's current colour, and changes apply to the layer at
        // once.
        click(a, R.id.color_picker_font_button);
        ColorPicker picker = a.findViewById(R.id.picker);
        assertEquals(text.getColor(), picker.getColor());
        picker.setColor(Color.RED);
        assertEquals(Color.RED, text.getColor());
        // With gradient on, a second colour gives the text paint a shader.
        click(a, R.id.btn_gradient);
        picker.setColor(Color.BLUE);
        assertNotNull(edit.getPaint().getShader());

        click(a, R.id.tools_button);
        slide(a, R.id.seekbar_kerning, 20);
        // Twenty steps past the middle give a spacing of 0.2, which is 0.01 per step.
        assertEquals(0.2f, edit.getLetterSpacing(), 0.001f);
        slide(a, R.id.seekbar_curve, 10);
        assertEquals(10, text.getCurve());
        float size = text.getTextSize();
        float maxCurve = text.getMaxCurve();
        slide(a, R.id.seekbar_size, 50);
        // Fifty steps past the middle scale the text size by 1.5, which is 1% of the starting size
        // per step.
        assertEquals(size * 1.5f, text.getTextSize(), 1f);
        // The curve keeps its share of the larger maximum.
        assertEquals((int) (10 / maxCurve * text.getMaxCurve()), text.getCurve());
        float x = text.getTranslationX();
        slide(a, R.id.seekbar_horizontal, 5);
        // Five steps move the layer 3 units along x.
        assertEquals(x + 3, text.getTranslationX(), 0.01f);
        slide(a, R.id.seekbar_rotation, 30);
        assertEquals(30f, text.getRotateDegree(), 0f);
        // Reopened, the kerning slider shows the layer's spacing.
        click(a, R.id.tools_button);
        text.setTypeable(false);
        click(a, R.id.tools_button);
        // 70 is the middle plus the 20 set earlier, so this slider's middle is 50.
        assertEquals(70, ((SeekBar) a.findViewById(R.id.seekbar_kerning)).getProgress());

        click(a, R.id.shadow_button);
        assertTrue(text.isShadowEnabled());
        slide(a, R.id.distance_seek_bar, 30);
        // 80 is the slider's progress (middle 50 plus 30), and the shadow offset is computed from
        // it and the text size.
        assertEquals((int) (text.getTextSize() * 80 / 250), edit.getShadowDy(), 0f);
        // Four intensity steps per unit of radius: reopening the menu keeps a radius of 2.5.
        slide(a, R.id.intensity_seek_bar, -40);
        // Progress 50 - 40 = 10, and 10 / 4 gives a radius of 2.5.
        assertEquals(2.5f, text.getShadowRadius(), 0f);
        click(a, R.id.shadow_button);
        text.setTypeable(false);
        click(a, R.id.shadow_button);
        assertEquals(2.5f, text.getShadowRadius(), 0f);

        click(a, R.id.paragraph_button);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, edit.getGravity());

        // 3D: the text becomes a photo layer with perspective knobs.
        click(a, R.id.three_d_button);
        yes();
        // After confirming, the text layer is detached and an editable photo layer takes its place
        // at the top of the desk.
        waitUntil(() -> desk.getDynamicViewAt(0) instanceof PhotoItemView
                && ((PhotoItemView) desk.getDynamicViewAt(0)).isEditingEnabled());
        assertNull(text.getParent());

        // Eraser: a second text becomes a photo layer that erases.
        a.onBackPressed();
        // Leaves the current mode before the next text is added.
        idle(500);
        addText(a).setTypeable(false);
        click(a, R.id.eraser_button);
        yes();
        waitUntil(() -> desk.getDynamicViewAt(0) instanceof PhotoItemView
                && ((EraseImageView) desk.getDynamicViewAt(0).getInsideView()).isErasing());

        // Blend: a third text previews blended into the photo, and apply keeps the blend.
        a.onBackPressed();
        idle(500);
        TextItemView blended = addText(a);
        blended.setTypeable(false);
        click(a, R.id.blend_button);
        ListView modes = a.findViewById(R.id.lv_blend_type);
        modes.performItemClick(null, 1, 1);
        yes();
        // The chosen blend's row shows in its own colour.
        assertNotEquals(((TextView) modes.getChildAt(0)).getCurrentTextColor(), ((TextView) modes.getChildAt(1)).getCurrentTextColor());
        // While previewing, the blended text is hidden. After apply it is detached, and the drawer
        // keeps two rows, one for each photo layer the first two texts became.
        assertTrue(filterView.isPreviewing());
        assertEquals(View.GONE, blended.getVisibility());
        click(a, R.id.apply_button_blend);
        assertFalse(filterView.isPreviewing());
        assertNull(blended.getParent());
        assertEquals(2, ((ListView) a.findViewById(R.id.navdrawer_items_list)).getAdapter().getCount());
    }

    /** The layers drawer lists each layer, selects, reorders the desk and adds text. */
    @Test
    @Config(qualifiers = "xhdpi") // the row text keeps its size at any density
    public void layersDrawer() throws Exception {
        EditActivity a = open();
        EditDeskLayout desk = a.findViewById(R.id.edit_desk_layout);
        ListView list = a.findViewById(R.id.navdrawer_items_list);
        TextItemView text = addText(a);

        a.findViewById(R.id.btn_bottom_add_photo).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo("layer.png", 200, 100)));
        // The picked photo is loaded asynchronously and lands at the top of the desk.
        waitUntil(() -> desk.getDynamicViewAt(0) instanceof PhotoItemView);
        EditDeskItem photo = desk.getDynamicViewAt(0);

        final List<Artwork> found = new ArrayList<>();
        // Artworks are fetched from Parse in the background; the first one with a PNG file is
        // placed on the desk.
        ParseQuery.getQuery(Artwork.class).whereExists("filePng").findInBackground((artworks, e) -> found.addAll(artworks));
        waitUntil(() -> !found.isEmpty());
        a.onArtworkSelected(found.get(0));
        waitUntil(() -> desk.getDynamicViewAt(0) instanceof ErasableArtworkView);
        EditDeskItem artwork = desk.getDynamicViewAt(0);

        // One row per layer, newest first: artwork, photo, text.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Row i has kind (1 + i) % 3: artwork is 1, photo is 2 and text is 0.
            assertEquals((1 + i) % 3, ((ImageLayer) list.getAdapter().getItem(i)).kind);
        }

        a.findViewById(R.id.btn_slide_menu).performClick();
        // Opens the drawer and lets it lay out its rows before they are touched.
        idle(500);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertSame(text, desk.getCapturedDynamicView());
        assertEquals(a.getResources().getDimension(R.dimen.navdrawer_text_size),
                ((TextView) list.getChildAt(2)).getTextSize(), 0.5f);

        // A long press picks the top row up; dragging it onto the next row moves the layer down.
        View top = list.getChildAt(0);
        float x = top.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, top.getHeight() / 2f, 0));
        // Holding for 1000 ms passes the long-press delay and picks up the row.
        idle(1000);
        // The drop point is one pixel below the middle of row 1, so the dragged row lands on it.
        float y = list.getChildAt(1).getTop() + top.getHeight() / 2f + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertSame(photo, desk.getDynamicViewAt(0));
        assertSame(artwork, desk.getDynamicViewAt(1));
        assertEquals(2, ((ImageLayer) list.getAdapter().getItem(0)).kind);

        a.findViewById(R.id.add_button).performClick();
        // The drawer's add button puts a new text layer on top of both the desk and the list.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(desk.getDynamicViewAt(0) instanceof TextItemView);
        assertEquals(0, ((ImageLayer) list.getAdapter().getItem(0)).kind);
    }

    /**
     * Fonts list rules (FontsFragment.readFontList): fonts are sorted by name; an entry missing a
     * key stops the reading there, keeping the entries before it unsorted; text that is not JSON
     * gives an empty grid rather than a crash.
     */
    @Test
    public void fontsListFromBadJson() {
        // The single-quoted template holds every key a font needs; the name is filled in with
        // String.format.
        String font = "{'Name':'%s','PostScriptName':'DejaVuSans.ttf','ListFontSize':20,'Multiplier':1,"
                + "'AvailableInHD':true,'AvailableInRegular':true,'Free':true,'Universal':true}";
        String b = String.format(font, "B");
        String a = String.format(font, "A");
        assertEquals(asList("A", "B"), fontTitles("[" + b + "," + a + "]"));
        // 'C' lacks keys, so reading stops there: B and A stay in file order, and D is never read.
        assertEquals(asList("B", "A"), fontTitles("[" + b + "," + a + ",{'Name':'C'}," + String.format(font, "D") + "]"));
        // Truncated text yields an empty grid.
        assertEquals(asList(), fontTitles("[{'Name':"));
    }

    /**
     * Shared between fontTitles, which sets it, and FontsHost's resources, which read it when the
     * fragment loads the list.
     */
    private static String json;

    /** A host whose raw font list reads the test's text. */
    public static class FontsHost extends Activity implements FontsFragment.FontsCallbacks {
        private Resources resources;

        @Override
        public Resources getResources() {
            final Resources real = super.getResources();
            // Built once per host around the real assets, metrics and configuration.
            if (resources == null) {
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        // Only R.raw.font is redirected; json.getBytes() uses the platform's
                        // default charset.
                        return id == R.raw.font ? new ByteArrayInputStream(json.getBytes()) : real.openRawResource(id);
                    }
                };
            }
            return resources;
        }

        /**
         * These callbacks do nothing; the test inspects only the grid's adapter.
         */
        public void onFontSelected(String font) {
        }

        public void onAlphaChanged(int alpha) {
        }

        public void onPanelAction(String tag) {
        }
    }

    private static List<String> fontTitles(String fontJson) {
        json = fontJson;
        FontsHost host = Robolectric.buildActivity(FontsHost.class).setup().get();
        // commitNow adds the fragment synchronously, so the grid can be read on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new FontsFragment()).commitNow();
        ListAdapter fonts = ((GridView) host.findViewById(R.id.gv_fonts)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fonts.getCount(); i++) {
            titles.add(((PackInfo) fonts.getItem(i)).getTitle());
        }
        return titles;
    }

    private static void click(EditActivity a, int id) {
        a.findViewById(id).performClick();
        // Gives the panel the clicked button opens 400 ms to appear before the test looks it up.
        idle(400);
    }

    /** Drags a slider as a user would, to the given distance from its middle. */
    private static void slide(EditActivity a, int id, int fromMiddle) {
        SeekBar bar = a.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // For example, a maximum of 100 and fromMiddle 20 give progress 70. The listener is then
        // called with fromUser true, wrapped in start and stop tracking as a real drag would be.
        int progress = bar.getMax() / 2 + fromMiddle;
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        idle(100);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static void type(EditText edit, int keyCode) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    public static EditActivity open() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).setData(photo("p.png", 600, 400));
        EditActivity a = Robolectric.buildActivity(EditActivity.class, i).setup().get();
        PicLabView filterView = a.findViewById(R.id.piclab_filter_view);
        EditDeskLayout desk = a.findViewById(R.id.edit_desk_layout);
        // Waits until the photo is decoded into the filter view and the desk has measured its
        // reference view, so later taps act on a laid-out editor.
        waitUntil(() -> filterView.getInputWidth() > 0 && desk.getReferenceViewWidth() > 0);
        return a;
    }

    public static TextItemView addText(EditActivity a) throws Exception {
        a.findViewById(R.id.btn_bottom_add_text).performClick();
        // A new text layer is always at desk index 0; the test waits until it is highlighted
        // before using it.
        TextItemView text = (TextItemView) ((EditDeskLayout) a.findViewById(R.id.edit_desk_layout)).getDynamicViewAt(0);
        waitUntil(text::isHighlighted);
        return text;
    }
}
