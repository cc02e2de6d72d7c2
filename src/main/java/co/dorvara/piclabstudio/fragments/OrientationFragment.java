/*
 * Runs the orientation panel: four buttons send rotate and flip actions to the host, Cancel asks
 * the host to reset and closes the panel, and Apply just closes it. All six buttons share one
 * click listener that chooses the action by view id.
 */
package co.dorvara.piclabstudio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorvara.piclabstudio.R;

public class OrientationFragment extends PanelFragment {
    private OrientationCallbacks callbacks;

    /**
     * Views with any other id do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops clicks that arrive after onDetach has cleared callbacks.
            if (callbacks == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.vertical:
                    callbacks.onFlipVertical();
                    break;
                case R.id.horizontal:
                    callbacks.onFlipHorizontal();
                    break;
                case R.id.right:
                    // Turning right sends +90 degrees and turning left sends -90.
                    callbacks.onRotate(90);
                    break;
                case R.id.left:
                    callbacks.onRotate(-90);
                    break;
                case R.id.cancel_button:
                    // The reset is sent before the panel is popped, so the host undoes the changes
                    // while the panel is still attached.
                    callbacks.onReset();
                    getFragmentManager().popBackStack();
                    break;
                case R.id.apply_button:
                    getFragmentManager().popBackStack();
                    break;
            }
        }
    };

    /**
     * Returns false, unlike the filter panel, which hides itself and returns true.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_orientation, container, false);

        // Each of the six buttons gets the same listener; a button that is not registered here
        // never reaches the switch.
        root.findViewById(R.id.cancel_button).setOnClickListener(clickListener);
        root.findViewById(R.id.apply_button).setOnClickListener(clickListener);

        root.findViewById(R.id.left).setOnClickListener(clickListener);
        root.findViewById(R.id.right).setOnClickListener(clickListener);

        root.findViewById(R.id.vertical).setOnClickListener(clickListener);
        root.findViewById(R.id.horizontal).setOnClickListener(clickListener);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the container activity has implemented the callbacks
        // interface If not, it throws an exception.
        if (!(activity instanceof OrientationCallbacks)) {
            // Fails at attach time if the host cannot receive the panel's callbacks.
            throw new RuntimeException(activity.toString()
                    + " must implement Callbacks");
        }
        callbacks = (OrientationCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Notify the activity that the panel is gone.
        callbacks.onPanelAction(getTag());

        // Remove the reference to the activity.
        callbacks = null;
    }

    public interface OrientationCallbacks extends PanelFragment.PanelCallbacks {
        /**
         * degrees is +90 or -90 from this panel.
         */
        void onRotate(int degrees);

        void onFlipHorizontal();

        void onFlipVertical();

        void onReset();
    }
}
