/*
 * Sends the edit action for a travel routine to TravelFragment.openEditor. It passes along the
 * routine and the view given at construction, so any launch or transition logic stays in the
 * fragment.
 */
package app.routine.tabs;

import android.content.DialogInterface;
import android.view.View;

import com.simpleroutine.app.model.RoutineData;

public final class TravelOpenEditorClickListener
        implements DialogInterface.OnClickListener {

    public final TravelFragment fragment;
    public final RoutineData routine;
    public final View sharedView;

    public TravelOpenEditorClickListener(TravelFragment fragment, View v, RoutineData routine, View sharedView) {
        this.fragment = fragment;
        this.routine = routine;
        this.sharedView = sharedView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.openEditor(routine, sharedView);
    }
}
