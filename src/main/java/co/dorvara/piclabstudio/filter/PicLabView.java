/*
 * Renders an image through GPUImage with a filter group, rotation and flips, and lays a crop view
 * over it that also shows a still copy of the rendered output. Filter, flip, rotation and crop
 * changes go through requestRender, after which RefreshTask captures the GL output in the
 * background and puts it into the crop view. A preview adds one two-input overlay to the group;
 * endPreview keeps it and cancelPreview removes it. Export runs SaveTask, which renders once at
 * full input size, draws extra layers over the capture, writes a JPEG to a cache folder and passes
 * its Uri to the callback.
 */
package co.dorvara.piclabstudio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.Rotation;

import co.dorvara.piclabstudio.analytics.DisplayUtils;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.editdesk.GestureListener;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

public class PicLabView extends GPUImageView implements GestureListener {

  private static final String TAG = Logger.makeLogTag(PicLabView.class);
  private CropImageView cropView;
  private FilterGroup filterGroup;
  private SizeListener callbacks;
  private Bitmap inputBitmap;
  /**
   * Set by startFiltering or startPreview. While it is set, setFilter skips the refresh capture,
   * and startPreview takes it to mean an overlay is present and removes the last one first.
   */
  private boolean filtering;
  private boolean previewing;

  private Rotation rotation = Rotation.NORMAL;
  private boolean flipHorizontal;
  private boolean flipVertical;

  public PicLabView(Context context) {
    this(context, null);
  }

