package co.dorvara.piclabstudio.ui.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view for the grid cells that adapters create and recycle.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }
}
