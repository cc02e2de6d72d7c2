// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the tone-curve filter. Its curves come from a Photoshop curves (.acv) stream: big-endian 16-bit
// integers, a version, the number of curves, then per curve its point count and the points as
// (output, input) pairs in 0..255. The first curve is the composite one, then red, green, blue.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    // Points in 0..1, x the input level and y the output level.
    final List<PointF[]> curves = new ArrayList<>();

    public void setFromCurveFileInputStream(InputStream input) {
        curves.clear();
        try (DataInputStream data = new DataInputStream(input)) {
            data.readShort();
            int count = data.readShort();
            for (int curve = 0; curve < count; curve++) {
                PointF[] points = new PointF[data.readShort()];
                for (int point = 0; point < points.length; point++) {
                    float output = data.readShort() / 255.0f;
                    points[point] = new PointF(data.readShort() / 255.0f, output);
                }
                curves.add(points);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("Unreadable tone curve", ex);
        }
    }

}
