/*
 * Asks the user to confirm starting over; yes calls startOver on the hosting activity and no
 * cancels the dialog. The host must implement StartOverDialogListener, which onAttach checks by
 * casting, throwing a ClassCastException that names the activity otherwise.
 */
package co.dorvara.piclabstudio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import co.dorvara.piclabstudio.R;

public class StartOverDialogFragment extends DialogFragment {

    public interface StartOverDialogListener {
        void startOver();
    }

    /**
     * Set in onAttach to the host activity and called only from the positive button.
     */
    StartOverDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (StartOverDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement StartOverDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.start_over)
                .setMessage(R.string.are_you)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.startOver();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling dismisses the dialog and fires any cancel listener; the host
                        // is not called.
                        StartOverDialogFragment.this.getDialog().cancel();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
