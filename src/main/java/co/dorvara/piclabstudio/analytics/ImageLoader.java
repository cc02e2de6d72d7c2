package co.dorvara.piclabstudio.analytics;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import co.dorvara.piclabstudio.analytics.cache.ImageCacheParams;
import co.dorvara.piclabstudio.model.MediaItem;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads MediaStore photos as thumbnails into ImageViews off the UI thread. Each photo is decoded
 * subsampled to the requested size, turned by its orientation and kept in a memory cache.
 */
public class ImageLoader {
    private static final String TAG = Logger.makeLogTag(ImageLoader.class);

    private final Context context;
    private int imageSize;
    private int loadingImageResId;
    private LruCache<String, Bitmap> memoryCache;

    private volatile boolean exitTasksEarly = false;
    private boolean pauseWork = false;
    private final Object pauseWorkLock = new Object();

    /**
     * @param imageSize the smallest side, in pixels, that thumbnails are decoded to
     */
    public ImageLoader(Context context, int imageSize) {
        this.context = context.getApplicationContext();
        this.imageSize = imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * @param resId drawable shown while a thumbnail loads
     */
    public void setLoadingImage(int resId) {
        this.loadingImageResId = resId;
    }

    /**
     * Sets up the memory cache. The cache is held by a retained fragment of the given manager, so
     * it outlives a configuration change of the screen.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(cacheParams.getUniqueName());
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, cacheParams.getUniqueName()).commitAllowingStateLoss();
        }
        if (retainFragment.cache == null) {
            // Sized in kilobytes.
            retainFragment.cache = new LruCache<String, Bitmap>(cacheParams.getMemCacheSize()) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        memoryCache = retainFragment.cache;
    }

    /**
     * Shows the item's thumbnail: at once from the cache, else the loading image until a
     * background task has decoded it. A recycled view's earlier load is cancelled.
     */
    public void loadImage(MediaItem item, ImageView imageView) {
        final Bitmap cached = memoryCache != null ? memoryCache.get(String.valueOf(item)) : null;
        if (cached != null) {
            cancelWork(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        // The same item already loading for this view (the grid asks again on every refresh).
        final Object pending = imageView.getTag();
        if (pending instanceof LoadTask && ((LoadTask) pending).item == item
                && ((LoadTask) pending).getStatus() != AsyncTask.Status.FINISHED && !((LoadTask) pending).isCancelled()) {
            return;
        }
        cancelWork(imageView);
        final LoadTask task = new LoadTask(item, imageView);
        imageView.setTag(task);
        imageView.setImageResource(loadingImageResId);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pausing holds back decoding (e.g. while the grid flings); resuming lets waiting tasks go on.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While set, running tasks stop without decoding or showing their thumbnail.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    /**
     * The cache lives in memory only: there is nothing to write out, and its thumbnails stay for
     * when the grid comes back.
     */
    public void flushCache() {
    }

    /**
     * Stops using the cache; it stays with its retained fragment for a screen recreated after a
     * configuration change and goes with the activity otherwise.
     */
    public void closeCache() {
        memoryCache = null;
    }

    private static void cancelWork(ImageView imageView) {
        final Object pending = imageView.getTag();
        if (pending instanceof LoadTask) {
            ((LoadTask) pending).cancel(true);
            imageView.setTag(null);
        }
    }

    private Bitmap decodeThumbnail(MediaItem item, int size) {
        final Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(item.getMediaId()));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The largest power of two that keeps both sides at least the requested size (the grid
        // crops its square cells from the centre).
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= size && options.outHeight / (inSampleSize * 2) >= size) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = decodeStream(uri, options);
        if (bitmap == null || item.getOrientation() == 0) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(item.getOrientation());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to release
                }
            }
        }
    }

    /**
     * Decodes one thumbnail; the view it loads for carries it as its tag, so a view recycled for
     * another item no longer matches.
     */
    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final MediaItem item;
        private final WeakReference<ImageView> viewReference;
        private final int size = imageSize;

        LoadTask(MediaItem item, ImageView imageView) {
            this.item = item;
            this.viewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseWorkLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || exitTasksEarly || getAttachedImageView() == null) {
                return null;
            }
            final Bitmap bitmap = decodeThumbnail(item, size);
            final LruCache<String, Bitmap> cache = memoryCache;
            if (bitmap != null && cache != null) {
                cache.put(String.valueOf(item), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            final ImageView imageView = getAttachedImageView();
            if (bitmap == null || isCancelled() || exitTasksEarly || imageView == null) {
                return;
            }
            imageView.setTag(null);
            imageView.setImageBitmap(bitmap);
        }

        private ImageView getAttachedImageView() {
            final ImageView imageView = viewReference.get();
            return imageView != null && imageView.getTag() == this ? imageView : null;
        }
    }

    /**
     * Headless fragment kept across configuration changes; it only holds the memory cache.
     */
    public static class RetainFragment extends Fragment {
        LruCache<String, Bitmap> cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
