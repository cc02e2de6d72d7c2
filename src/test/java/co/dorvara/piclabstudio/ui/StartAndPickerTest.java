/*
 * Robolectric tests that drive the splash screen, the photo picker and app start, then check the
 * intents each one launches and what the picker shows. The nested Photos provider is registered
 * under the MediaStore authority. It gives the picker two known photo rows and answers the scan
 * call for camera output. The helpers build the picker, register a link-viewing activity with the
 * shadow package manager, and read the grid cells' state. The timing, waiting and photo-file
 * helpers (`idle`, `waitUntil`, `photo`) come from RobolectricCase.
 */
package co.dorvara.piclabstudio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.model.parse.StickerPack;

import com.parse.ParseQuery;

/** The splash, the photo picker and the app's start wiring. */
public class StartAndPickerTest extends RobolectricCase {

    /** The device's photos as MediaStore serves them: id 7 upright, id 9 stored turned by 90 degrees. */
    public static class Photos extends ContentProvider {
        /**
         * Returning true marks the provider as ready; it keeps no state.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are all ignored, so every query gets the
            // same two rows. Id 9, with the later DATE_TAKEN, is listed first, which is why grid
            // child 0 below is the turned photo and child 1 is id 7.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN});
            cursor.addRow(new Object[]{9, 90, 2000L});
            cursor.addRow(new Object[]{7, 0, 1000L});
            return cursor;
        }

        /** The scan Android runs on a file:// capture output for apps that target API 29 or lower: it answers the file's Uri. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The method name and extras are ignored; only the path is turned into a file Uri
            // under EXTRA_STREAM.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as PNG, whatever it points to.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert stores nothing and returns null, and delete and
            // update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Activity picker() {
        // setup() takes the picker through create, start, resume and visible, so its views are
        // attached and laid out.
        return Robolectric.buildActivity(ImagePickActivity.class).setup().get();
    }

    /** An app of the given package that views links of the given scheme. */
    private static void viewer(String packageName, String scheme) {
        // Adds an activity named packageName + ".View" with a VIEW filter in the DEFAULT category
        // for the scheme, so intent resolution for such links finds this package.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName(packageName, packageName + ".View");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    private static boolean loaded(View cell) {
        // Both conditions are required: the cell's tag must be cleared and it must show a
        // BitmapDrawable. The grid test waits for this on every cell before reading pixels.
        return cell.getTag() == null && ((ImageView) cell).getDrawable() instanceof BitmapDrawable;
    }

