package co.dorvara.piclabstudio;

/**
 * Attribute sets that the app's custom views read with obtainStyledAttributes. Each array is
 * sorted by ascending attribute id, as obtainStyledAttributes requires.
 */
public final class AppResources {

    private AppResources() {}

    public static final class Styleable {

        private Styleable() {}

        /**
         * InfoButtonView: 0 the view's background (read by View itself), 1 app:infoTitle (the
         * button's title), 2 app:infoIcon (its icon). attrs.xml declares infoTitle before
         * infoIcon, so aapt gives infoIcon the higher id.
         */
        public static final int[] InfoButtonView = {
                android.R.attr.background,
                R.attr.infoTitle,
                R.attr.infoIcon
        };
    }
}
