/*
 * Each arrow gets one instance, which differs only by direction. A click first moves the
 * fragment's day and then reloads, so the list is read for the new day.
 */
package app.routine.tabs;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Back or next arrow of the Daily and Travel tabs: steps the day by direction and reloads its
 * routines.
 */
public final class ShiftWeekClickListener implements View.OnClickListener {
    public final Fragment fragment;
    public final int direction;

    public ShiftWeekClickListener(Fragment fragment, int direction) {
        this.fragment = fragment;
        this.direction = direction;
    }

    @Override
    public final void onClick(View view) {
        // Only DailyFragment is tested for, and every other fragment is cast to TravelFragment, so
        // this listener must be given one of those two.
        if (fragment instanceof DailyFragment) {
            ((DailyFragment) fragment).shiftWeek(direction);
            ((DailyFragment) fragment).loadRoutines();
        } else {
            ((TravelFragment) fragment).shiftWeek(direction);
            ((TravelFragment) fragment).loadRoutines();
        }
    }
}
