/*
 * Opens ArtworkPurchaseActivity for a pack found on the server by a Parse query and checks its
 * artwork grid and its two buy buttons. The first test sets store prices through BillingTestHook
 * before opening the screen, and the @After method clears both listings afterwards. With listings,
 * each buy click ends in one error toast; without them, clicks show nothing and the labels stay at
 * their defaults.
 */
package co.dorvara.piclabstudio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.anjlab.android.iab.v3.BillingTestHook;
import com.parse.ParseQuery;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.model.parse.Artwork;
import co.dorvara.piclabstudio.model.parse.StickerPack;

/** The purchase screen of a locked artwork pack. */
public class PurchaseTest extends RobolectricCase {

    /**
     * The listings are set by SKU on a hook shared across tests; setting null removes each one, so
     * the no-listing test does not depend on test order.
     */
    @After
    public void dropListings() {
        BillingTestHook.setListing("artwork_pack_premium", null);
        BillingTestHook.setListing("artwork_all", null);
    }

    /**
     * The grid shows the pack's own artworks from the server; with listings, the buy
     * buttons show their prices and buy one / buy all reach billing, which answers an error toast.
     */
    @Test
    public void packArtworksAndBuyThroughBilling() throws Exception {
        BillingTestHook.setListing("artwork_pack_premium", "$0.99");
        BillingTestHook.setListing("artwork_all", "$4.99");
        ArtworkPurchaseActivity screen = open();
        assertEquals("Premium Shapes", ((TextView) screen.findViewById(R.id.artwork_pack_name)).getText().toString());

        final GridView grid = (GridView) screen.findViewById(R.id.artwork_pack_grid_view);
        // Waits until there are exactly two cells and both images have loaded.
        waitUntil(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        List<String> files = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            String url = ((Artwork) grid.getItemAtPosition(i)).getFilePng().getUrl();
            // Keeps what follows the URL's first underscore and drops whatever comes before it;
            // sorting then makes the comparison independent of grid order.
            files.add(url.substring(url.indexOf('_') + 1));
        }
        Collections.sort(files);
        assertEquals("[green_triangle.png, orange_diamond.png]", files.toString());

        TextView buyOne = (TextView) screen.findViewById(R.id.buy_single_text);
        TextView buyAll = (TextView) screen.findViewById(R.id.buy_all_text);
        // The prices set above are formatted into the buy labels.
        assertEquals(screen.getString(R.string.buy_single, "$0.99"), buyOne.getText().toString());
        assertEquals(screen.getString(R.string.buy_all, "$4.99"), buyAll.getText().toString());
        buyOne.performClick();
        // Billing answers the purchase with an error, which is shown as a toast.
        assertEquals(screen.getString(R.string.error_purchasing), ShadowToast.getTextOfLatestToast());
        buyAll.performClick();
        // There is one toast per click, so buy all also reached billing, and the screen stays
        // open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }

    /** With no store listing the buy buttons keep their labels and start no purchase. */
    @Test
    public void buyButtonsIdleWithoutListing() throws Exception {
        ArtworkPurchaseActivity screen = open();
        TextView buyOne = (TextView) screen.findViewById(R.id.buy_single_text);
        TextView buyAll = (TextView) screen.findViewById(R.id.buy_all_text);
        buyOne.performClick();
        buyAll.performClick();
        // No toast means neither click reached billing.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.lbl_buy_pack), buyOne.getText().toString());
        assertEquals(screen.getString(R.string.lbl_buy_all), buyAll.getText().toString());
    }

    /** Opens the purchase screen for the server's "inapp" pack, as the artwork panel does. */
    private static ArtworkPurchaseActivity open() throws Exception {
        final List<StickerPack> found = new ArrayList<>();
        // Queries packs whose lockType is inapp; a failed query passes null rows and adds nothing,
        // so the wait continues.
        ParseQuery.getQuery(StickerPack.class).whereEqualTo("lockType", "inapp").findInBackground((rows, e) -> {
            if (rows != null) {
                found.addAll(rows);
            }
        });
        waitUntil(() -> !found.isEmpty());
        // The first pack found is used; the assertions expect it to be the premium pack with two
        // artworks.
        StickerPack pack = found.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtworkPurchaseActivity.class)
                .putExtra(ArtworkPurchaseActivity.stickerPackIdExtra, pack.getObjectId())
                .putExtra(ArtworkPurchaseActivity.packNameExtra, pack.getName())
                .putExtra(ArtworkPurchaseActivity.skuExtra, pack.getPlayStorePurchaseId());
        ArtworkPurchaseActivity screen = Robolectric.buildActivity(ArtworkPurchaseActivity.class, intent).setup().get();
        idle(100);
        return screen;
    }
}
