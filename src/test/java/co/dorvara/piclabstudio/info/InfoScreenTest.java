/*
 * Drives the info screen under Robolectric, starting at the editor's info button and the
 * InfoActivity it starts, then through its two web pages and back, and out to the mail and store
 * intents it starts. A shadow replaces Activity.onBackPressed for the whole class so that back
 * pops the fragment back stack before finishing. The second test depends on that to tell a page
 * from the list. The helpers web and started each tap one button and return what it produced; web
 * also checks that the page's back button returns to a visible list.
 */
package co.dorvara.piclabstudio.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;
import co.dorvara.piclabstudio.ui.EditActivity;
import co.dorvara.piclabstudio.ui.TextLayerTest;

/** The info screen, opened from the editor's info button. */
@Config(shadows = InfoScreenTest.PlatformBack.class)
public class InfoScreenTest extends RobolectricCase {

    /** Robolectric's Activity.onBackPressed only finishes; Android's pops the fragment back stack first. */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        /**
         * Robolectric injects the real activity being shadowed, so the override can reach its
         * fragment manager and finish it.
         */
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            // popBackStackImmediate returns false when the stack is empty, so back finishes only
            // when no pushed page is left; on the list, with nothing pushed, the first back closes
            // the screen.
            if (!activity.getFragmentManager().popBackStackImmediate()) {
                activity.finish();
            }
        }
    }

    /**
     * Returns the page title and the last loaded URL joined by one space, so a caller checks both
     * with one assertEquals; the help button, for example, gives the upper-cased help title, a
     * space, then the help URL. It leaves the list showing, so calls can follow one another on the
     * same screen.
     */
    private static String web(Activity info, int button) {
        info.findViewById(button).performClick();
        idle(1000);
        // The shadow records the URL passed to the WebView; the test compares that recorded string
        // only.
        String url = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
        String title = ((TextView) info.findViewById(R.id.tv_info_web_title)).getText().toString();
        // The page's own back button returns to the list.
        info.findViewById(R.id.btn_info_web_back).performClick();
        idle(1000);
        assertFalse(info.isFinishing());
        assertTrue(info.getFragmentManager().findFragmentByTag("listfragment").isVisible());
        return title + " " + url;
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees only what this click started, or null if the click started nothing.
     */
    private static Intent started(Activity info, int button) {
        info.findViewById(button).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void infoScreenShowsVersionPagesMailAndStoreListing() throws Exception {
        EditActivity editor = TextLayerTest.open();
        editor.findViewById(R.id.btn_bottom_info).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent the editor started, so whatever the editor put
        // in it reaches the screen.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        idle(1000);
        assertEquals(info.getString(R.string.app_name) + " 1.0",
                ((TextView) info.findViewById(R.id.version_text)).getText().toString());

        assertEquals(info.getString(R.string.help_and_hints).toUpperCase() + " https://support.example/hc/en-us/sections/203737078-Features",
                web(info, R.id.btn_info_help));
        assertEquals(info.getString(R.string.inspiration_caps).toUpperCase() + " http://inspiration.example/gallery",
                web(info, R.id.btn_info_inspiration));

        // Mail goes through a chooser, and the SENDTO intent inside it carries a mailto address.
        Intent chooser = started(info, R.id.btn_info_get_in_touch);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@studio.example", mail.getData().getSchemeSpecificPart());
        // Rating opens the store page of this app's own package, while the other store button must
        // point at a different id.
        assertEquals("market://details?id=" + info.getPackageName(), started(info, R.id.btn_info_rate_review).getData().toString());
        Uri app = started(info, R.id.btn_info_get_piclab).getData();
        assertEquals("market", app.getScheme());
        assertNotEquals(info.getPackageName(), app.getQueryParameter("id"));
    }

    /**
     * Back on the list closes the screen instead of popping the list and leaving it empty;
     * recreated on a page, the screen shows that page again over one list.
     */
    @Test
    public void backOnTheListClosesTheInfoScreen() {
        ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class).setup();
        idle(1000);
        controller.get().findViewById(R.id.btn_info_help).performClick();
        idle(1000);
        // recreate destroys and rebuilds the activity while the help page is shown; the page's URL
        // and title must come back.
        InfoActivity info = controller.recreate().get();
        idle(1000);
        assertEquals("https://support.example/hc/en-us/sections/203737078-Features",
                shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(info.getString(R.string.help_and_hints).toUpperCase(),
                ((TextView) info.findViewById(R.id.tv_info_web_title)).getText().toString());
        // The first back pops the page and leaves the list; the second, with an empty back stack,
        // finishes.
        info.onBackPressed();
        idle(1000);
        assertFalse(info.isFinishing());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }
}
