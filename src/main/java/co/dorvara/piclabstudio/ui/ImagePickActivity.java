/*
 * Hosts an ImagePickFragment in the content view. The tag lookup keeps a second fragment from
 * being added when the activity is recreated, because the fragment manager restores the first one.
 */
package co.dorvara.piclabstudio.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class ImagePickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getFragmentManager().findFragmentByTag("ImagePickActivity") == null) {
            FragmentTransaction transaction =
                    getFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, new ImagePickFragment(), "ImagePickActivity");
            transaction.commit();
        }
    }
}
