/*
 * Turns a list of ImageLayer items into fixed-size drawer rows, building a new view on every
 * getView call: a single-line text row, an image loaded from a URL, or a preset bitmap. Row size,
 * text size and padding come from dimension resources read once in the constructor. Item ids come
 * from positionByItem, which setItems fills with each layer's index in the list it is given;
 * setItems only rebuilds that map and notifies listeners, while the rows shown are the list passed
 * to the constructor.
 */
package co.dorvara.piclabstudio.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.pdf.PdfLoaderFactory;
import co.dorvara.piclabstudio.model.ImageLayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;

/**
 * Navigation drawer adapter that shows text, image and bitmap items
 */
public class NavDrawerAdapter extends ArrayAdapter<ImageLayer> {

    /**
     * Current context
     */
    private final Context context;
    /**
     * Width of each row
     */
    private int drawerWidth;
    /**
     * Height of each row
     */
    private int itemHeight;
    /**
     * Layout params for each row
     */
    private AbsListView.LayoutParams itemLayoutParams;
    /**
     * Text size of text rows
     */
    private float textSize;
    /**
     * Padding of each row
     */
    private int padding;
    final int checkedPosition = ListView.INVALID_POSITION;
    /**
     * Maps each layer to its index in the list last passed to setItems; if two layers are equal,
     * put keeps the later index.
     */
    HashMap<ImageLayer, Integer> positionByItem;

    public NavDrawerAdapter(Context context, List<ImageLayer> objects) {
        super(context, 0, objects);
        this.positionByItem = new HashMap<ImageLayer, Integer>();
        this.context = context;
        // Dimensions are rounded from float pixels to whole pixels; every row uses the same
        // drawerWidth by itemHeight params.
        drawerWidth = Math.round(context.getResources().getDimension(R.dimen.navdrawer_width));
        itemHeight = Math.round(context.getResources().getDimension(R.dimen.navdrawer_item_height));
        itemLayoutParams = new AbsListView.LayoutParams(drawerWidth, itemHeight);
        textSize = this.context.getResources().getDimension(R.dimen.navdrawer_text_size);
        padding = Math.round(this.context.getResources().getDimension(R.dimen.navdrawer_item_padding));
    }

    @Override
    public long getItemId(int position) {
        // Positions outside 0 to the map's size minus one give -1; otherwise the id is the index
        // stored for that layer, which differs from the position if the adapter's list and the
        // setItems list are ordered differently.
        if (position >= 0 && position < positionByItem.size()) {
            ImageLayer item = getItem(position);
            return (long) (positionByItem.get(item));
        } else {
            return -1;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // convertView is not reused; each call builds a fresh view for the row.
        ImageLayer overlay = getItem(position);
        View view = null;
        // overlay.kind picks the row kind: 0 is text, 1 is an image loaded from overlay.url, and
        // 2 is a bitmap. Any other value returns null. overlay.color carries the text color or
        // the tint.
        if (overlay.kind == 0) {
            TextView textView = new TextView(context);
            textView.setText(overlay.text);
            textView.setTextColor(overlay.color);
            textView.setTypeface(overlay.typeface);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // getDimension already returns pixels, so the size is set in pixel units to avoid
            // scaling it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(itemLayoutParams);
            view = textView;
        } else if (overlay.kind == 1) {
            ImageView imageView = new ImageView(context);
            // A color of -1 leaves the image untinted; any other value tints it.
            if (overlay.color == -1) {
                imageView.clearColorFilter();
            } else {
                imageView.setColorFilter(overlay.color);
            }
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(itemLayoutParams);
            if (overlay.url != null) {
                // Only URLs ending in .pdf or .png are loaded: .pdf through PdfLoaderFactory, .png
                // through Glide with every cached version kept on disk; any other URL leaves the
                // view empty.
                if (overlay.url.endsWith(".pdf")) {
                    PdfLoaderFactory.with(context).load(Uri.parse(overlay.url)).into(imageView);
                } else if (overlay.url.endsWith(".png")) {
                    Glide.with(context).load(overlay.url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }
            }
            view = imageView;
        } else if (overlay.kind == 2) {
            //it's a bitmap image
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(overlay.bitmap);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(itemLayoutParams);
            view = imageView;
        }
        return view;
    }

    public void setItems(List<ImageLayer> items) {
        // Cleared first so layers from an earlier list keep no id.
        this.positionByItem.clear();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                positionByItem.put(items.get(i), i);
            }
        }
        // let's notify the listeners we have a new data set
        notifyDataSetChanged();
    }
}
