/*
 * Sets up process-wide services, in an order that matters: the Parse subclasses are registered
 * before the client is initialized, and every Parse setting is read from this app's string
 * resources.
 */
package co.dorvara.piclabstudio;

import android.app.Application;

import co.dorvara.piclabstudio.analytics.Analytics;
import co.dorvara.piclabstudio.model.parse.Artwork;
import co.dorvara.piclabstudio.model.parse.StickerPack;

import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Runs once per process: starts analytics and connects Parse to the server named in res/values/parse.xml.
 */
public class PicLabApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Analytics.initialize(this);

        // Parse needs subclasses registered before initialize, so that fetched objects come back
        // as Artwork and StickerPack instances.
        ParseObject.registerSubclass(Artwork.class);
        ParseObject.registerSubclass(StickerPack.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
