package co.dorvara.piclabstudio.analytics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.util.TypedValue;

/**
 * Screen measures, bitmap and gradient helpers, and helpers that open other apps
 */
public class DisplayUtils {

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A mutable copy of the bitmap in the given config.
     */
    public static Bitmap convertBitmap(Bitmap bitmap, Bitmap.Config config) {
        Bitmap converted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        new Canvas(converted).drawBitmap(bitmap, 0, 0, null);
        return converted;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches the app; when it is not installed its store listing opens instead.
     */
    public static void openApp(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            openStoreListing(context, packageName);
        }
    }

    /**
     * Opens the app's page in the store app, or on the store's web site without a store app.
     */
    public static void openStoreListing(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * A linear gradient over a width x height box from the first colour to the second, along the
     * angle in degrees as TextItemView reads it: 0 runs from the top edge down to the bottom edge,
     * 90 from the right edge to the left one. The line spans the box's extent along that angle.
     */
    public static Shader createGradientShader(int width, int height, int firstColor, int secondColor, float degree) {
        final double radians = Math.toRadians(degree);
        final float dx = (float) -Math.sin(radians);
        final float dy = (float) Math.cos(radians);
        final float halfLength = (Math.abs(width * dx) + Math.abs(height * dy)) / 2f;
        final float centerX = width / 2f;
        final float centerY = height / 2f;
        return new LinearGradient(centerX - dx * halfLength, centerY - dy * halfLength,
                centerX + dx * halfLength, centerY + dy * halfLength,
                firstColor, secondColor, Shader.TileMode.CLAMP);
    }
}
