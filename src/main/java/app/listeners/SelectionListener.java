/*
 * Two callbacks: one receives the whole current list of ticked days, and the other closes the
 * drop-down.
 */
package app.listeners;

import java.util.List;

/**
 * Told by WeekAdapter when a day is ticked or unticked, and when its done button is pressed.
 */
public interface SelectionListener {
    void onWeekChanged(List<String> listWeek);

    void dismissWeekDropdown();
}
