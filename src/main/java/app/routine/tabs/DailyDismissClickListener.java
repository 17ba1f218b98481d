package app.routine.tabs;

import android.content.DialogInterface;

public final class DailyDismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final DailyDismissClickListener INSTANCE = new DailyDismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
