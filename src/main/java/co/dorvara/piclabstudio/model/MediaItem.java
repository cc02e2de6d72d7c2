/*
 * Describes one MediaStore image by its id, together with a list position, progress, orientation
 * and thumbnail size set by callers; toString turns the id into the image's content URI.
 */
package co.dorvara.piclabstudio.model;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaItem {
    private int mediaId;
    private int position;
    private int progress;
    /**
     * Degrees the photo must be turned clockwise to show upright (MediaStore's ORIENTATION).
     */
    private int orientation;
    private int thumbnailSize;

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    @Override
    public String toString() {
        // Appends the id as a path segment to the external images content URI; for example,
        // mediaId 42 gives that URI followed by "/42".
        return String.valueOf(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId + ""));
    }
}
