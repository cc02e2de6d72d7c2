package co.dorvara.piclabstudio.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.filter.FilterFactory;

import java.util.EnumMap;
import java.util.Map;

/**
 * Panel for the five adjustments that FilterGroup keeps a slot for. One adjustment is chosen at a
 * time and the slider sets its value through AdjustCallbacks. The values are recorded when the
 * panel is shown, so cancel can put them back.
 */
public class AdjustFragment extends PanelFragment
        implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = Logger.makeLogTag(AdjustFragment.class);

    // Option view ids, in the same order as TYPES.
    private static final int[] OPTION_IDS = {R.id.adjust_brightness, R.id.adjust_contrast,
            R.id.adjust_blur, R.id.adjust_exposure, R.id.adjust_saturation};
    private static final FilterFactory.FilterType[] TYPES = {FilterFactory.FilterType.BRIGHTNESS,
            FilterFactory.FilterType.CONTRAST, FilterFactory.FilterType.BLUR,
            FilterFactory.FilterType.EXPOSURE, FilterFactory.FilterType.SATURATION};

    // Kept on the fragment, so a recreated view shows the values already applied. Each starts at
    // the type's default, which leaves the photo as it is.
    private final Map<FilterFactory.FilterType, Integer> values = new EnumMap<>(FilterFactory.FilterType.class);
    private final Map<FilterFactory.FilterType, Integer> originalValues = new EnumMap<>(FilterFactory.FilterType.class);
    private FilterFactory.FilterType selectedType = FilterFactory.FilterType.BRIGHTNESS;
    private AdjustCallbacks callbacks;
    private SeekBar seekBar;
    private View[] optionViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for (FilterFactory.FilterType type : TYPES) {
            values.put(type, FilterFactory.defaultIntensity(type));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_adjust, container, false);
        root.setTag(TAG);

        root.findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Apply keeps the current values.
                        callbacks.onPanelAction(getTag());
                    }
                });
            }
        });

        root.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back at once every value changed since saveOriginalState.
                for (FilterFactory.FilterType type : TYPES) {
                    int original = originalValues.get(type);
                    if (values.get(type) != original) {
                        values.put(type, original);
                        callbacks.applyBlend(type, original);
                    }
                }
                seekBar.setProgress(values.get(selectedType));

                hidePanel(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callbacks.onPanelAction(getTag());
                    }
                });
            }
        });

        seekBar = (SeekBar) root.findViewById(R.id.adjust_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        optionViews = new View[OPTION_IDS.length];
        for (int i = 0; i < OPTION_IDS.length; i++) {
            final FilterFactory.FilterType type = TYPES[i];
            optionViews[i] = root.findViewById(OPTION_IDS[i]);
            optionViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info(TAG, "Adjustment selected.");
                    selectType(type);
                }
            });
        }
        selectType(selectedType);

        saveOriginalState();

        return root;
    }

    @Override
    public void restorePanel() {
        super.restorePanel();

        // Captured again each time the panel is shown, so cancel reverts to the state at that
        // showing.
        saveOriginalState();
    }

    private void saveOriginalState() {
        originalValues.putAll(values);
    }

    /**
     * Marks the chosen option and moves the slider to its value. Set in code, the slider change
     * is not forwarded.
     */
    private void selectType(FilterFactory.FilterType type) {
        selectedType = type;
        for (int i = 0; i < TYPES.length; i++) {
            optionViews[i].setSelected(TYPES[i] == type);
        }
        seekBar.setProgress(values.get(type));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the container activity has implemented the callbacks
        // interface If not, it throws an exception.
        if (!(activity instanceof AdjustCallbacks)) {
            throw new RuntimeException(activity.toString()
                    + " must implement Callbacks");
        }
        callbacks = (AdjustCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Notify the activity that the panel is gone.
        callbacks.onPanelAction(getTag());

        // Remove the reference to the activity.
        callbacks = null;
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like apply, as in FiltersFragment.
        hidePanel(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callbacks.onPanelAction(getTag());
            }
        });

        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded.
        if (fromUser) {
            values.put(selectedType, progress);
            callbacks.applyBlend(selectedType, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Guards against touches that arrive after onDetach cleared callbacks.
        if (callbacks != null) {
            // FilterGroup creates a filter at its default and sets the value only on later
            // calls, so the slot is filled before the touch moves the slider.
            callbacks.applyBlend(selectedType, values.get(selectedType));
            callbacks.onAdjustSeekStarted();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (callbacks != null) {
            callbacks.onAdjustSeekStopped();
        }
    }

    public interface AdjustCallbacks extends PanelFragment.PanelCallbacks {
        void applyBlend(FilterFactory.FilterType filterType, int value);

        void onAdjustSeekStarted();

        void onAdjustSeekStopped();
    }
}
