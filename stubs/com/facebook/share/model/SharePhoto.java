package com.facebook.share.model;

// Stand-in for the Facebook SDK's SharePhoto (the SDK is not here): the photo to share, by Uri.

import android.net.Uri;

public class SharePhoto {
    private final Uri imageUri;

    private SharePhoto(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /** Builder. */
    public static class Builder {
        private Uri imageUri;

        /** Sets the photo's Uri. */
        public Builder setImageUrl(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /** Builds the photo. */
        public SharePhoto build() {
            return new SharePhoto(imageUri);
        }
    }
}