    private static Bitmap bitmap(View cell) {
        // Casts without checking, so call it only after loaded has returned true.
        return ((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap();
    }

    @Test
    public void splashShowsTwoSecondsThenThePicker() {
        // Stops at resume rather than calling setup(), matching the second test's lifecycle.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
        // Advancing 1999 ms and then 1 ms pins the delay at exactly 2000 ms. peek leaves a started
        // intent queued, while getNext consumes it.
        idle(1999);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        assertEquals(ImagePickActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Its window shows the placeholder mark on the background, not a blank window.
        Drawable window = splash.getWindow().getDecorView().getBackground();
        // Draws the window background into a 200 x 200 bitmap. A corner pixel and the centre pixel
        // differ only if more than a flat colour is drawn.
        Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        window.setBounds(0, 0, 200, 200);
        window.draw(new Canvas(shown));
        assertNotEquals(shown.getPixel(5, 5), shown.getPixel(100, 100));
    }

    /** The wait is posted on resume and dropped on pause. */
    @Test
    public void splashLeftEarlyLaunchesNothingAndReturningRestartsTheWait() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        ShadowActivity splash = shadowOf(controller.get());
        // Left at 1500 ms. Nothing starts in the following 5000 ms, so the pending launch was
        // removed, not just delayed.
        idle(1500);
        controller.pause().stop();
        idle(5000);
        assertNull(splash.peekNextStartedActivity());
        // After returning, a full 2000 ms is needed again (nothing at 1999), so the wait restarts
        // from zero instead of resuming from 1500. The last 5000 ms prove that only one launch was
        // queued.
        controller.restart().resume();
        idle(1999);
        assertNull(splash.peekNextStartedActivity());
        idle(1);
        assertNotNull(splash.getNextStartedActivity());
        idle(5000);
        assertNull("launched once", splash.getNextStartedActivity());
    }

    @Test
    public void gridShowsTheDevicePhotosAndTapOpensTheEditor() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the picker's image queries to Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // A single 600 x 400 file backs both ids; only the orientation column tells the two apart.
        final File file = new File(photo("media.png", 600, 400).getPath());
        for (String id : new String[]{"7", "9"}) {
            // The supplier opens a fresh stream on each read. The IOException is wrapped because
            // the supplier cannot throw checked exceptions.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> {
                        try {
                            return new FileInputStream(file);
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    });
        }
        Activity activity = picker();
        final GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Thumbnails load asynchronously, so the test waits until both cells are loaded.
        waitUntil(() -> grid.getChildCount() == 2 && loaded(grid.getChildAt(0)) && loaded(grid.getChildAt(1)));
        // Decoded down to the cell size (600 x 400 halved), the second turned upright by its orientation.
        Bitmap upright = bitmap(grid.getChildAt(1));
        assertEquals(300, upright.getWidth());
        assertEquals(200, upright.getHeight());
        // The source is red on the left and blue on the right. In the turned bitmap that red left
        // edge has become the top, and the width is now 200.
        assertEquals(Color.RED, upright.getPixel(10, 100));
        assertEquals(Color.BLUE, upright.getPixel(290, 100));
        Bitmap turned = bitmap(grid.getChildAt(0));
        assertEquals(200, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(100, 10));
        assertEquals(Color.BLUE, turned.getPixel(100, 290));

        // Position 1 is the id 7 row, so the editor gets the content Uri with "7" appended.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), editor.getData());

        // No camera app on this device: the camera button starts nothing.
        activity.findViewById(R.id.camera_button).performClick();
        // No ResolveInfo for the capture action is registered in this test, so nothing can handle
        // it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void albumsAndCameraResultsOpenTheEditor() throws Exception {
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // An empty ResolveInfo is enough for the capture intent to resolve, so the camera button
        // launches it here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new ResolveInfo());
        // The controller is kept so the picker can be recreated later in the test.
        ActivityController<ImagePickActivity> controller = Robolectric.buildActivity(ImagePickActivity.class).setup();
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.albums_button).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled result with null data must leave the start queue empty.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled pick opens nothing", shadow.getNextStartedActivity());
        activity.findViewById(R.id.albums_button).performClick();
        pick = shadow.getNextStartedActivity();
        Uri picked = photo("picked.png", 60, 40);
        // The picked Uri reaches the editor unchanged.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getData());

        activity.findViewById(R.id.camera_button).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file already exists when the capture intent is sent.
        assertTrue(new File(output.getPath()).isFile());
        // The result carries no data, so the picker has to use the output Uri it handed out. It
        // broadcasts a scan for that file as its latest broadcast, then opens the editor on it.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(output, broadcasts.get(broadcasts.size() - 1).getData());
        assertEquals(output, shadow.getNextStartedActivity().getData());
        // The same capture is handled once.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertNull(shadow.getNextStartedActivity());

        // A capture that ends after the picker was recreated behind the camera still opens.
        activity.findViewById(R.id.camera_button).performClick();
        output = shadow.getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Activity recreated = controller.recreate().get();
        // The result goes straight to the fragment found under the "ImagePickActivity" tag, with
        // request code 2. The output Uri must therefore survive recreation there.
        recreated.getFragmentManager().findFragmentByTag("ImagePickActivity").onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(recreated).getNextStartedActivity().getData());
    }

    @Test
    public void inspirationOpensInstagramOrItsWebPage() {
        // With checkActivities on, startActivity throws when nothing resolves the intent, so every
        // intent launched below must resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        viewer("org.example.browser", "http");
        Activity activity = picker();
        idle(100);
        // After 100 ms of layout, the button's first child, a TextView, fits on one line.
        assertEquals(1, ((TextView) ((ViewGroup) activity.findViewById(R.id.inspiration_button)).getChildAt(0)).getLineCount());
        activity.findViewById(R.id.inspiration_button).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // With only a browser installed, the intent names no package and points at the
        // instagram.com host.
        assertNull(web.getPackage());
        assertEquals("instagram.com", web.getData().getHost());

        // Once that package also views http links, the button targets it directly with
        // ACTION_VIEW.
        viewer("com.instagram.android", "http");
        activity.findViewById(R.id.inspiration_button).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals(Intent.ACTION_VIEW, app.getAction());
    }

    /** The app's start set Parse up with the server named in its resources. */
    @Test
    public void appStartConnectsParseToTheServer() throws Exception {
        // Ordering by the "order" key makes the index-based name checks stable.
        List<StickerPack> packs = ParseQuery.getQuery(StickerPack.class).orderByAscending("order").find();
        assertEquals(2, packs.size());
        assertEquals("Shapes", packs.get(0).getName());
        assertEquals("Premium Shapes", packs.get(1).getName());
    }
}
