package co.dorvara.piclabstudio.analytics.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapDrawableResource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.request.target.Target;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide requests that show the first page of a PDF (an artwork server URL, a file or a content
 * Uri) as a bitmap with a transparent background, rendered to fit the target's size.
 */
public class PdfLoaderFactory {
    private final Context context;
    private final BitmapPool bitmapPool;

    private PdfLoaderFactory(Context context) {
        this.context = context;
        this.bitmapPool = Glide.get(context).getBitmapPool();
    }

    public static PdfLoaderFactory with(Context context) {
        // Fonts for PDF text come from the library's assets through this loader.
        if (!PDFBoxResourceLoader.isReady()) {
            PDFBoxResourceLoader.init(context.getApplicationContext());
        }
        return new PdfLoaderFactory(context);
    }

    /**
     * A request for the rendered page, e.g. into a SimpleTarget of BitmapDrawable sized as the
     * page should be.
     */
    public GenericRequestBuilder<Uri, InputStream, Bitmap, BitmapDrawable> loadPdf(Uri uri) {
        final Resources resources = context.getResources();
        return Glide.with(context)
                .using(new StreamUriLoader(context), InputStream.class)
                .load(uri)
                .as(Bitmap.class)
                .transcode(new ResourceTranscoder<Bitmap, BitmapDrawable>() {
                    @Override
                    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode) {
                        return new BitmapDrawableResource(new BitmapDrawable(resources, toTranscode.get()), bitmapPool);
                    }

                    @Override
                    public String getId() {
                        return "PdfLoaderFactory.BitmapDrawable";
                    }
                }, BitmapDrawable.class)
                .decoder(new PdfPageDecoder(bitmapPool));
    }

    /**
     * The same request, meant to go into an ImageView (rendered at the view's size).
     */
    public GenericRequestBuilder<Uri, InputStream, Bitmap, BitmapDrawable> load(Uri uri) {
        return loadPdf(uri);
    }

    /**
     * Renders page one of the PDF read from the stream, scaled to fit width x height (its own
     * size for Target.SIZE_ORIGINAL).
     */
    private static class PdfPageDecoder implements ResourceDecoder<InputStream, Bitmap> {
        private final BitmapPool bitmapPool;

        PdfPageDecoder(BitmapPool bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @Override
        public Resource<Bitmap> decode(InputStream source, int width, int height) throws IOException {
            final PDDocument document = PDDocument.load(source);
            try {
                final PDPage page = document.getPage(0);
                float pageWidth = page.getCropBox().getWidth();
                float pageHeight = page.getCropBox().getHeight();
                if (page.getRotation() % 180 != 0) {
                    final float turned = pageWidth;
                    pageWidth = pageHeight;
                    pageHeight = turned;
                }
                float scale = 1f;
                if (width != Target.SIZE_ORIGINAL && height != Target.SIZE_ORIGINAL) {
                    scale = Math.min(width / pageWidth, height / pageHeight);
                }
                final Bitmap bitmap = new PDFRenderer(document).renderImage(0, scale, ImageType.ARGB);
                return BitmapResource.obtain(bitmap, bitmapPool);
            } finally {
                document.close();
            }
        }

        @Override
        public String getId() {
            return "PdfLoaderFactory.PdfPageDecoder";
        }
    }
}
