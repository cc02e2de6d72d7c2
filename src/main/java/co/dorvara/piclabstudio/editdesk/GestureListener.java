/*
 * Receives the start, scale factors, drag offsets and end of a gesture.
 */
package co.dorvara.piclabstudio.editdesk;

public interface GestureListener {
    void onGestureStart();

    void onScale(float scale);

    void onDrag(float offsetX, float offsetY);

    void onGestureEnd();
}
