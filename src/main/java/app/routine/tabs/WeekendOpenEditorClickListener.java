/*
 * A dialog button action that opens the editor for an existing routine. It puts the whole
 * RoutineData into the intent, which works because RoutineData is Serializable, and starts
 * InputActivity from the fragment. When the preference allows, the routine's icon animates into
 * the editor as a shared element.
 */
package app.routine.tabs;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import com.privifen.simpleroutine.activities.InputActivity;
import com.simpleroutine.app.model.RoutineData;

/**
 * Works on a WeekendFragment. Opens InputActivity with the routine under the extra "routineData".
 */
public final class WeekendOpenEditorClickListener
        implements DialogInterface.OnClickListener {

    public final WeekendFragment fragment;
    public final RoutineData routine;
    public final View sharedView;

    public WeekendOpenEditorClickListener(WeekendFragment fragment, View v, RoutineData routine, View sharedView) {
        this.fragment = fragment;
        this.routine = routine;
        this.sharedView = sharedView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The shared-element transition runs only if the "animation" preference is on. An unset
        // preference counts as off.
        boolean animation = fragment.preferences.getBoolean("animation", false);

        // The routine travels whole, so the editor receives every field, including id, that it
        // needs to replace the stored row.
        Intent intent = new Intent(fragment.getActivity(), InputActivity.class)
                .putExtra("routineData", routine);

        if (animation) {
            // "share_icon" must equal the transition name of the matching view in the started
            // activity.
            ActivityOptions options =
                    ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(),
                            Pair.create(sharedView, "share_icon"));

            // The bundle carries the scene transition; started without it, as in the else branch,
            // the editor opens with no shared-element animation.
            fragment.startActivity(intent, options.toBundle());
        }
        else fragment.startActivity(intent, null);
    }
}
