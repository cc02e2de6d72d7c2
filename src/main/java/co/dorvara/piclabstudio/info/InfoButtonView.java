/*
 * A compound button that inflates info_button into itself and fills a title text and an icon from
 * XML attributes. Both attribute constructors go through applyAttributes, which inflates first and
 * then reads the styled attributes. The context-only constructor only inflates, so a button built
 * in code shows no title or icon.
 */
package co.dorvara.piclabstudio.info;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;

public class InfoButtonView extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;

    public InfoButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public InfoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public InfoButtonView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.info_button, this);
        titleView = (TextView) findViewById(R.id.tv_info_button_title);
        iconView = (ImageView) findViewById(R.id.iv_info_button_icon);
    }

    private void applyAttributes(AttributeSet attrs) {
        // initViews must run before the lookups below, because titleView and iconView are null
        // until the layout is inflated.
        initViews();
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                co.dorvara.piclabstudio.AppResources.Styleable.InfoButtonView);
        String title = attributes.getString(1);
        Drawable icon = attributes.getDrawable(2);
        titleView.setText(title);
        iconView.setImageDrawable(icon);
        // Recycling after both reads returns the TypedArray; it must not be used afterwards.
        attributes.recycle();
    }
}
