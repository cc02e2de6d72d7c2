package com.facebook.share.model;

// Stand-in for the Facebook SDK's SharePhotoContent (the SDK is not here): the photo to share.

public class SharePhotoContent {
    private final SharePhoto photo;

    private SharePhotoContent(SharePhoto photo) {
        this.photo = photo;
    }

    public SharePhoto getPhoto() {
        return photo;
    }

    /** Builder. */
    public static class Builder {
        private SharePhoto photo;

        /** Sets the photo. */
        public Builder addPhoto(SharePhoto photo) {
            this.photo = photo;
            return this;
        }

        /** Builds the content. */
        public SharePhotoContent build() {
            return new SharePhotoContent(photo);
        }
    }
}
