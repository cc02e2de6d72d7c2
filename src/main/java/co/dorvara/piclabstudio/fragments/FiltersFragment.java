/*
 * Runs the filter picker panel: a horizontal list of filters, an intensity slider and Apply and
 * Cancel buttons, with each change reported to the host activity through FiltersCallbacks. Tapping
 * a filter updates the adapter's selection, shows or hides the slider for that filter and sends a
 * preview. The panel records the selected filter, slider value and position when its view is built
 * and each time it is restored, so Cancel can send that state back and reselect it. Apply keeps
 * the current state and, like Back, tells the host after the hide animation ends.
 */
package co.dorvara.piclabstudio.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.DisplayUtils;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.filter.FilterFactory;
import co.dorvara.piclabstudio.ui.widget.RecyclerItemClickListener;
import co.dorvara.piclabstudio.ui.widget.SpacingDecoration;

public class FiltersFragment extends PanelFragment
        implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = Logger.makeLogTag(FiltersFragment.class);

    /**
     * Filled once in onCreate and passed to the adapter as the same object, so a click position
     * indexes both alike.
     */
    protected final FilterFactory.FilterCollection filterList = new FilterFactory.FilterCollection();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected FilterAdapter adapter;
    private FiltersCallbacks callbacks;
    private TextView titleView;
    /**
     * originalPosition, originalProgress and originalFilter together hold the state that Cancel
     * brings back.
     */
    private int originalPosition;
    private int originalProgress;
    private FilterFactory.FilterType originalFilter;
    private SeekBar seekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the list is full by the time the adapter is built
        // from it.
        populateFilters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filters, container, false);
        root.setTag(TAG);

        View applyButton = root.findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host is told only when the hide animation ends; the selected filter and
                // slider value are left as they are.
                hidePanel(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callbacks.onPanelAction(getTag());
                    }
                });
            }
        });

        View cancelButton = root.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the saved filter and intensity to the host so the preview goes back to how
                // it was.
                callbacks.onFilterChanged(originalFilter, originalProgress);
                // A filter made anew starts at its default: the second call gives it the saved
                // intensity, and the slider shows that intensity again.
                callbacks.onFilterChanged(originalFilter, originalProgress);
                // Order matters: applySliderVisibility resets the slider to the filter's default,
                // and the next line then puts back the saved value. Example: with a default of 100
                // and a saved value of 40 the slider ends at 40. A progress set in code is not
                // from the user, so it sends no further preview.
                applySliderVisibility(originalFilter);
                seekBar.setProgress(originalProgress);

                hidePanel(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The list selection and scroll go back only after the panel is hidden.
                        adapter.setSelectedPosition(originalPosition);
                        recyclerView.scrollToPosition(originalPosition);

                        callbacks.onPanelAction(getTag());
                    }
                });
            }
        });

        seekBar = (SeekBar) root.findViewById(R.id.filter_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        titleView = (TextView) root.findViewById(R.id.filters_title);
        recyclerView = (RecyclerView) root.findViewById(R.id.filters_recycler_view);

        // Add click listener to the recycler view.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    // Filters are chosen through a touch listener on the RecyclerView.
                    @Override
                    public void onItemClick(View view, int position) {
                        Logger.info(TAG, "Filter selected.");
                        adapter.setSelectedPosition(position);

                        // Read from filterList, the same collection the adapter shows, so position
                        // gives the tapped filter.
                        FilterFactory.FilterType type = filterList.types.get(position);
                        // The slider is set for the filter first, so the preview gets its value.
                        applySliderVisibility(type);

                        // For a filter without intensity the slider keeps its last value, and that
                        // value is sent.
                        callbacks.onFilterChanged(type, seekBar.getProgress());
                    }
                })
        );


        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        // Get current state of recycler view for configuration change.
        int position = 0;
        // A layout manager already on the view keeps its first visible row; without one the list
        // starts at row 0. The cast requires a LinearLayoutManager.
        if (recyclerView.getLayoutManager() != null)
            position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(position);

        // Apply spacing between items.
        int margin = Math.round(DisplayUtils.dpToPx(6, getActivity()));
        // The 6 dp gap is turned into pixels and rounded to a whole pixel.
        recyclerView.addItemDecoration(new SpacingDecoration(margin));

        adapter = new FilterAdapter(filterList);
        recyclerView.setAdapter(adapter);

        // Must come after the seek bar and adapter are set up, since it reads both.
        saveOriginalState();

        return root;
    }

    @Override
    public void restorePanel() {
        super.restorePanel();

        // Takes a new snapshot each time the panel comes back, so Cancel returns to the state at
        // that moment and not at creation.
        saveOriginalState();
    }

    private void saveOriginalState() {
        originalFilter = adapter.getSelectedFilter();
        originalProgress = seekBar.getProgress();
        originalPosition = adapter.getSelectedPosition();
    }

    /**
     * For a filter with intensity, the title gives way to the slider, which is set to the filter's
     * default. Otherwise the slider is hidden and its value is left as it was.
     */
    private void applySliderVisibility(FilterFactory.FilterType type) {
        if (FilterFactory.supportsIntensity(type)) {
            titleView.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setProgress(FilterFactory.defaultIntensity(type));
        } else {
            seekBar.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the container activity has implemented the callbacks
        // interface If not, it throws an exception.
        if (!(activity instanceof FiltersCallbacks)) {
            // Fails at attach time if the host cannot receive the panel's callbacks.
            throw new RuntimeException(activity.toString()
                    + " must implement Callbacks");
        }
        callbacks = (FiltersCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Notify the activity that the panel is gone.
        callbacks.onPanelAction(getTag());

        // Remove the reference to the activity.
        callbacks = null;
    }

    /**
     * Hides the panel and tells the host when the animation ends, but returns true at once, before
     * the animation finishes.
     */
    @Override
    public boolean onBackPressed() {
        hidePanel(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callbacks.onPanelAction(getTag());
            }
        });

        return true;
    }

    private void populateFilters() {
        // The order here sets the adapter positions; Original at position 0 is what is selected at
        // the start.
        filterList.add("Original", FilterFactory.FilterType.ORIGINAL);
        filterList.add("Vibrant", FilterFactory.FilterType.VIBRANT);
        filterList.add("Vegas", FilterFactory.FilterType.VEGAS);
        filterList.add("Renee", FilterFactory.FilterType.RENEE);
        filterList.add("Monroe", FilterFactory.FilterType.MONROE);
        filterList.add("Nevada", FilterFactory.FilterType.NEVADA);
        filterList.add("Cinema", FilterFactory.FilterType.CINEMA);
        filterList.add("Kruger", FilterFactory.FilterType.KRUGER);
        filterList.add("Danford", FilterFactory.FilterType.DANFORD);
        filterList.add("Saga", FilterFactory.FilterType.SAGA);
        filterList.add("Faded", FilterFactory.FilterType.FADED);
        filterList.add("Invert", FilterFactory.FilterType.INVERT);
        filterList.add("Pixellate", FilterFactory.FilterType.PIXELLATE);
        filterList.add("Sketch", FilterFactory.FilterType.SKETCH);
        filterList.add("Emboss", FilterFactory.FilterType.EMBOSS);
        filterList.add("Vignette", FilterFactory.FilterType.VIGNETTE);
        filterList.add("Swirl", FilterFactory.FilterType.SWIRL);
        filterList.add("Bulge", FilterFactory.FilterType.BULGE);
        filterList.add("Hue", FilterFactory.FilterType.HUE);
        filterList.add("False Color", FilterFactory.FilterType.FALSE_COLOR);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.info(TAG, "Filter progress has changed.");

        // Only drags by the user send a preview; the values set in code by applySliderVisibility
        // and Cancel are ignored here.
        if (fromUser)
            callbacks.onFilterChanged(adapter.getSelectedFilter(), this.seekBar.getProgress());
    }

    /**
     * Start and stop of a drag are passed on only while a host is attached; onDetach clears
     * callbacks.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (callbacks != null) {
            callbacks.onSeekStarted();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (callbacks != null) {
            callbacks.onSeekStopped();
        }
    }

    public interface FiltersCallbacks extends PanelFragment.PanelCallbacks {
        void onSeekStarted();

        void onSeekStopped();

        /**
         * intensity is the slider progress at the time of the call.
         */
        void onFilterChanged(FilterFactory.FilterType filter, int intensity);
    }

}
