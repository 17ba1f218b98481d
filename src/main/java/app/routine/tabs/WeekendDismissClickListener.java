/*
 * A button action that only closes its dialog and leaves the routine untouched; because it keeps
 * no state, every dialog can share it.
 */
package app.routine.tabs;

import android.content.DialogInterface;

public final class WeekendDismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final WeekendDismissClickListener INSTANCE = new WeekendDismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissing closes the dialog whichever button index arrives in which.
        dialog.dismiss();
    }
}
