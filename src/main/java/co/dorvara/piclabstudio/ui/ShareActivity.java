/*
 * Shows a list of save and share targets for the image whose Uri arrives as the intent data, over
 * a styled backdrop. populateShareOptions picks option indexes, some only when a given package is
 * installed, and addShareViews turns each into a two-line label with separators between them. Each
 * index selects a label pair from the two parallel arrays and an action in performShareAction, and
 * after any action the activity finishes with a slide-out animation. Saving copies the image into
 * a public pictures album on a background task, then points imageUri at the copy and asks the
 * media scanner to index it.
 */
package co.dorvara.piclabstudio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.DisplayUtils;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.style.ActivityStyler;
import co.dorvara.piclabstudio.ui.widget.CustomFontSpan;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareActivity extends Activity {
    private static final String logTag = Logger.makeLogTag(ShareActivity.class);

    /**
     * Parallel to targetLabels: one index gives the verb line and the target line of one option,
     * and performShareAction switches on the same index, so all three must change together.
     */
    private static final int[] actionLabels = new int[]{
            R.string.save_to,
            R.string.share_with,
            R.string.convert_to,
            R.string.share_with,
            R.string.share_with,
            R.string.send_as,
            R.string.share_with
    };

    private static final int[] targetLabels = new int[]{
            R.string.gallery,
            R.string.instagram,
            R.string.vidlab,
            R.string.facebook,
            R.string.twitter,
            R.string.email,
            R.string.other_apps
    };

    /**
     * Option indexes in display order; 0, 2 and 6 are always added, the others only when their
     * package is installed.
     */
    private ArrayList<Integer> shareOptions = new ArrayList<Integer>();

    /**
     * Read from the intent data and replaced by the saved file's Uri after a successful save.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // An alpha of 51 is 20 percent of 255.
        ActivityStyler.getInstance().withAlpha(51)
                .withFilterColor(ContextCompat.getColor(this, R.color.blur_behind_color)).applyTo(this);

        if (getIntent() != null) {
            imageUri = getIntent().getData();
        }

        populateShareOptions();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Pairs with finish(), which plays push_out on the way out.
        overridePendingTransition(R.anim.pull_in, R.anim.stay_still);
    }

    private void populateShareOptions() {
        shareOptions.add(0); // Save to gallery
        if (DisplayUtils.isAppInstalled(this, "com.instagram.android")) { shareOptions.add(1); } // IG
        shareOptions.add(2); // VidLab
        if (DisplayUtils.isAppInstalled(ShareActivity.this, "com.facebook.katana")) { // FB
            shareOptions.add(3);
        }
        if (DisplayUtils.isAppInstalled(ShareActivity.this, "com.twitter.android")) { // Twitter
            shareOptions.add(4);
        }
        if (DisplayUtils.isAppInstalled(this, "com.google.android.gm")) { shareOptions.add(5); } // Email
        // Always offered; opens the system chooser.
        shareOptions.add(6);

        addShareViews();
    }

    private void addShareViews() {
        ViewGroup shareItemsLayout = (ViewGroup) findViewById(R.id.share_items_list);
        if (shareItemsLayout != null) {
            // Separators go only between rows: with 4 options the loop adds rows 0 to 3 and a
            // separator after rows 0, 1 and 2.
            for (int i = 0; i < shareOptions.size(); i++) {
                shareItemsLayout.addView(createShareItemView(shareOptions.get(i), shareItemsLayout));

                // Add separator in between
                if (i != shareOptions.size() - 1) {
                    View separator = getLayoutInflater().inflate(R.layout.share_separator, shareItemsLayout, false);
                    shareItemsLayout.addView(separator);
                }
            }
        }
    }

    private View createShareItemView(final int index, ViewGroup parent) {
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.share_item, parent, false);

        SpannableStringBuilder actionText = new SpannableStringBuilder(getString(actionLabels[index]));
        actionText.setSpan(new AbsoluteSizeSpan(15, true), 0, actionText.length(), 0);
        actionText.setSpan(new CustomFontSpan(this, "fonts/MuseoSans_500.otf"), 0, actionText.length(), 0);

        SpannableStringBuilder targetText = new SpannableStringBuilder(getString(targetLabels[index]));
        targetText.setSpan(new AbsoluteSizeSpan(29, true), 0, targetText.length(), 0);
        targetText.setSpan(new StyleSpan(Typeface.BOLD), 0, targetText.length(), 0);
        targetText.setSpan(new CustomFontSpan(this, "fonts/MuseoSans_700.otf"), 0, targetText.length(), 0);

        view.setText(actionText.append("\n").append(targetText));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performShareAction(index);
            }
        });

        return view;
    }

    /**
     * An index outside 0 to 6 does nothing but still finishes. finish runs right after each action
     * is started; a save keeps copying on its AsyncTask.
     */
    private void performShareAction(int index) {
        switch (index) {
            case 0:
                saveToGallery();
                break;
            case 1:
                shareToInstagram();
                break;
            case 2:
                DisplayUtils.openApp(ShareActivity.this, "com.dorvara.vidlab");
                break;
            case 3:
                shareToFacebook();
                break;
            case 4:
                shareToTwitter();
                break;
            case 5:
                shareViaEmail();
                break;
            case 6:
                shareViaChooser();
                break;
        }

        finish();
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.push_out);
    }

    private void saveToGallery() {
        new SaveImageTask().execute();
    }

    private void shareToInstagram() {
        // The explicit package limits the send to that one app.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setPackage("com.instagram.android");
        startActivity(shareIntent);
    }

    private void shareToFacebook() {
        // The image is passed by its Uri to the share dialog, which is shown over this activity.
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(imageUri).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        ShareDialog.show(ShareActivity.this, content);
    }

    private void shareToTwitter() {
        new TweetComposer.Builder(ShareActivity.this)
                .text(getString(R.string.i_edited))
                .image(imageUri)
                .show();
    }

    /**
     * Looks for the matching mail package among the apps that handle a plain text send and targets
     * it; if none matches, the intent stays implicit and the system offers its own choice.
     */
    public void shareViaEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = getPackageManager();
        if (pm != null) {
            List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                    intent.setPackage(info.activityInfo.packageName);
                    break;
                }
            }
        }
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));

        startActivity(intent);
    }

    /**
     * createChooser always shows the picker, titled with R.string.select_app, even when one app
     * could handle the send.
     */
    private void shareViaChooser() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, getText(R.string.select_app)));
    }

    /**
     * Runs the copy off the main thread; the toast is posted back with runOnUiThread because
     * doInBackground runs on a worker thread.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            saveImageToAlbum();
            return null;
        }

        /**
         * Called after imageUri points at the new file, so the scan request names the copy rather
         * than the source.
         */
        private void scanMediaFile() {
            // tell others about new image
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(imageUri);
            ShareActivity.this.sendBroadcast(mediaScanIntent);
        }

        /**
         * createTempFile puts a generated number between the name and ".jpg", so two saves within
         * the same second get different files.
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("MM-dd-HH.mm.ss").format(new Date());
            String imageFileName = "PicLabStudio_" + timeStamp;

            return File.createTempFile(imageFileName, ".jpg", getAlbumDirectory());
        }

        private String getAlbumName() {
            return getString(R.string.album_name);
        }

        /**
         * Returns null when the album folder cannot be created, and also when storage is not
         * mounted because storageDir is still null then. mkdirs returns false for a folder that
         * already exists too, so exists() tells that case apart from a real failure.
         */
        private File getAlbumDirectory() {
            File storageDir = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment
                        .DIRECTORY_PICTURES), getAlbumName());
                if (storageDir != null) {
                    if (!storageDir.mkdirs()) {
                        if (!storageDir.exists()){
                            Logger.error(logTag, "failed to create directory");
                            return null;
                        }
                    }
                }
            } else {
                Logger.error(logTag, "External storage is not mounted READ/WRITE.");
            }

            return storageDir;
        }

        private void saveImageToAlbum() {
            File imageFile = null;
            try {
                imageFile = createImageFile();
                try (InputStream is = getContentResolver().openInputStream(imageUri);
                     OutputStream os = new FileOutputStream(imageFile)) {
                    // Copies in 1024 byte chunks until read returns -1 at the end of the stream;
                    // try-with-resources closes both streams even if the copy throws.
                    byte[] data = new byte[1024];
                    int len = 0;
                    while ((len = is.read(data)) > 0) {
                        os.write(data, 0, len);
                    }
                }

                // Reached only after a complete copy; an IOException skips the Uri swap, the scan
                // and the toast, and is only logged.
                imageUri = Uri.fromFile(imageFile);

                scanMediaFile();

                ShareActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShareActivity.this, R.string.image_saved, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            } catch (IOException ioe) {
                Logger.error(logTag, ioe.getMessage());
            }
        }
    }
}
