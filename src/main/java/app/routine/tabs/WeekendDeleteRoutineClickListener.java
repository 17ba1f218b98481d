/*
 * Acts as the button of a weekend routine's dialog that removes the routine from everywhere it
 * lives: its alarm, its database row and its list entry.
 */
package app.routine.tabs;

import android.content.DialogInterface;
import android.view.View;

import com.simpleroutine.app.model.RoutineData;

public final class WeekendDeleteRoutineClickListener
        implements DialogInterface.OnClickListener {

    public final WeekendFragment fragment;
    public final RoutineData routine;

    public WeekendDeleteRoutineClickListener(WeekendFragment fragment, View v, RoutineData routine, View sharedView) {
        this.fragment = fragment;
        this.routine = routine;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Alarm, stored row and list entry all go by routine.id. Dropping a step leaves them out
        // of step.
        WeekendFragment.cancelAlarm(fragment, routine.id);
        fragment.database.deleteRoutine(routine.id);
        // The fragment supplies the alarm cancel, the open database and the adapter, so all three
        // steps act on that one fragment.
        fragment.getAdapter().removeRoutine(routine);
    }
}
