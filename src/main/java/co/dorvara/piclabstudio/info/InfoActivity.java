/*
 * Shows an info screen as a stack of fragments, styled through ActivityStyler. onCreate adds the
 * list fragment once. Click handlers dispatch on the view id: they either replace the list with a
 * web fragment pushed onto the back stack, or start another activity for email or a store listing.
 * onBackPressed closes the activity when the list is visible and pops the back stack otherwise.
 * finish pairs the exit with its own animation.
 */
package co.dorvara.piclabstudio.info;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.DisplayUtils;
import co.dorvara.piclabstudio.style.ActivityStyler;

public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.getInstance().
                withAlpha(0x33).
                withFilterColor(ContextCompat.getColor(this, R.color.blur_behind_color)).
                applyTo(this);
        InfoListFragment fragment = new InfoListFragment();
        // The list fragment goes on the back stack with tag "listfragment". onBackPressed relies
        // on that tag, so a plain back press never pops it and leaves an empty activity. A
        // recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, "listfragment")
                    .addToBackStack(null)
                    .commit();
        }
        // Runs on every creation, including recreation. It plays pull_in for this activity while
        // the activity below uses stay_still.
        overridePendingTransition(R.anim.pull_in, R.anim.stay_still);
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish(), the point at which
        // overridePendingTransition applies to a finishing activity.
        super.finish();
        overridePendingTransition(0, R.anim.push_out);
    }

    /**
     * Ids not listed here do nothing. Help and inspiration stay inside this activity; the other
     * three cases hand off to outside apps.
     */
    public void btnInfoItemClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_info_help:
                openWebPage("https://support.example/hc/en-us/sections/203737078-Features", getString(R.string.help_and_hints));
                break;
            case R.id.btn_info_inspiration:
                openWebPage("http://inspiration.example/gallery", getString(R.string.inspiration_caps));
                break;
            case R.id.btn_info_get_in_touch:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "contact@studio.example", null));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.get_in_touch_lowercase)));
                break;
            case R.id.btn_info_rate_review:
                DisplayUtils.openStoreListing(this, getPackageName());
                break;
            case R.id.btn_info_get_piclab:
                // Opens the listing of a fixed other package rather than this app's own.
                DisplayUtils.openStoreListing(this, "com.apperto.piclabapp");
                break;
        }
    }

    public void btnInfoBackClicked(View view) {
        onBackPressed();
    }

    private void openWebPage(String url, String title) {
        InfoWebFragment fragment = new InfoWebFragment();
        fragment.setUrl(url);
        fragment.setTitle(title);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The first pair is the enter and exit animations for the push. The second pair plays when
        // back pops the page and the list returns.
        transaction.setCustomAnimations(
                R.animator.slide_in_right, R.animator.slide_out_left,
                R.animator.slide_in_left, R.animator.slide_out_right);
        // replace takes the list fragment out of the container, which is why the list is not
        // visible while a web page shows.
        transaction.replace(android.R.id.content, fragment, "webfragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // This tag must match the one used in onCreate. If they differ, back at the list would pop
        // it and leave an empty screen.
        Fragment listFragment = getFragmentManager().findFragmentByTag("listfragment");
        if (listFragment != null && listFragment.isVisible()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
