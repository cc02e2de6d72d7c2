package com.facebook.share.a;

// Stand-in for the Facebook SDK's share dialog (shrunk name kept; the SDK is not here): hands the
// photo to the Facebook app with a send intent.

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.SharePhotoContent;

public class a_2 {
    /** Shows the share: sends the content's photo to the Facebook app. */
    public static void a(Activity activity, SharePhotoContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, content.getPhoto().getImageUri());
        intent.setPackage("com.facebook.katana");
        activity.startActivity(intent);
    }
}
