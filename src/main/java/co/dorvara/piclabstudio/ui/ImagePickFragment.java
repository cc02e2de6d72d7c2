/*
 * Shows the device's MediaStore images as a grid of thumbnails, newest first, and opens a tapped
 * image in EditActivity; buttons also start the camera, an external image picker or a profile
 * link. A CursorLoader from onCreateLoader hands its cursor to onLoadFinished, which copies each
 * row into a MediaItem in ImageGridAdapter, and the adapter's cells are filled by the shared
 * ImageLoader. The adapter reports no items until the first global layout has set its column count
 * and item height. A camera capture writes into a file made beforehand, whose path is kept in
 * pendingPhotoPath and saved across recreation, so onActivityResult can scan and open it, or
 * delete it on cancel. Request code 1 marks picker results and 2 marks camera results.
 */
package co.dorvara.piclabstudio.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.AlbumIntentFactory;
import co.dorvara.piclabstudio.analytics.ImageLoader;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.analytics.cache.ImageCacheParams;
import co.dorvara.piclabstudio.model.MediaItem;
import co.dorvara.piclabstudio.ui.widget.RecyclingImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment for image picking
 */
public class ImagePickFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    private static final String TAG = Logger.makeLogTag(ImagePickFragment.class);
    /**
     * Absolute path of the file reserved for the current capture, or null when none is pending;
     * createPendingImageFile sets it and onActivityResult clears it once the result is handled.
     */
    private String pendingPhotoPath;
    private ImageGridAdapter gridAdapter;
    private ImageLoader imageLoader;
    /**
     * Pixel sizes read from dimension resources in onCreate; their sum is the width each grid
     * column needs.
     */
    private int thumbnailSize, thumbnailSpacing;
    /**
     * Last cursor delivered by the loader, kept so onDestroy can close it; null until the first
     * load finishes.
     */
    private Cursor cursor;
    /**
     * Display width in pixels, read in onCreate.
     */
    int screenWidth;

    /**
     * Click the camera button directly launch the camera
     */
    View.OnClickListener cameraButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Request code 2 is the one onActivityResult treats as a camera result.
            startCameraIntent(2);
        }
    };

    /**
     * onLoadFinished callback for CursorLoader to load images from MediaStore
     *
     * @param loader
     * @param data
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw Loader callback gives an Object; the cast holds because onCreateLoader only ever
        // builds a CursorLoader.
        loadImages(loader, (Cursor) data);
    }

    /**
     * check if system has the camera application
     *
     * @param context
     * @param action
     * @return true if can or false otherwise
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities that accept a bare implicit intent with this
        // action; one match is enough to return true.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private String getAlbumName() {
        return getString(R.string.album_name);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Thumbnail size is needed before the ImageLoader is built, which decodes at this size
        // until setItemHeight changes it.
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_pick_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_pick_thumbnail_spacing);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        gridAdapter = new ImageGridAdapter(getActivity());

        ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), "imagePickThumbs");
        cacheParams.setMemCacheSizePercent(0.25f);

        imageLoader = new ImageLoader(getActivity(), thumbnailSize);
        imageLoader.setLoadingImage(R.drawable.empty_photo);
        imageLoader.addImageCache(getFragmentManager(), cacheParams);
        // Restores the path written by onSaveInstanceState, so a camera result that arrives after
        // recreation still finds its file.
        if (savedInstanceState != null) {
            pendingPhotoPath = savedInstanceState.getString("pendingPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept, so a capture finished after the picker was recreated is still opened.
        outState.putString("pendingPhotoPath", pendingPhotoPath);
    }

    /**
     * Create the view for fragment
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return view for Fragment
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image_pick, container, false);

        FrameLayout cameraButton = (FrameLayout) v.findViewById(R.id.camera_button);
        //check if the device has the camera
        if (isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
            cameraButton.setOnClickListener(cameraButtonListener);
        } else {
            // Without a camera app the button gets no listener and stops taking clicks.
            cameraButton.setClickable(false);
        }

        v.findViewById(R.id.inspiration_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstagram();
            }
        });

        v.findViewById(R.id.albums_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photoPickerIntent = AlbumIntentFactory.createPickImageIntent();
                // Request code 1: onActivityResult opens the Uri this picker returns.
                startActivityForResult(photoPickerIntent, 1);
            }
        });

        final GridView gridView = (GridView) v.findViewById(R.id.grid_view);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageLoader.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        // The grid has no width until it is laid out, so the columns are worked out in a global
        // layout pass; until then the adapter's column count is 0 and it shows nothing.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                if (gridAdapter.getColumnCount() == 0) {
                    // Integer division rounds down. Example: width
                    // 1080, thumbnail 100, spacing 8 gives 1080 / 108 = 10 columns.
                    final int numColumns = gridView.getWidth() / (thumbnailSize + thumbnailSpacing);
                    if (numColumns > 0) {
                        // Each column gets an equal share of the width minus one spacing, and that
                        // share becomes the square cell height. Example: width 1080 over 10
                        // columns gives 108, minus spacing 8 gives 100.
                        final int columnWidth = (gridView.getWidth() / numColumns) - thumbnailSpacing;
                        gridAdapter.setColumnCount(numColumns);
                        gridAdapter.setItemHeight(columnWidth);

                        // The listener is removed only after a valid column count, so a pass with
                        // zero width leaves it in place for the next layout; the removal method
                        // was renamed in Jelly Bean, hence the version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });

        return v;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are sorted by result code first, then by request code; any other result code, or
        // an unknown request code, does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // The picker returns the chosen image as the result intent's data Uri.
                        openEditor(data.getData());
                        break;
                    case 2:
                        // The camera writes into the file passed as EXTRA_OUTPUT, so the result
                        // intent is not read; the saved path is the only way to find the photo.
                        if (pendingPhotoPath != null) {
                            final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            final Uri contentUri = Uri.fromFile(new File(pendingPhotoPath));
                            mediaScanIntent.setData(contentUri);
                            // A media scan broadcast asks the system to add the new file to
                            // MediaStore, which is what lets it show up in the grid.
                            getActivity().sendBroadcast(mediaScanIntent);
                            openEditor(contentUri);
                            // Cleared so a later result cannot reopen or delete the same file.
                            pendingPhotoPath = null;
                        }
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                // A cancelled capture leaves its empty file, which is deleted and forgotten.
                if (requestCode == 2 && pendingPhotoPath != null) {
                    new File(pendingPhotoPath).delete();
                    pendingPhotoPath = null;
                }
                break;
        }
    }

    public void onResume() {
        super.onResume();
        // Lets ImageLoader tasks run again after onPause stopped them early; initLoader then
        // reuses loader 0 and its last cursor if it already exists, and queries only the first
        // time.
        imageLoader.setExitTasksEarly(false);
        getLoaderManager().initLoader(0, null, this);
        gridAdapter.notifyDataSetChanged();
    }

    public void onPause() {
        super.onPause();
        // Unpausing before the early exit flag is set keeps no load blocked while the fragment is
        // hidden; the cache is then flushed.
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
    }

    public void onDestroy() {
        super.onDestroy();
        // The image cache is closed first; the loader teardown and cursor close share one catch,
        // so a failure there, such as a cursor that is still null because no load finished, is
        // swallowed.
        imageLoader.closeCache();
        try {
            getLoaderManager().destroyLoader(0);
            cursor.close();
            if (gridAdapter != null)
                gridAdapter = null;
        } catch (Throwable exp) {
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the row's MediaStore _ID, because the adapter's getItemId returns the MediaItem's
        // media id; appending it to the external images Uri gives that image's content Uri, e.g.
        // id 42 gives .../images/media/42.
        final Uri mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        Intent editIntent = new Intent(getActivity(), EditActivity.class);
        editIntent.setData(mediaUri);
        // From Jelly Bean the editor opens with a scale-up animation that starts from the tapped
        // cell's bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
            getActivity().startActivity(editIntent, options.toBundle());
        } else {
            startActivity(editIntent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is known; any other id returns null.
        CursorLoader cursorLoader = null;
        switch (id) {
            case 0:
                // DATE_TAKEN is fetched for the sort order; loadImages reads only _ID and
                // ORIENTATION.
                String[] projection = new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.DATE_TAKEN
                };
                // Content Provider Query - all images, newest first
                cursorLoader = new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                break;
        }
        return cursorLoader;
    }

    /**
     * Rebuilds the adapter from the cursor: it clears the items, then adds one MediaItem per row
     * in cursor order, so the grid keeps the newest-first order of the query. A null cursor leaves
     * the current items as they are.
     */
    public void loadImages(Loader<Cursor> loader, Cursor data) {
        if (data == null) {
            return;
        }
        cursor = data;
        // getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks the
        // column.
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int orientationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
        int count = cursor.getCount();
        clearAdapter();
        for (int i = 0; i < count; i++) {
            try {
                cursor.moveToPosition(i);
                MediaItem img = new MediaItem();
                img.setMediaId(cursor.getInt(idColumn));
                img.setOrientation(cursor.getInt(orientationColumn));
                // Every item carries the thumbnail size from onCreate, not the cell height
                // computed later.
                img.setThumbnailSize(thumbnailSize);
                addPhotos(img);
            } catch (CursorIndexOutOfBoundsException cursorEx) {
                // skip rows that can no longer be read
            } catch (OutOfMemoryError exp) {
                // On OutOfMemoryError the loop stops, keeping the items added so far.
                return;
            }
        }
    }

    /**
     * Nothing is done on reset, so the adapter keeps the items built from the old cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * The grid is notified after each single add rather than once at the end.
     */
    private void addPhotos(MediaItem... photos) {
        for (MediaItem photo : photos) {
            gridAdapter.addItem(photo);
            gridAdapter.notifyDataSetChanged();
        }
    }

    private void clearAdapter() {
        gridAdapter.clear();
    }

    /**
     * Open instagram with showing the inspiration URL
     */
    private void openInstagram() {
        // The app-specific link is tried first with the package set; if no activity handles it,
        // the plain web link is opened by whatever handles it.
        final Uri uri = Uri.parse("http://instagram.com/_u/sampleaccount");
        final Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramIntent.setPackage("com.instagram.android");
        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/sampleaccount")));
        }
    }

    /**
     * Start Intents for camera
     *
     * @param requestCode
     */
    private void startCameraIntent(int requestCode) {
        // For request code 2 a file is reserved and passed as EXTRA_OUTPUT; if creating it fails,
        // the path is cleared and the camera still starts without an output file, so
        // onActivityResult skips the result because no path is pending.
        final Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        switch (requestCode) {
            case 2:
                try {
                    //create a special file to hold image to be captured
                    File photoFile = createPendingImageFile();
                    pendingPhotoPath = photoFile.getAbsolutePath();
                    photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    pendingPhotoPath = null;
                }
                break;
        }
        startActivityForResult(photoCaptureIntent, requestCode);
    }

    /**
     * Creating the album directory inside the public pictures directory
     *
     * @return The file object
     */
    private File getPicturesDirectory() {
        // Returns the album folder under the public Pictures directory, creating it if needed;
        // returns null when storage is not mounted or the folder cannot be made.
        File picturesDirectory = null;
        //checking if the external storage is mounted
        //if mounted then return the album directory
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            picturesDirectory = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    getAlbumName());
            if (picturesDirectory != null) {
                // mkdirs returns false when the folder already exists, so exists() tells that case
                // apart from a real failure.
                if (!picturesDirectory.mkdirs() && !picturesDirectory.exists()) {
                    Logger.debug(TAG, "failed to create directory");
                    return null;
                }
            }
        } else {
            picturesDirectory = null;
            Logger.verbose(TAG, "External storage is not mounted READ/WRITE.");
        }
        return picturesDirectory;
    }

    /**
     * Create a new, uniquely named temporary image file in the pictures directory.
     *
     * @return the created file.
     */
    private File createTempImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // The timestamp only goes to the second, but createTempFile inserts a generated part
        // between prefix and suffix, so two captures in the same second still get distinct files;
        // a null directory makes it use the system temp directory.
        return File.createTempFile(imageFileName, ".jpg", getPicturesDirectory());
    }

    /**
     * Store the name of the file so it can be verified if saved.
     *
     * @return File object
     */
    private File createPendingImageFile() throws IOException {
        // The path is recorded as soon as the file exists, so both the success and the cancel
        // branch of onActivityResult can find it.
        File pendingFile = createTempImageFile();
        pendingPhotoPath = pendingFile.getAbsolutePath();
        return pendingFile;
    }

    /**
     * Open the selected file in EditActivity
     *
     * @param selectedImage Uri of the image to edit
     */
    private void openEditor(Uri selectedImage) {
        // Shared by picker and camera results; the Uri goes in as the intent's data, like in
        // onItemClick.
        Intent editor = new Intent(getActivity(), EditActivity.class);
        editor.setData(selectedImage);
        startActivity(editor);
    }

    /**
     * grid view adapter for image pick
     */
    private class ImageGridAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Both start at 0; a column count of 0 means no layout has been measured yet.
         */
        private int itemHeight = 0;
        private int columnCount = 0;
        private ArrayList<MediaItem> items;
        /**
         * One params object shared by every cell; it is replaced, not changed, when the height
         * changes, so getView can spot cells still holding the old height.
         */
        private AbsListView.LayoutParams itemLayoutParams;

        public ImageGridAdapter(Context context) {
            items = new ArrayList<MediaItem>();
            this.context = context;
            itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            // Reports zero items until the first layout sets a column count, so no thumbnail is
            // requested at an unknown size.
            return getColumnCount() == 0 ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The MediaStore id doubles as the stable item id that onItemClick turns into the
            // image Uri.
            return ((MediaItem) getItem(position)).getMediaId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ImageView imageView;
            // A recycled convertView is reused as is; new cells are RecyclingImageViews cropped to
            // fill the cell.
            if (convertView == null) {
                imageView = new RecyclingImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(itemLayoutParams);
            } else {
                imageView = (ImageView) convertView;
            }

            // A recycled cell may still carry params from before setItemHeight, so its height is
            // compared and the current params applied.
            if (imageView.getLayoutParams().height != itemHeight) {
                imageView.setLayoutParams(itemLayoutParams);
            }
            // The ImageLoader fills the view, showing the empty_photo placeholder set in onCreate
            // while it loads.
            imageLoader.loadImage(items.get(position), imageView);
            return imageView;
        }

        public void setItemHeight(int height) {
            // The same height returns early, so repeated layout passes cause no redraw.
            if (height == itemHeight) {
                return;
            }
            itemHeight = height;
            itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            // From here on the loader decodes thumbnails at the cell height.
            imageLoader.setImageSize(height);
            notifyDataSetChanged();
        }

        public int getColumnCount() {
            return columnCount;
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        public void addItem(MediaItem item) {
            this.items.add(item);
        }

        public void clear() {
            this.items.clear();
        }
    }
}
