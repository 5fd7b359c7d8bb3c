/*
 * Two outcomes a caller reports back: confirmed or cancelled.
 */
package unnamed;

// Result of a confirm/cancel action (dialogs, menus).
public interface ActionCallback {
    void onConfirm();

    void onCancel();
}
