package co.dorvara.piclabstudio.style;

/**
 * Called by {@link ActivityStyler#apply} once the screen being left has been captured.
 */
public interface StylerCallback {
    void onStyled();
}
