package com.facebook.share.widget;

// Stand-in for the Facebook SDK's ShareDialog (the SDK is not here): hands the photo to the
// Facebook app with a send intent.

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    /** Shows the share: sends the content's photo to the Facebook app. */
    public static void show(Activity activity, SharePhotoContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, content.getPhoto().getImageUri());
        intent.setPackage("com.facebook.katana");
        activity.startActivity(intent);
    }
}
