package co.dorvara.piclabstudio.analytics;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Builds the system intents that let the user pick a photo. Each result carries the picked
 * image's Uri in its data.
 */
public class AlbumIntentFactory {

    /**
     * Pick one photo from the device's gallery (MediaStore images).
     */
    public static Intent createPickIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Pick one image from any album or app that serves images.
     */
    public static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
