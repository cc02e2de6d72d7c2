/*
 * Checks both ends of sharing. The editor's share button writes the edited photo, with its text
 * layer, to a JPEG and starts ShareActivity on it. ShareActivity's rows each start a send intent
 * for the image, except the gallery row, which copies it into the public pictures album. Installed
 * targets are faked through ShadowPackageManager, so the number of rows depends on what is
 * installed. rows opens a fresh share screen on each call and returns its TextView rows in order.
 */
package co.dorvara.piclabstudio.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.filter.PicLabView;

/** The editor's export and the share screen's options. */
public class ShareTest extends RobolectricCase {

    /** Share exports photo and text layer at the input's size, turned a quarter. */
    @Test
    public void shareButtonExportsTurnedPhotoWithLayers() throws Exception {
        // A 600x400 photo loads as 1440x960.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .setData(photo("export.png", 600, 400));
        final EditActivity editor = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        final PicLabView view = (PicLabView) editor.findViewById(R.id.piclab_filter_view);
        waitUntil(() -> view.getInputWidth() > 0);
        editor.findViewById(R.id.btn_bottom_add_text).performClick();
        editor.onRotate(90); // the orientation panel's right turn
        idle(500);
        ViewGroup topBar = (ViewGroup) editor.findViewById(R.id.top_bar);
        // The share button is the top bar's last child.
        topBar.getChildAt(topBar.getChildCount() - 1).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent shown = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shown.getComponent().getClassName());
        // The intent's data holds the file path of the exported JPEG.
        Bitmap jpeg = BitmapFactory.decodeFile(shown.getData().getPath());
        // The export is at input size turned a quarter, so 1440x960 becomes 960x1440.
        assertEquals(960, jpeg.getWidth());
        assertEquals(1440, jpeg.getHeight());
        assertTrue(Color.red(jpeg.getPixel(480, 5)) > 200); // the left half turned to the top
        // The blue right half ends at the bottom.
        assertTrue(Color.blue(jpeg.getPixel(480, 1435)) > 200);
        int[] pixels = new int[960 * 1440];
        jpeg.getPixels(pixels, 0, 960, 0, 0, 960, 1440);
        int white = 0; // the text layer's white letters: the red and blue photo has no green
        for (int c : pixels) {
            // Counts pixels with green above 220; only the layer's letters can reach that, so more
            // than 100 of them shows the layer was drawn into the export.
            white += Color.green(c) > 220 ? 1 : 0;
        }
        assertTrue(white > 100);
    }

    /** The share screen lists installed targets, each sends the image; gallery copies it. */
    @Test
    public void shareScreenOptions() throws Exception {
        Uri image = photo("shared.png", 60, 40);
        assertEquals(3, rows(image).size()); // gallery, VidLab and other apps are always there

        String[] apps = {"com.instagram.android", "com.facebook.katana", "com.twitter.android",
                "com.google.android.gm"};
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // Installing these four packages takes the row count from three to seven.
            packages.installPackage(info);
        }
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = apps[3];
        gmail.activityInfo.name = "Compose";
        // Registers the mail package's activity as a handler of plain-text sends; its package is
        // what the email row's intent is expected to target.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);

        List<TextView> rows = rows(image);
        // The rows were inflated in the share activity, so their context is that activity.
        ShareActivity share = (ShareActivity) rows.get(0).getContext();
        int[] labels = {R.string.gallery, R.string.instagram, R.string.vidlab, R.string.facebook,
                R.string.twitter, R.string.email, R.string.other_apps};
        // Each row's expected target is a package, the store URL for the row whose app is not
        // installed, or the chooser action; row 0, the gallery, is checked after the loop.
        String[] targets = {null, apps[0], "market://details?id=com.dorvara.vidlab", apps[1], apps[2],
                apps[3], Intent.ACTION_CHOOSER};
        assertEquals(labels.length, rows.size());
        for (int k = 1; k < labels.length; k++) {
            assertTrue(rows.get(k).getText().toString().endsWith(share.getString(labels[k])));
            rows.get(k).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            if (k == 2) {
                assertEquals(targets[k], sent.getDataString()); // VidLab absent: its store listing
                continue;
            }
            // The other-apps row wraps the send in a chooser, and the inner intent is checked like
            // the rest.
            if (k == 6) {
                assertEquals(targets[k], sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            } else {
                assertEquals(targets[k], sent.getPackage());
            }
            // Row 4 also carries the share text.
            if (k == 4) {
                assertEquals(share.getString(R.string.i_edited), sent.getStringExtra(Intent.EXTRA_TEXT));
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The screen is finishing after these sends.
        assertTrue(share.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        rows.get(0).performClick();
        // Saving reports back through a toast, so the test waits for it before looking for the
        // copy.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(share.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The copy's path is taken from the last broadcast sent, which carries the saved file's
        // URI.
        File copy = new File(scans.get(scans.size() - 1).getData().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                share.getString(R.string.album_name)), copy.getParentFile());
        // The copy has the same length as the source, which shows the bytes were copied whole.
        assertEquals(new File(image.getPath()).length(), copy.length());
    }

    /** The share screen's option rows, opened on the image. */
    private static List<TextView> rows(Uri image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setData(image);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) share.findViewById(R.id.share_items_list);
        List<TextView> rows = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            // Children that are not TextViews are skipped, and the rows keep their order.
            if (list.getChildAt(k) instanceof TextView) {
                rows.add((TextView) list.getChildAt(k));
            }
        }
        return rows;
    }
}