  public PicLabView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews(context);
  }

  public void setCropVisible(boolean visible) {
    cropView.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setCallbacks(SizeListener callbacks) {
    this.callbacks = callbacks;
  }

  /**
   * At 90 or 270 degrees, width and height are swapped; an 800x600 bitmap at ROTATION_90 reports
   * width 600. Returns 0 before any image is set.
   */
  public int getInputWidth() {
    return inputBitmap == null
        ? 0
        : rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180
            ? inputBitmap.getWidth()
            : inputBitmap.getHeight();
  }

  public int getInputHeight() {
    return inputBitmap == null
        ? 0
        : rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180
            ? inputBitmap.getHeight()
            : inputBitmap.getWidth();
  }

  /**
   * Passes a new GPUImageFilter when the group's getFilters() list is empty, and the group itself
   * otherwise.
   */
  @Override
  public void requestRender() {
    // Falling back to a plain filter when the group is empty gives GPUImage a filter to render
    // even after every adjustment and overlay has been removed.
    getGPUImage().setFilter(filterGroup.getFilters().isEmpty()
        ? new GPUImageFilter()
        : filterGroup);
  }

  private void setupViews(Context context) {

    filterGroup = new FilterGroup(getContext());

    setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    cropView = new CropImageView(context);
    cropView.setCropEnabled(false);
    cropView.setCropMode(CropImageView.CropMode.RATIO_FREE);
    cropView.setFrameStrokeWeightInDp(1);
    cropView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
    cropView.setHandleSizeInDp(12);
    setCropVisible(false);
    // The crop view fills this view and stays hidden until cropping, a gesture or a save shows it.
    addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

  }

  public void setCropActive(boolean active) {

    // While cropping, the GL surface is hidden and the crop view shows the unfiltered input
    // bitmap. On leaving crop mode, the crop view gets a fresh capture of the GL output 100 ms
    // later.
    getGPUImage().getGLSurfaceView().setVisibility(active ? INVISIBLE : VISIBLE);

    if (active) {
      cropView.setImageBitmap(inputBitmap);
    } else {
      new RefreshTask(100).execute();
    }

    // 12 dp of padding applies only while cropping; otherwise it is 0.
    int padding = active ? Math.round(DisplayUtils.dpToPx(12F, getContext())) : 0;
    cropView.setPadding(padding, padding, padding, padding);
    cropView.setCropEnabled(active);
    setCropVisible(active);

  }

  public void applyCrop() {
    // Routes the cropped bitmap through setImage, so layout size, GPU image and the size callback
    // all follow the new dimensions.
    setImage(cropView.getCroppedBitmap());
  }

  public void setCropMode(CropRatio ratio) {
    switch (ratio) {
      case RATIO_FREE:
        cropView.setCropMode(CropImageView.CropMode.RATIO_FREE);
        break;
      case RATIO_SQUARE:
        cropView.setCropMode(CropImageView.CropMode.RATIO_1_1);
        break;
      case RATIO_16_9:
        cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
        break;
      case RATIO_6_4:
        cropView.setCustomRatio(6, 4);
        break;
      case RATIO_4_6:
        cropView.setCustomRatio(4, 6);
        break;
    }
  }

  @Override
  public void onScale(float factor) {
    // The factor scales the input size, not the current size; with an 800x600 input, a factor of
    // 0.5 sets the layout to 400x300.
    setLayoutSize(
        Math.round(getInputWidth() * factor),
        Math.round(getInputHeight() * factor));
  }

  @Override
  public void onGestureStart() {
    setCropVisible(true);
  }

  @Override
  public void onGestureEnd() {
    // The crop view stays visible for 100 ms after the gesture ends.
    postDelayed(new Runnable() {
      @Override
      public void run() {
        setCropVisible(false);
      }
    }, 100);
  }

  @Override
  public void setImage(Bitmap image) {
    Logger.info(TAG, "image size: " + image.getWidth() + "x" + image.getHeight());
    // inputBitmap must be set before getInputWidth and getInputHeight are read, so the layout uses
    // the new image at the current rotation. callbacks is used without a null check, so
    // setCallbacks must be called first.
    inputBitmap = image;
    cropView.setImageBitmap(image);
    setLayoutSize(getInputWidth(), getInputHeight());
    getGPUImage().deleteImage();
    super.setImage(image);
    callbacks.onInputSizeChanged(getInputWidth(), getInputHeight());
  }

  @Override
  public void onDrag(float x, float y) {
    // Translation is absolute, not added to the previous drag.
    setTranslationX(x);
    setTranslationY(y);
  }

  private void setLayoutSize(int width, int height) {
    // Requires the view to already have layout params, that is, to be added to a parent.
    ViewGroup.LayoutParams params = getLayoutParams();
    params.width = width;
    params.height = height;
    setLayoutParams(params);
  }

  public void startPreview(Bitmap image, FilterFactory.FilterType type) {
    previewing = true;
    // Each preview replaces the last overlay, so at most one preview overlay sits in the group.
    // The created filter must be a GPUImageTwoInputFilter for the cast.
    if (filtering) {
      filterGroup.removeLastOverlay();
    } else {
      filtering = true;
    }
    GPUImageTwoInputFilter filter =
        (GPUImageTwoInputFilter) FilterFactory.createFilter(getContext(), type);
    filter.setBitmap(image);
    filterGroup.addOverlay(filter);
    requestRender();
  }

  public void setFilter(FilterFactory.FilterType type, int intensity) {
    // ORIGINAL falls to the default index 5 in FilterGroup, so removing it clears whichever filter
    // holds that slot.
    if (type == FilterFactory.FilterType.ORIGINAL) {
      filterGroup.removeFilter(type);
    } else {
      filterGroup.applyFilter(type, intensity);
    }
    requestRender();
    // Outside a filtering session, the crop view copy is refreshed right away.
    if (!filtering) {
      stopFiltering();
    }
  }

  public void startFiltering() {
    Logger.info(TAG, "Filtering...");
    filtering = true;
  }

  public void stopFiltering() {
    filtering = false;
    new RefreshTask(0).execute();
  }

  public void rotate(int degrees) {
    // Negative angles are normalized first. From 90, a turn of -90 becomes 270, and (90+270) % 360
    // = 0.
    while (degrees < 0) {
      degrees += 360;
    }
    rotation = Rotation.fromInt((rotation.asInt() + degrees) % 360);
    getGPUImage().setRotation(rotation);
    // Swaps the width and height to match the quarter turn. The layout params are read, not the
    // laid-out size, so several turns before a layout pass still swap each time.
    setLayoutSize(getLayoutParams().height, getLayoutParams().width);
    requestRender();
    // The 100 ms delay gives the re-laid-out surface time before the capture.
    new RefreshTask(100).execute();
  }

  public void flipHorizontally() {
    // At 90 or 270 degrees, the image axes are swapped on screen, so the vertical flag is toggled
    // instead and the flip stays horizontal as seen.
    if (rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180) {
      flipHorizontal = !flipHorizontal;
    } else {
      flipVertical = !flipVertical;
    }
    getGPUImage().setRotation(rotation, flipHorizontal, flipVertical);
    requestRender();
    new RefreshTask(0).execute();
  }

  public void flipVertically() {
    if (rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180) {
      flipVertical = !flipVertical;
    } else {
      flipHorizontal = !flipHorizontal;
    }
    getGPUImage().setRotation(rotation, flipHorizontal, flipVertical);
    requestRender();
    new RefreshTask(0).execute();
  }

  public void exportImage(Bitmap[] layers,
                          float[] xPositions, float[] yPositions,
                          float[] rotations, GPUImageView.OnPictureSavedListener callback) {
    // The four arrays are read by the same index i, so each offset and rotation array needs at
    // least layers.length entries.
    new SaveTask(layers, xPositions, yPositions, rotations, getContext(), callback).execute();
  }

  public void endPreview() {
    // Unlike cancelPreview, the preview overlay stays in the group; only the flags end and the
    // crop view copy is refreshed.
    if (filtering) {
      stopFiltering();
    }
    previewing = false;
  }

  public void cancelPreview() {
    // The overlay is removed only while filtering, which is the state startPreview leaves set.
    if (filtering) {
      filterGroup.removeLastOverlay();
      requestRender();
    }
    filtering = false;
    previewing = false;
  }

  public boolean isPreviewing() {
    return previewing;
  }

  public interface SizeListener {

    void onInputSizeChanged(int width, int height);

  }

  public enum CropRatio {

    RATIO_FREE(0),
    RATIO_SQUARE(1),
    RATIO_16_9(2),
    RATIO_6_4(3),
    RATIO_4_6(4);

    private final int code;

    CropRatio(int code) {
      this.code = code;
    }

  }

  /**
   * Sleeps for the delay on a background thread, captures the GL output, then hands the bitmap to
   * the crop view on the UI thread. If interrupted, a null bitmap is passed on.
   */
  private class RefreshTask extends AsyncTask<Void, Void, Bitmap> {

    private long delayMillis;

    public RefreshTask(long delayMillis) {
      this.delayMillis = delayMillis;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
      Bitmap result = null;
      try {
        if (delayMillis != 0) {
          Thread.sleep(delayMillis);
        }
        result = capture();
      } catch (InterruptedException e) {
        Logger.error(TAG, e.getMessage());
      }
      return result;
    }

    @Override
    protected void onPostExecute(Bitmap output) {
      super.onPostExecute(output);
      cropView.setImageBitmap(output);
    }

  }

  private class SaveTask extends AsyncTask<Void, Void, Void> {

    private final Handler handler;
    private final Context context;
    private final GPUImageView.OnPictureSavedListener callback;

    private final Bitmap[] layers;
    private final float[] offsetX;
    private final float[] offsetY;
    private final float[] rotations;

    @Override
    protected Void doInBackground(Void... voids) {
      return processInBackground(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      finishSave(aVoid);
    }

    public SaveTask(Bitmap[] layers,
                    float[] offsetX, float[] offsetY,
                    float[] rotations,
                    Context context,
                    GPUImageView.OnPictureSavedListener callback) {
      this.context = context;
      this.callback = callback;
      // The handler is bound to the looper of the thread that constructs the task, so the save
      // callback runs there.
      handler = new Handler();
      this.layers = layers;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.rotations = rotations;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The crop view is shown for the whole save and hidden again in finishSave.
      setCropVisible(true);
    }

    protected Void processInBackground(Void... params) {
      try {
        saveToFile(composeLayers(captureOutput()));
      } catch (InterruptedException e) {
        Logger.error(TAG, e.getMessage());
      }
      return null;
    }

    protected void finishSave(Void param) {
      super.onPostExecute(param);
      setCropVisible(false);
    }

    private Bitmap composeLayers(Bitmap drawing) {
      // Layers are drawn straight onto the captured bitmap, which is then returned as the result.
      Canvas canvas = new Canvas(drawing);

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setFilterBitmap(true);

      for (int i = 0; i < layers.length; i++) {
        Bitmap layer = layers[i];
        Matrix transformations = new Matrix();
        // preTranslate then preRotate gives translate(rotate(p)), so each layer turns about its
        // own center before it is offset. For a 100x50 layer at 90 degrees with offset (10,20), it
        // rotates about (50,25) and then moves by (10,20).
        transformations.preTranslate(offsetX[i], offsetY[i]);
        transformations.preRotate(rotations[i], layer.getWidth() / 2, layer.getHeight() / 2);
        canvas.drawBitmap(layer, transformations, paint);
      }
      return drawing;
    }

    private void saveToFile(Bitmap drawing) {

      // Uses the external cache when storage is mounted or not removable and the cache is there,
      // and the internal cache otherwise.
      String dirPath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                       !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null ?
          context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();

      // The fixed file name means each export overwrites the previous one.
      final File file = new File(dirPath + File.separator + "PicLabStudio.jpg");

      try (OutputStream fOut = new FileOutputStream(file)) {
        drawing.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
        fOut.flush();
      } catch (IOException e) {
        Logger.error(TAG, e.getMessage());
      }

      // The callback is posted even if writing the file failed.
      if (callback != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onPictureSaved(Uri.fromFile(file));
          }
        });
      }

    }

    private Bitmap captureOutput() throws InterruptedException {

      Bitmap drawing = null;

      // Force the output to the full input size and wait until the GL view is laid out at it
      mForceSize = new GPUImageView.Size(getInputWidth(), getInputHeight());
      // mForceSize makes the GPUImageView lay itself out at the full input size so the capture has
      // the input's resolution.
      final GLSurfaceView glView = getGPUImage().getGLSurfaceView();
      if (glView != null) {

        // The semaphore starts at zero, so acquire blocks this background thread until the
        // listener sees the GL view at the forced size.
        final Semaphore lock = new Semaphore(0);

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Layout passes at any other size are ignored and the listener stays registered until
            // the target size arrives.
            if (glView.getWidth() == getInputWidth() && glView.getHeight() == getInputHeight()) {
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                glView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              } else {
                glView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
              lock.release();
            }
          }
        };
        glView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        post(new Runnable() {
          @Override
          public void run() {
            // The layout request is posted, so it runs on the UI thread rather than this worker.
            glView.requestLayout();
          }
        });

        lock.acquire();
        // Renders at the forced size before capture, then renders again after the size is
        // released.
        requestRender();
        drawing = capture();
        // Resets mForceSize to null and lays out again, reversing the forced size set above.
        mForceSize = null;
        post(new Runnable() {
          @Override
          public void run() {
            glView.requestLayout();
          }
        });
        requestRender();
      }
      return drawing;
    }

  }

}
