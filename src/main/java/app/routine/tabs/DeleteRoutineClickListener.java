/*
 * Deletes a routine in the daily tab when a dialog button is pressed. It cancels the routine's
 * alarm, deletes its database row, then removes it from the list adapter, all by the same id.
 */
package app.routine.tabs;

import android.content.DialogInterface;
import android.view.View;

import com.simpleroutine.app.model.RoutineData;

public final class DeleteRoutineClickListener
        implements DialogInterface.OnClickListener {

    public final DailyFragment fragment;
    public final RoutineData routine;

    /**
     * The v and sharedView arguments are accepted but not kept.
     */
    public DeleteRoutineClickListener(DailyFragment fragment, View v, RoutineData routine, View sharedView) {
        this.fragment = fragment;
        this.routine = routine;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.cancelAlarm(routine.id);
        fragment.database.deleteRoutine(routine.id);
        fragment.adapter.removeRoutine(routine);
    }
}
