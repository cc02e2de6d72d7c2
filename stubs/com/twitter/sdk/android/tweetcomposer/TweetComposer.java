package com.twitter.sdk.android.tweetcomposer;

// Stand-in for the Twitter kit's TweetComposer (the kit is not here): hands the text and the
// image to the Twitter app with a send intent.

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    /** Builder of a tweet. */
    public static class Builder {
        private final Context context;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        /** Sets the tweet's text. */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** Sets the tweet's image. */
        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /** Shows the composer: sends the text and image to the Twitter app. */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage("com.twitter.android");
            context.startActivity(intent);
        }
    }
}
