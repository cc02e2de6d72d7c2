/*
 * Checks the editor's exit confirmation. Both the cancel button and back raise a dialog; its
 * negative button keeps the editor open and its positive button finishes it.
 */
package co.dorvara.piclabstudio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.RobolectricCase;

/** Start over. */
public class StartOverTest extends RobolectricCase {

    private static AlertDialog exitDialog() {
        // The dialog must be showing within 500 ms, and the latest dialog must be an AlertDialog,
        // or the cast or assertion fails.
        idle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void exitDialogFromCancelOrBackClosesTheEditor() throws Exception {
        // Borrows TextLayerTest's helper to get an editor whose photo is loaded and laid out.
        EditActivity editor = TextLayerTest.open();

        editor.findViewById(R.id.btn_bottom_cancel).performClick();
        AlertDialog dialog = exitDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        assertFalse("No keeps the edit", editor.isFinishing());

        editor.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertTrue(editor.isFinishing());
    }
}
