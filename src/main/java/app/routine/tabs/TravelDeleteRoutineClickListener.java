package app.routine.tabs;

import android.content.DialogInterface;
import android.view.View;

import com.simpleroutine.app.model.RoutineData;

public final class TravelDeleteRoutineClickListener
        implements DialogInterface.OnClickListener {

    public final TravelFragment activity;
    public final RoutineData routine;

    public TravelDeleteRoutineClickListener(TravelFragment activity, View v, RoutineData routine, View sharedView) {
        this.activity = activity;
        this.routine = routine;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Alarm, stored row and list entry all go by routine.id. Dropping a step leaves them out
        // of step.
        activity.cancelAlarm(routine.id);
        activity.database.deleteRoutine(routine.id);
        activity.adapter.removeRoutine(routine);
    }
}
