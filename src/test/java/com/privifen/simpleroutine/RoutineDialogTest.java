/*
 * Drives the routine dialog that opens when a row of a tab's list is tapped. Each test seeds
 * routines through AppDriver, starts the main screen and shows one tab. It then finds a row by
 * title and acts on the dialog or on the row's tick. Assertions check the widgets, the scheduled
 * alarms, the checklist string set in the settings preferences and, where deletion is involved,
 * the database read back directly. The checklist stores routine ids as strings, so the tick state
 * must survive a reload and a rebind of a recycled row.
 */
package com.privifen.simpleroutine;

import static com.privifen.simpleroutine.AppDriver.day;
import static com.privifen.simpleroutine.AppDriver.idle;
import static com.privifen.simpleroutine.AppDriver.insertRoutine;
import static com.privifen.simpleroutine.AppDriver.openRoutine;
import static com.privifen.simpleroutine.AppDriver.showTab;
import static com.privifen.simpleroutine.AppDriver.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.privifen.simpleroutine.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

import app.database.RoutineDatabase;
import app.holders.RoutineViewHolder;
import app.routine.tabs.DailyFragment;
import app.routine.tabs.TravelFragment;
import app.routine.tabs.WeekendFragment;

@RunWith(RobolectricTestRunner.class)
public class RoutineDialogTest {
    /**
     * Reads the text of a view inside the dialog's own content, so each id must belong to the
     * dialog's layout.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingARoutineShowsItsDialogAndCloseClosesIt() {
        insertRoutine("Daily", day(0), "Gym", 7, 30);
        RecyclerView list = showTab(AppDriver.startMain(), 0, DailyFragment.class).requireView().findViewById(R.id.rv_daily);

        AlertDialog dialog = openRoutine(list, "Gym");
        assertTrue(dialog.isShowing());
        assertEquals("Gym", text(dialog, R.id.tv_title_dialog));
        assertEquals(day(0), text(dialog, R.id.tv_week_dialog));
        assertEquals("No Date", text(dialog, R.id.tv_date_dialog));
        // The routine was inserted at 7:30, and the expected span runs one hour to 8 : 30 with
        // spaced colons. A routine inserted with only a day and a title is expected to show "No
        // Date" and "About" followed by its title.
        assertEquals("7 : 30 - 8 : 30", text(dialog, R.id.tv_time_dialog));
        assertEquals("About Gym", text(dialog, R.id.tv_description_dialog));
        // The neutral button is the close action. The showing check comes only after idle(), so
        // that any dismissal work that was queued has been run.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteCancelsTheAlarmAndRemovesTheRoutineOnEveryTab() {
        // Makes today a weekend day, so the Weekend tab lists the Swim routine that sits on
        // day(0).
        AppDriver.setWeekend(day(0), day(1));
        // One routine per category, all on the same day and hour. Each id is kept so that an alarm
        // can be scheduled for it before it is deleted.
        int[] ids = {insertRoutine("Daily", day(0), "Read", 8, 0), insertRoutine("Weekend", day(0), "Swim", 8, 0),
                insertRoutine("Travel", day(0), "Drive", 8, 0)};
        int[] lists = {R.id.rv_daily, R.id.rv_weekend, R.id.rv_travel};
        String[] names = {"Read", "Swim", "Drive"};
        Class<?>[] tabs = {DailyFragment.class, WeekendFragment.class, TravelFragment.class};
        MainActivity activity = AppDriver.startMain();

        // For each tab in turn: schedule the alarm for that tab's routine, show the tab, then tap
        // Delete (the negative button). The loop then expects no alarm left, no titles in the list
        // and an adapter count of zero.
        for (int tab = 0; tab < 3; tab++) {
            AlarmManager alarms = AppDriver.scheduleAlarm(ids[tab]);
            Fragment fragment = showTab(activity, tab, tabs[tab].asSubclass(Fragment.class));
            RecyclerView list = fragment.requireView().findViewById(lists[tab]);

            openRoutine(list, names[tab]).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();

            // The message names the routine, so a failure shows which tab's delete left its alarm
            // behind.
            assertTrue(names[tab], shadowOf(alarms).getScheduledAlarms().isEmpty());
            assertEquals(Collections.emptyList(), titles(list));
            assertEquals(0, list.getAdapter().getItemCount());
        }
        // A fresh RoutineDatabase confirms that the rows are gone from storage for all three
        // categories, not only from the adapters.
        RoutineDatabase db = new RoutineDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.getRoutines("Daily", day(0)).isEmpty());
        assertTrue(db.getRoutines("Weekend", day(0)).isEmpty());
        assertTrue(db.getRoutines("Travel", day(0)).isEmpty());
    }

    @Test
    public void tickingTodaysRoutineSwitchesItsCardAndSurvivesARebuild() {
        int id = insertRoutine("Daily", day(0), "Walk", 6, 0);
        DailyFragment daily = showTab(AppDriver.startMain(), 0, DailyFragment.class);
        RecyclerView list = daily.requireView().findViewById(R.id.rv_daily);
        // Called for its effect before the child rows are read; its result is unused here.
        titles(list);
        View row = list.getChildAt(0);
        View tick = row.findViewById(R.id.fl_today_routine);
        MaterialCardView card = row.findViewById(R.id.card_routine);
        // Records the card colour before the tick, so the untick can be compared back to it.
        int white = card.getCardBackgroundColor().getDefaultColor();

        assertEquals(View.VISIBLE, tick.getVisibility());
        tick.performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.cb_routine)).isChecked());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorAccent), card.getCardBackgroundColor().getDefaultColor());
        // Ticking must store exactly this routine's id as a string in the checklist set.
        assertEquals(Collections.singleton(String.valueOf(id)), AppDriver.settings().getStringSet("checklist", null));

        // loadRoutines rebuilds the list from the database. The checked state after it can only
        // come from the stored checklist.
        daily.loadRoutines();
        titles(list);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_routine)).isChecked());
        // A second tap on the tick reverses every effect: the box clears, the card gets back its
        // starting colour and the stored set becomes empty.
        list.getChildAt(0).findViewById(R.id.fl_today_routine).performClick();
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_routine)).isChecked());
        assertEquals(white, ((MaterialCardView) list.getChildAt(0).findViewById(R.id.card_routine)).getCardBackgroundColor().getDefaultColor());
        assertTrue(AppDriver.settings().getStringSet("checklist", null).isEmpty());
    }

    /**
     * Binds two routines into the same holder in turn. The checked state and card colour must
     * follow the routine now bound, not the one bound before.
     */
    @Test
    public void aRowBoundAgainShowsTheTickOfItsNewRoutine() {
        int id = insertRoutine("Daily", day(0), "Walk", 6, 0);
        insertRoutine("Daily", day(0), "Read", 7, 0);
        AppDriver.settings().edit().putStringSet("checklist", Collections.singleton(String.valueOf(id))).commit();
        RecyclerView list = showTab(AppDriver.startMain(), 0, DailyFragment.class).requireView().findViewById(R.id.rv_daily);
        titles(list);
        RoutineViewHolder row = (RoutineViewHolder) list.getChildViewHolder(list.getChildAt(0));
        // The second row's routine is not in the checklist, so its card colour is the unticked
        // baseline.
        int white = ((MaterialCardView) list.getChildAt(1).findViewById(R.id.card_routine)).getCardBackgroundColor().getDefaultColor();

        // The first position is the checklisted Walk routine. Rebinding it must tick the box and
        // use the accent colour.
        list.getAdapter().onBindViewHolder(row, 0);
        assertTrue(row.checkBox.isChecked());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorAccent), row.cardView.getCardBackgroundColor().getDefaultColor());
        list.getAdapter().onBindViewHolder(row, 1);
        assertFalse(row.checkBox.isChecked());
        assertEquals(white, row.cardView.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void aRoutineOfAnotherDayHasNoTickAndLeavesTheChecklist() {
        // The routine sits on day(1), and its id is put in the checklist before the screen starts.
        int id = insertRoutine("Daily", day(1), "Plan", 6, 0);
        AppDriver.settings().edit().putStringSet("checklist", Collections.singleton(String.valueOf(id))).commit();
        View tab = showTab(AppDriver.startMain(), 0, DailyFragment.class).requireView();
        // One tap forward moves the Daily tab to the routine's day.
        tab.findViewById(R.id.iv_next_daily).performClick();
        RecyclerView list = tab.findViewById(R.id.rv_daily);

        assertEquals(Collections.singletonList("Plan"), titles(list));
        // Rows of a day other than today keep their tick area in layout but hidden.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.fl_today_routine).getVisibility());
        Set<String> checklist = AppDriver.settings().getStringSet("checklist", null);
        // Once the tab has loaded and stepped to that day, the seeded id is no longer in the
        // stored checklist.
        assertTrue(checklist.isEmpty());
    }
}
