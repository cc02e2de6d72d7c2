package co.dorvara.piclabstudio.analytics.cache;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Settings of an image memory cache: its name and its size as a share of the memory the system
 * gives this app.
 */
public class ImageCacheParams {
    private final String uniqueName;
    /**
     * Memory the system gives this app, in kilobytes.
     */
    private final int memoryClassKb;
    private float memCacheSizePercent = 0.1f;

    public ImageCacheParams(Context context, String uniqueName) {
        this.uniqueName = uniqueName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.memoryClassKb = activityManager.getMemoryClass() * 1024;
    }

    /**
     * @param percent share of the app's memory for the cache, e.g. 0.25f for a quarter
     */
    public void setMemCacheSizePercent(float percent) {
        this.memCacheSizePercent = percent;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /**
     * @return the cache size in kilobytes
     */
    public int getMemCacheSize() {
        return Math.round(memCacheSizePercent * memoryClassKb);
    }
}
