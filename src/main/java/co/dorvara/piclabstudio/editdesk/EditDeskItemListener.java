/*
 * Callbacks an EditDeskItem sends to each registered listener on removal, edit-mode change and
 * highlight change.
 */
package co.dorvara.piclabstudio.editdesk;

public interface EditDeskItemListener {

    public void onItemRemoved(final EditDeskItem item);

    public void onEditModeChanged(final EditDeskItem item, boolean editing);

    public void onHighlightChanged(final EditDeskItem item, boolean highlighted);
}
