package co.dorvara.piclabstudio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static co.dorvara.piclabstudio.editdesk.DeskTest.longPress;
import static co.dorvara.piclabstudio.editdesk.DeskTest.pullSizeButton;
import static co.dorvara.piclabstudio.editdesk.PhotoLayerTest.swipe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;

import com.anjlab.android.iab.v3.BillingTestHook;
import com.larswerkman.holocolorpicker.ColorPicker;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.editdesk.EditDeskItem;
import co.dorvara.piclabstudio.editdesk.EditDeskLayout;
import co.dorvara.piclabstudio.editdesk.ErasableArtworkView;
import co.dorvara.piclabstudio.editdesk.EraseImageView;
import co.dorvara.piclabstudio.model.parse.Artwork;
import co.dorvara.piclabstudio.model.parse.StickerPack;
import co.dorvara.piclabstudio.ui.ArtworkPurchaseActivity;
import co.dorvara.piclabstudio.ui.EditActivity;
import co.dorvara.piclabstudio.ui.TextLayerTest;
import co.dorvara.piclabstudio.ui.widget.EraserView;

/** The artwork panel (packs from the Parse server, artwork layers, the billing lock, the artwork tools). */
public class ArtworkTest extends RobolectricCase {
    private EditActivity activity;
    private EditDeskLayout desk;
    private GridView packs;

    @After
    public void unpay() {
        BillingTestHook.setPurchased("artwork_pack_premium", false);
        BillingTestHook.setPurchased("artwork_all", false);
    }

    /** Packs in "order" order; the free pack's artworks slide in; its PNG becomes a layer showing it. */
    @Test
    public void freePackPngBecomesArtworkLayer() throws Exception {
        openPanel();
        assertEquals("Shapes", ((StickerPack) packs.getItemAtPosition(0)).getName());
        assertEquals("Premium Shapes", ((StickerPack) packs.getItemAtPosition(1)).getName());
        GridView artworks = tapPack("Shapes");
        assertEquals(-packs.getWidth(), packs.getTranslationX(), 0);
        assertEquals(View.VISIBLE, panel().getView().findViewById(R.id.sb_alpha).getVisibility());

        ErasableArtworkView layer = tapArtwork(artworks, false);
        assertTrue(redAtCenter(shown(layer)));
        assertEquals(0, Color.alpha(shown(layer).getPixel(0, 0)));
        // Back closes the grid, then the panel; held, the layer is edited, and its size button,
        // pulled past the floor and back out, grows it from the size it kept.
        activity.onBackPressed();
        idle(1000);
        activity.onBackPressed();
        idle(1000);
        longPress(desk, layer.getInsideView());
        int width = layer.getInsideView().getLayoutParams().width;
        pullSizeButton(layer, 1, 2);
        assertEquals(2 * width, layer.getInsideView().getLayoutParams().width);
    }

    /**
     * A PDF artwork becomes a layer showing the PDF's shape, tinted white; a PNG tapped
     * while that layer is selected replaces its image in place and drops the tint.
     */
    @Test
    public void pdfArtworkLayerThenPngReplacesItInPlace() throws Exception {
        openPanel();
        GridView artworks = tapPack("Shapes");
        final ErasableArtworkView layer = tapArtwork(artworks, true);
        Bitmap shown = shown(layer);
        int center = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Color.blue(center) > 200 && Color.red(center) < 80 && Color.alpha(center) == 255);
        assertEquals(0, Color.alpha(shown.getPixel(2, 2)));
        assertTrue(layer.hasColor());
        assertEquals(Color.WHITE, layer.getColor());

