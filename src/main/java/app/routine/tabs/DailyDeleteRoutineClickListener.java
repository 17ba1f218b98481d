package app.routine.tabs;

import android.content.DialogInterface;
import android.view.View;

import com.simpleroutine.app.model.RoutineData;

public final class DailyDeleteRoutineClickListener
        implements DialogInterface.OnClickListener {

    public final WeekendFragment activity;
    public final RoutineData routine;

    public DailyDeleteRoutineClickListener(WeekendFragment activity, View v, RoutineData routine, View sharedView) {
        this.activity = activity;
        this.routine = routine;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Alarm, stored row and list entry all go by routine.id. Dropping a step leaves them out
        // of step.
        WeekendFragment.cancelAlarm(activity, routine.id);
        activity.database.deleteRoutine(routine.id);
        activity.getAdapter().removeRoutine(routine);
    }
}
