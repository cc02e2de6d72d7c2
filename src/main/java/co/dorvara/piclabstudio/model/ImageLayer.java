/*
 * A layer record (bitmap, typeface, text, URL, color and kind) that clone copies field by field,
 * so the copy shares the same Bitmap and Typeface objects as the original.
 */
package co.dorvara.piclabstudio.model;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class ImageLayer implements Cloneable {
    public Bitmap bitmap;
    public Typeface typeface;
    public String text;
    public String url;
    public int color;
    public int kind;

    @Override
    public Object clone() {
        try {
            return super.clone();

        } catch (CloneNotSupportedException e) {
            return new ImageLayer();

        }
    }
}