        waitUntil(() -> layer.isHighlighted());
        tap(artworks, false);
        waitUntil(() -> redAtCenter(shown(layer)));
        assertEquals(layer, desk.getDynamicViewAt(0));
        assertFalse(desk.getDynamicViewAt(1) instanceof EditDeskItem);
        assertFalse(layer.hasColor());
    }

    /**
     * The billing lock: an unpurchased "inapp" pack shows its badge and a tap opens
     * the purchase screen for it; bought through its own product or "artwork_all" it opens.
     */
    @Test
    public void inappPackIsLockedUntilBought() throws Exception {
        openPanel();
        assertEquals(View.GONE, packs.getChildAt(0).findViewById(R.id.tv_dollar_sign).getVisibility());
        assertEquals(View.VISIBLE, packs.getChildAt(1).findViewById(R.id.tv_dollar_sign).getVisibility());
        StickerPack premium = (StickerPack) packs.getItemAtPosition(1);

        GridView artworks = tapPack("Premium Shapes");
        assertTrue(artworks.getTranslationX() > 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtworkPurchaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(premium.getObjectId(), started.getStringExtra(ArtworkPurchaseActivity.stickerPackIdExtra));
        assertEquals("Premium Shapes", started.getStringExtra(ArtworkPurchaseActivity.packNameExtra));
        assertEquals("artwork_pack_premium", started.getStringExtra(ArtworkPurchaseActivity.skuExtra));

        BillingTestHook.setPurchased("artwork_pack_premium", true);
        final GridView bought = tapPack("Premium Shapes");
        waitUntil(() -> bought.getTranslationX() == 0 && bought.getChildCount() == 2);
        panel().getView().findViewById(R.id.btn_back).performClick();
        waitUntil(() -> bought.getParent() == null);

        BillingTestHook.setPurchased("artwork_pack_premium", false);
        BillingTestHook.setPurchased("artwork_all", true);
        final GridView all = tapPack("Premium Shapes");
        waitUntil(() -> all.getTranslationX() == 0 && all.getChildCount() == 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The artwork tools, through their buttons on an artwork layer: alpha, colour, shadow, eraser size, magnifier focus, undo. */
    @Test
    public void artworkToolsThroughTheirButtons() throws Exception {
        openPanel();
        final ErasableArtworkView layer = tapArtwork(tapPack("Shapes"), false);
        waitUntil(() -> layer.isHighlighted());
        idle(500);
        View tools = panel().getView();
        final EraseImageView image = (EraseImageView) layer.getInsideView();
        final Bitmap original = shown(layer).copy(Bitmap.Config.ARGB_8888, false);

        ((SeekBar) tools.findViewById(R.id.sb_alpha)).setProgress(50);
        assertEquals(127, image.getImageAlpha());

        tools.findViewById(R.id.shadow_button).performClick();
        waitUntil(() -> shadowBelow(original, shown(layer)));
        activity.findViewById(R.id.back_shadow_layout).performClick();
        idle(500);
        assertPanelShown(tools);

        // A colour picked with the shadow on is the layer's colour too.
        tools.findViewById(R.id.color_picker_font_button).performClick();
        idle(500);
        ((ColorPicker) activity.findViewById(R.id.picker)).setColor(Color.GREEN);
        assertTrue(layer.hasColor());
        assertEquals(Color.GREEN, layer.getColor());
        assertEquals(Color.GREEN, layer.getItemData().color);
        activity.onBackPressed();
        idle(500);
        assertPanelShown(tools);

        tools.findViewById(R.id.eraser_button).performClick();
        idle(500);
        SeekBar size = (SeekBar) activity.findViewById(R.id.sticker_eraser_seek_bar);
        int startSize = size.getProgress();
        swipe(size, size.getWidth() * 0.1f, size.getHeight() / 2f, size.getWidth() * 0.6f, size.getHeight() / 2f);
        assertNotEquals(startSize, size.getProgress());
        assertEquals(size.getProgress(), image.getEraseStrokeWidth(), 0);
        for (int i = 0; i < desk.getChildCount(); i++) {
            assertFalse(desk.getChildAt(i) instanceof EraserView);
        }
        View focus = activity.findViewById(R.id.btn_erase_focus);
        focus.performClick();
        assertTrue(focus.isSelected() && desk.isOverlayShown());

        swipe(image, image.getWidth() * 0.1f, image.getHeight() / 2f, image.getWidth() * 0.9f, image.getHeight() / 2f);
        Bitmap erased = image.getErasedBitmap();
        assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2)));
        activity.findViewById(R.id.btn_erase_undo).performClick();
        assertTrue(redAtCenter(image.getErasedBitmap()));
        activity.findViewById(R.id.back_artwork_eraser_layout).performClick();
        idle(500);
        assertPanelShown(tools);
    }

    /** Back from a tool shows the artwork panel again: its tools row, alpha bar and Done. */
    private static void assertPanelShown(View tools) {
        assertEquals(0, tools.getTranslationY(), 0);
        assertEquals(0, tools.findViewById(R.id.layout_artwork).getTranslationY(), 0);
    }

    /** Opens the editor, then its artwork panel from the bottom bar, and waits for the pack grid. */
    private void openPanel() throws Exception {
        activity = TextLayerTest.open();
        desk = (EditDeskLayout) activity.findViewById(R.id.edit_desk_layout);
        activity.findViewById(R.id.btn_bottom_artwork).performClick();
        waitUntil(() -> panel() != null && panel().getView() != null);
        packs = (GridView) panel().getView().findViewById(R.id.artwork_pack_grid_view);
        waitUntil(() -> packs.getChildCount() == 2);
    }

    private ArtworkFragment panel() {
        return (ArtworkFragment) activity.getFragmentManager().findFragmentByTag("artwork_fragment");
    }

    /** Taps the named pack; answers the artwork grid it put beside the pack grid. */
    private GridView tapPack(String name) {
        for (int i = 0; i < packs.getCount(); i++) {
            if (((StickerPack) packs.getItemAtPosition(i)).getName().equals(name)) {
                packs.performItemClick(packs.getChildAt(i), i, packs.getItemIdAtPosition(i));
            }
        }
        idle(1000);
        ViewGroup grids = (ViewGroup) panel().getView().findViewById(R.id.layout_grid);
        return (GridView) grids.getChildAt(grids.getChildCount() - 1);
    }

    /** Taps the PDF (or PNG) artwork once the grid shows both. */
    private static void tap(GridView artworks, boolean pdf) throws Exception {
        waitUntil(() -> artworks.getTranslationX() == 0 && artworks.getChildCount() == 2);
        for (int i = 0; i < artworks.getCount(); i++) {
            if ((((Artwork) artworks.getItemAtPosition(i)).getFilePdf() != null) == pdf) {
                artworks.performItemClick(artworks.getChildAt(i), i, artworks.getItemIdAtPosition(i));
            }
        }
    }

    /** Taps an artwork on an empty desk and answers the layer it adds. */
    private ErasableArtworkView tapArtwork(GridView artworks, boolean pdf) throws Exception {
        tap(artworks, pdf);
        waitUntil(() -> desk.getDynamicViewAt(0) instanceof ErasableArtworkView);
        return (ErasableArtworkView) desk.getDynamicViewAt(0);
    }

    private static Bitmap shown(EditDeskItem layer) {
        return ((BitmapDrawable) ((ImageView) layer.getInsideView()).getDrawable()).getBitmap();
    }

    private static boolean redAtCenter(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.alpha(pixel) == 255 && Color.red(pixel) > 200 && Color.green(pixel) < 100 && Color.blue(pixel) < 100;
    }

    /** Whether the shown image has a dark, drawn pixel where the original was clear (its shadow). */
    private static boolean shadowBelow(Bitmap original, Bitmap shown) {
        int x = original.getWidth() / 2;
        for (int y = original.getHeight() / 2; y < original.getHeight(); y++) {
            int pixel = shown.getPixel(x, y);
            if (Color.alpha(original.getPixel(x, y)) == 0 && Color.alpha(pixel) > 100 && Color.red(pixel) < 60) {
                return true;
            }
        }
        return false;
    }
}
