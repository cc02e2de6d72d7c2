/*
 * Adapts a list of named filter types for a RecyclerView, drawing each row as a thumbnail and a
 * label and keeping one row marked as selected. The filter collection is handed in from outside
 * and read by position, so the caller and the adapter index the same lists. Selection moves in two
 * ways: the owner calls setSelectedPosition, or the up and down D-pad keys move it one row through
 * the key listener set on attach. Each change notifies both the old and the new row, so only one
 * row is drawn selected at a time.
 */
package co.dorvara.piclabstudio.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.filter.FilterFactory;
import co.dorvara.piclabstudio.filter.FilterFactory.FilterType;

public class FilterAdapter extends RecyclerView.Adapter {
    private static final String TAG = Logger.makeLogTag(FilterAdapter.class);
    /**
     * The constructor replaces this empty collection with the one passed in and keeps a reference
     * to that object, not a copy.
     */
    private FilterFactory.FilterCollection filters = new FilterFactory.FilterCollection();
    /**
     * Starts at 0 by Java default, so the first entry is selected until something moves it.
     */
    private int selectedPosition;

    public FilterAdapter(FilterFactory.FilterCollection filters) {
        this.filters = filters;
    }

    // Moves the selection with the up and down D-pad keys.
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only one key listener is kept per view, so this replaces any listener already set on the
        // RecyclerView.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                boolean handled = false;
                // Only ACTION_DOWN is acted on, so the matching ACTION_UP returns false.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        handled = moveSelection(layoutManager, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        handled = moveSelection(layoutManager, -1);
                    }
                }
                // False for other keys, and for a move off either end, leaves the event to the
                // rest of the view system.
                return handled;
            }
        });
    }

    /**
     * Moves the selection by step rows and reports whether it moved; it is used as the key
     * handler's result. Example with 20 entries: from 19 with step 1 the target is 20, which is
     * out of range, so nothing changes and false is returned.
     */
    private boolean moveSelection(RecyclerView.LayoutManager layoutManager, int step) {
        int newPosition = selectedPosition + step;
        if (newPosition >= 0 && newPosition < getItemCount()) {
            // Both the old and the new row are redrawn so the old row loses its selected state and
            // the new row gains it.
            notifyItemChanged(selectedPosition);
            selectedPosition = newPosition;
            notifyItemChanged(selectedPosition);
            // Scrolls the new row into view, since the D-pad can move the selection off screen.
            layoutManager.scrollToPosition(selectedPosition);
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FilterHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new FilterHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilterHolder) holder, position);
    }

    public void bindViewHolder(FilterHolder holder, int position) {
        // The selected flag drives any state-based background of the row.
        holder.itemView.setSelected(selectedPosition == position);
        // names and types are parallel lists read at the same position; the row count comes from
        // types alone.
        holder.getTextView().setText(filters.names.get(position));

        // A type with no case here leaves the image that a reused holder last showed.
        switch (filters.types.get(position)) {
            case ORIGINAL:
                holder.getImageView().setImageResource(R.drawable.filter_original);
                break;
            case VIBRANT:
                holder.getImageView().setImageResource(R.drawable.filter_vibrant);
                break;
            case VEGAS:
                holder.getImageView().setImageResource(R.drawable.filter_vegas);
                break;
            case RENEE:
                holder.getImageView().setImageResource(R.drawable.filter_renee);
                break;
            case MONROE:
                holder.getImageView().setImageResource(R.drawable.filter_monroe);
                break;
            case NEVADA:
                holder.getImageView().setImageResource(R.drawable.filter_nevada);
                break;
            case CINEMA:
                holder.getImageView().setImageResource(R.drawable.filter_cinema);
                break;
            case KRUGER:
                holder.getImageView().setImageResource(R.drawable.filter_kruger);
                break;
            case DANFORD:
                holder.getImageView().setImageResource(R.drawable.filter_danford);
                break;
            case SAGA:
                holder.getImageView().setImageResource(R.drawable.filter_saga);
                break;
            case FADED:
                holder.getImageView().setImageResource(R.drawable.filter_faded);
                break;
            case INVERT:
                holder.getImageView().setImageResource(R.drawable.filter_invert);
                break;
            case PIXELLATE:
                holder.getImageView().setImageResource(R.drawable.filter_pixellate);
                break;
            case SKETCH:
                holder.getImageView().setImageResource(R.drawable.filter_sketch);
                break;
            case EMBOSS:
                holder.getImageView().setImageResource(R.drawable.filter_emboss);
                break;
            case VIGNETTE:
                holder.getImageView().setImageResource(R.drawable.filter_vignette);
                break;
            case SWIRL:
                holder.getImageView().setImageResource(R.drawable.filter_swirl);
                break;
            case BULGE:
                holder.getImageView().setImageResource(R.drawable.filter_bulge);
                break;
            case HUE:
                holder.getImageView().setImageResource(R.drawable.filter_hue);
                break;
            case FALSE_COLOR:
                holder.getImageView().setImageResource(R.drawable.filter_false_color);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return filters.types.size();
    }

    /**
     * No range check is made here; both the old and the new row are redrawn.
     */
    public void setSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Needs selectedPosition to be a valid index; at the default 0 the collection must not be
     * empty.
     */
    public FilterType getSelectedFilter() {
        return filters.types.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Looks up the image and text views once when the holder is made, so binding does not search
     * the layout again.
     */
    public class FilterHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView;

        public FilterHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.filter_image);
            textView = (TextView) itemView.findViewById(R.id.filter_text);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getTextView() {
            return textView;
        }
    }

}
