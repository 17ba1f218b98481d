/*
 * Closes the dialog that sent the click, for the travel tab's dialogs.
 */
package app.routine.tabs;

import android.content.DialogInterface;

public final class TravelDismissClickListener implements DialogInterface.OnClickListener {

    public static final TravelDismissClickListener INSTANCE = new TravelDismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
