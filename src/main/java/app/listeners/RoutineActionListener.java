/*
 * A callback through which a list passes a tapped routine, together with its icon view, to the
 * screen that hosts it.
 */
package app.listeners;

import android.view.View;

import com.simpleroutine.app.model.RoutineData;

/**
 * Told when a routine of a list is tapped; view is its icon, shared with the editor.
 */
public interface RoutineActionListener {
    void onRoutineSelected(RoutineData routineData, View view);
}
