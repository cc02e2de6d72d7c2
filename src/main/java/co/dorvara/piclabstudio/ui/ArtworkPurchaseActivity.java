/*
 * Shows the artworks of one sticker pack in a grid and offers labels to buy either the pack's own
 * sku or the fixed "artwork_all" sku, using the billing processor owned by BillingActivity.
 * onCreate reads the pack name and id from the intent, attaches a Parse query adapter to the grid,
 * and waits for the first usable layout pass to work out the column count and item height. The
 * adapter reports no items until that count is set. In b() the sku is read from the intent, and
 * each buy label gets its text and click listener only when the processor's c lookup returns
 * details. Any reported purchase closes the screen.
 */
package co.dorvara.piclabstudio.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.pdf.PdfLoaderFactory;
import co.dorvara.piclabstudio.model.parse.Artwork;
import co.dorvara.piclabstudio.model.parse.StickerPack;
import co.dorvara.piclabstudio.ui.widget.RecyclingImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.concurrent.TimeUnit;

public class ArtworkPurchaseActivity extends BillingActivity {
    /**
     * Intent extra keys: the pack id and name are read in onCreate, the sku in b().
     */
    public static String stickerPackIdExtra = "extraStickerPackId";
    public static String packNameExtra = "extraPackName";
    public static String skuExtra = "extraSku";

