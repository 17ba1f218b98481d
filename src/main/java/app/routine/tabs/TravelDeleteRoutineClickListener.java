/*
 * Deletes a routine in the travel tab from a dialog button. It cancels its alarm, deletes its
 * database row, and removes it from the adapter, in that order and by one id.
 */
package app.routine.tabs;

import android.content.DialogInterface;
import android.view.View;

import com.simpleroutine.app.model.RoutineData;

public final class TravelDeleteRoutineClickListener
        implements DialogInterface.OnClickListener {

    public final TravelFragment fragment;
    public final RoutineData routine;

    /**
     * Only the fragment and routine are kept; v and sharedView are ignored.
     */
    public TravelDeleteRoutineClickListener(TravelFragment fragment, View v, RoutineData routine, View sharedView) {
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