    /**
     * Pixel sizes from dimension resources, used only by the layout listener to derive the column
     * count.
     */
    private int artworkSize;
    private int artworkSpacing;
    /**
     * The query factory reads this field when it builds the query, so it is assigned before the
     * adapter is created.
     */
    private StickerPack pack;
    /**
     * Null until b() runs; the single-buy click does nothing while it is null.
     */
    private String sku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artwork_purchase);

        if (getIntent() != null) {
            ((TextView) findViewById(R.id.artwork_pack_name)).
                    setText(getIntent().getStringExtra(packNameExtra));
            // createWithoutData gives a reference that holds only the object id, which is enough
            // for the query's whereEqualTo filter on the pack.
            pack = ParseObject.createWithoutData(StickerPack.class,
                    getIntent().getStringExtra(stickerPackIdExtra));


            artworkSize = getResources().getDimensionPixelSize(R.dimen.artwork_size);
            artworkSpacing = getResources().getDimensionPixelSize(R.dimen.artwork_spacing);

            final GridView gridView = (GridView) findViewById(R.id.artwork_pack_grid_view);
            final ArtworkAdapter adapter = new ArtworkAdapter(this);
            gridView.setAdapter(adapter);

            // The grid has no width before layout, so sizing happens in a global layout listener;
            // it can fire many times and does work only while the adapter's column count is still
            // 0.
            final ViewTreeObserver observer = gridView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    if (adapter.getColumnCount() == 0) {
                        // Integer division rounds down. Example: width 1080, size 300,
                        // spacing 20 gives 1080 / 320 = 3 columns.
                        final int columnCount =
                                gridView.getWidth() / (artworkSize + artworkSpacing);
                        // A grid narrower than one artwork plus spacing gives 0 columns; the
                        // listener then stays attached and tries again on the next layout.
                        if (columnCount > 0) {
                            // Each column gets an equal share of the width minus the spacing, and
                            // this value becomes the item height. Example: width 1080 and 3
                            // columns give 1080 / 3 - 20 = 340.
                            int artworkWidth = (gridView.getWidth() / columnCount) - artworkSpacing;
                            // The count is set before the height because setItemHeight triggers
                            // notifyDataSetChanged, and getCount must already see a non-zero count
                            // for that refresh to show items.
                            adapter.setColumnCount(columnCount);
                            adapter.setItemHeight(artworkWidth);

                            // The listener is removed once sizing succeeds;
                            // removeOnGlobalLayoutListener exists only from Jelly Bean, so older
                            // releases use the older named method.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                gridView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                gridView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                }

            });
        }

        findViewById(R.id.back).setOnClickListener(clickListener);
    }

    /**
     * Shared by the back button and both buy labels; the buy labels get it only in b() and only
     * when their details were found.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back: {
                    onBackPressed();
                    break;
                }
                case R.id.buy_single_text: {
                    if (sku != null) {
                        // Passes this activity and the pack's sku to the processor's a.
                        getBillingProcessor().a(ArtworkPurchaseActivity.this, sku);
                    }
                    break;
                }
                case R.id.buy_all_text: {
                    // This id must match the "artwork_all" lookup in b(), or the label text and
                    // the click would refer to different products.
                    getBillingProcessor().a(ArtworkPurchaseActivity.this, "artwork_all");
                    break;
                }
            }
        }
    };

    @Override
    public void b() {
        super.b();

        TextView buySingle = (TextView) findViewById(R.id.buy_single_text);
        TextView buyAll = (TextView) findViewById(R.id.buy_all_text);

        sku = getIntent().getStringExtra(skuExtra);

        // When c returns null for this sku the label keeps its layout text and gets no listener,
        // so tapping it does nothing.
        SkuDetails singleDetails = getBillingProcessor().c(sku);
        if (getIntent() != null && singleDetails != null) {
            buySingle.setText(getString(R.string.buy_single,
                    singleDetails.h));

            buySingle.setOnClickListener(clickListener);
        }

        SkuDetails allDetails = getBillingProcessor().c("artwork_all");
        if (allDetails != null) {
            buyAll.setText(getString(R.string.buy_all,
                    allDetails.h));

            buyAll.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The base class shows the purchased toast first; finishing then closes the screen
        // whichever of the two skus was bought.
        super.onProductPurchased(productId, details);

        finish();
    }

    /**
     * Loads the pack's artworks through a Parse query and renders each as an image view whose
     * height comes from the layout listener; items cannot be selected or clicked.
     */
    private class ArtworkAdapter extends ParseQueryAdapter<Artwork> {
        private final Context context;
        private AbsListView.LayoutParams itemLayoutParams;
        private int itemHeight = 0;
        private int columnCount = 0;

        public ArtworkAdapter(Context context) {
            // Matches artworks whose pack field equals this pack, oldest first by createdAt, up to
            // 1000 rows. CACHE_ELSE_NETWORK with a 24 hour max age uses a cached result when there
            // is one and goes to the network otherwise.
            super(context, new QueryFactory<Artwork>() {
                public ParseQuery<Artwork> create() {
                    ParseQuery<Artwork> query = new ParseQuery<>(Artwork.class);
                    query.whereEqualTo("pack", pack);
                    query.addAscendingOrder("createdAt");
                    query.setLimit(1000);
                    query.setMaxCacheAge(TimeUnit.HOURS.toMillis(24));
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                    return query;
                }
            });

            // With pagination off the whole result loads at once, so the 1000 row query limit is
            // the only cap.
            setPaginationEnabled(false);

            this.context = context;
            // Starts as MATCH_PARENT on both sides; setItemHeight swaps in params with a fixed
            // height.
            itemLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public View getItemView(Artwork artwork, View view, ViewGroup parent) {
            return bindArtworkView(artwork, view, parent);
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        // Nothing is shown until the column count is known
        @Override
        public int getCount() {
            if (getColumnCount() == 0) {
                return 0;
            } else {
                return super.getCount();
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses the recycled view when one is passed, otherwise creates a RecyclingImageView. A
         * recycled view whose height differs from itemHeight gets the current params, which covers
         * views built before the height changed. The PDF file wins over the PNG when both exist.
         */
        public View bindArtworkView(Artwork artwork, View view, ViewGroup parent) {
            ImageView artworkImage;
            if (view == null) {
                artworkImage = new RecyclingImageView(context);
                artworkImage.setLayoutParams(itemLayoutParams);
            } else {
                artworkImage = (ImageView) view;
            }

            if (artworkImage.getLayoutParams().height != itemHeight) {
                artworkImage.setLayoutParams(itemLayoutParams);
            }

            if (artwork.getFilePdf() != null) {
                PdfLoaderFactory.with(context).load(
                        Uri.parse(artwork.getFilePdf().getUrl())).into(artworkImage);
            } else if (artwork.getFilePng() != null) {
                // Glide is tied to the activity's lifecycle, and DiskCacheStrategy.ALL keeps both
                // the source and the resized image in the disk cache.
                Glide.with(ArtworkPurchaseActivity.this)
                        .load(artwork.getFilePng().getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(artworkImage);
            }

            return artworkImage;
        }

        /**
         * Repeat calls with the same height return early; otherwise new params are built and the
         * grid is notified so visible items rebind at the new height.
         */
        public void setItemHeight(int height) {
            if (height == itemHeight) return;
            itemHeight = height;
            itemLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight);
            notifyDataSetChanged();
        }

        /**
         * Does not notify the grid; the listener calls setItemHeight right after, and that call
         * does.
         */
        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        public int getColumnCount() {
            return columnCount;
        }
    }
}
