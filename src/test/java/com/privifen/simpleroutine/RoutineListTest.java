/*
 * Checks how the Daily, Weekend and Travel tabs choose which routines to list for the day they
 * show. It covers how their forward and back arrows and their popup day picker move between days,
 * and which art and text an empty day shows. Tests seed rows through AppDriver and read the tab's
 * day button and list titles after each step. A Robolectric shadow gives the resource a shown
 * drawable was built from, and the latest popup window gives the day picker's ListView. One test
 * runs in another locale, and one checks through ShadowCloseGuard that reading routines leaves no
 * open cursor behind.
 */
package com.privifen.simpleroutine;

import static com.privifen.simpleroutine.AppDriver.day;
import static com.privifen.simpleroutine.AppDriver.idle;
import static com.privifen.simpleroutine.AppDriver.insertRoutine;
import static com.privifen.simpleroutine.AppDriver.showTab;
import static com.privifen.simpleroutine.AppDriver.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privifen.simpleroutine.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.database.RoutineDatabase;
import app.routine.tabs.DailyFragment;
import app.routine.tabs.TravelFragment;
import app.routine.tabs.WeekendFragment;

@RunWith(RobolectricTestRunner.class)
public class RoutineListTest {
    /**
     * Returns the text of a day button, which holds the name of the day the tab is showing.
     */
    private static String button(View tab, int id) {
        return ((Button) tab.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the image was created from, or 0 when the image is not
     * visible. A hidden image therefore never equals an expected drawable id.
     */
    private static int art(View tab, int id) {
        ImageView image = tab.findViewById(id);
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void dailyTabListsTodaysRoutinesByStartTime() {
        // Inserted out of order, with Late at 10:05 before Early at 9:30. A Travel routine and a
        // routine on another day are added as well, which the Daily tab must leave out.
        insertRoutine("Daily", day(0), "Late", 10, 5);
        insertRoutine("Daily", day(0), "Early", 9, 30);
        insertRoutine("Travel", day(0), "Trip", 8, 0);
        insertRoutine("Daily", day(1), "Tomorrow", 7, 0);
        MainActivity activity = AppDriver.startMain();
        View tab = showTab(activity, 0, DailyFragment.class).requireView();

        assertEquals(day(0), button(tab, R.id.btn_week_daily));
        // Only today's Daily routines appear, sorted by start time: 9:30 comes before 10:05.
        assertEquals(Arrays.asList("Early", "Late"), titles(tab.findViewById(R.id.rv_daily)));
    }

    @Test
    public void dailyArrowsWrapAroundTheWeekAndReload() {
        insertRoutine("Daily", "Sunday", "Church", 9, 0);
        MainActivity activity = AppDriver.startMain();
        View tab = showTab(activity, 0, DailyFragment.class).requireView();
        // The index of today in AppDriver.WEEKS. The loop then taps next 6 - today times. For
        // example, from index 2 it taps four times to reach Saturday at index 6.
        int today = Arrays.asList(AppDriver.WEEKS).indexOf(day(0));

        for (int i = today; i < 6; i++) tab.findViewById(R.id.iv_next_daily).performClick();
        assertEquals("Saturday", button(tab, R.id.btn_week_daily));
        // One more tap past Saturday wraps around to Sunday, and the list reloads with that day's
        // routine.
        tab.findViewById(R.id.iv_next_daily).performClick();
        assertEquals("Sunday", button(tab, R.id.btn_week_daily));
        assertEquals(Collections.singletonList("Church"), titles(tab.findViewById(R.id.rv_daily)));
        // Back from Sunday wraps to Saturday, which has no routines.
        tab.findViewById(R.id.iv_back_daily).performClick();
        assertEquals("Saturday", button(tab, R.id.btn_week_daily));
        assertEquals(Collections.emptyList(), titles(tab.findViewById(R.id.rv_daily)));
    }

    @Test
    public void dailyPopupPicksADay() {
        insertRoutine("Daily", "Monday", "Standup", 9, 0);
        MainActivity activity = AppDriver.startMain();
        View tab = showTab(activity, 0, DailyFragment.class).requireView();

        tab.findViewById(R.id.btn_week_daily).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView days = (ListView) popup.getContentView();
        // Position 1 of the picker must be Monday, as the assertion below requires, so the picker
        // lists days starting from Sunday.
        days.performItemClick(null, 1, 1);
        idle();

        assertEquals("Monday", button(tab, R.id.btn_week_daily));
        assertEquals(Collections.singletonList("Standup"), titles(tab.findViewById(R.id.rv_daily)));
    }

    @Test
    public void dailyEmptyDayArtFollowsTheWeekend() {
        // Makes today and the next day the weekend, giving three kinds of empty day in three
        // steps.
        AppDriver.setWeekend(day(0), day(1));
        View tab = showTab(AppDriver.startMain(), 0, DailyFragment.class).requireView();
        TextView text = tab.findViewById(R.id.tv_daily);

        // An empty weekend day that is today shows the hooray art and text.
        assertEquals(R.drawable.ic_hoorray, art(tab, R.id.iv_daily));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hooray), text.getText().toString());
        tab.findViewById(R.id.iv_next_daily).performClick();
        // An empty weekend day that is not today shows the weekend art and text.
        assertEquals(R.drawable.ic_weekend_show, art(tab, R.id.iv_daily));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.weekend_show), text.getText().toString());
        tab.findViewById(R.id.iv_next_daily).performClick();
        // An empty working day shows the idle art and hides the text entirely.
        assertEquals(R.drawable.ic_idle, art(tab, R.id.iv_daily));
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    @Config(qualifiers = "de")
    public void tabsOpenOnTodayOnADeviceInAnotherLanguage() {
        AppDriver.setWeekend(day(0), day(1));
        insertRoutine("Daily", day(0), "Walk", 6, 0);
        MainActivity activity = AppDriver.startMain();
        View daily = showTab(activity, 0, DailyFragment.class).requireView();

        assertEquals(day(0), button(daily, R.id.btn_week_daily));
        RecyclerView list = daily.findViewById(R.id.rv_daily);
        titles(list);
        // A visible tick area means the row was recognised as today's.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.fl_today_routine).getVisibility());
        assertEquals(day(0), button(showTab(activity, 1, WeekendFragment.class).requireView(), R.id.btn_week_weekend));
        assertEquals(day(0), button(showTab(activity, 2, TravelFragment.class).requireView(), R.id.btn_week_travel));
    }

    @Test
    public void readingRoutinesClosesTheirCursor() {
        insertRoutine("Daily", "Monday", "Standup", 9, 0);
        RoutineDatabase db = new RoutineDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // Clears the recorded close-guard errors after the database is opened, so only what
        // getRoutines leaves open is counted.
        ShadowCloseGuard.reset();
        assertEquals(1, db.getRoutines("Daily", "Monday").size());
        assertEquals(Collections.emptyList(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void weekendTabStepsBetweenItsDaysAndReloads() {
        AppDriver.setWeekend(day(1), day(2));
        insertRoutine("Weekend", day(1), "Market", 9, 0);
        insertRoutine("Weekend", day(2), "Hike", 7, 0);
        MainActivity activity = AppDriver.startMain();
        View tab = showTab(activity, 1, WeekendFragment.class).requireView();
        // The stored set keeps no order, so the tab may start on either day.
        String first = button(tab, R.id.btn_week_weekend);
        // The tab holds exactly two days, so the other one is the second.
        String second = first.equals(day(1)) ? day(2) : day(1);
        // Each weekend day has exactly one routine, so the expected list follows from which day
        // came first.
        List<String> firstList = Collections.singletonList(first.equals(day(1)) ? "Market" : "Hike");

        assertEquals(firstList, titles(tab.findViewById(R.id.rv_weekend)));
        tab.findViewById(R.id.iv_next_weekend).performClick();
        assertEquals(second, button(tab, R.id.btn_week_weekend));
        assertEquals(Collections.singletonList(first.equals(day(1)) ? "Hike" : "Market"), titles(tab.findViewById(R.id.rv_weekend)));
        // From the second day, one back returns to the first and a further back wraps to the
        // second again. Stepping on two days cycles both ways.
        tab.findViewById(R.id.iv_back_weekend).performClick();
        tab.findViewById(R.id.iv_back_weekend).performClick();
        assertEquals(second, button(tab, R.id.btn_week_weekend));

        tab.findViewById(R.id.btn_week_weekend).performClick();
        ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 0 of the weekend picker is the day the tab opened on.
        days.performItemClick(null, 0, 0);
        assertEquals(first, button(tab, R.id.btn_week_weekend));
        assertEquals(firstList, titles(tab.findViewById(R.id.rv_weekend)));
    }

    @Test
    public void weekendEmptyDayShowsItsArt() {
        AppDriver.setWeekend(day(1), day(2));
        View tab = showTab(AppDriver.startMain(), 1, WeekendFragment.class).requireView();
        // An empty day on the Weekend tab shows that tab's own empty art.
        assertEquals(R.drawable.ic_weekend_empty, art(tab, R.id.iv_weekend));
    }

    @Test
    public void travelTabListsADayAndStepsAndPicks() {
        insertRoutine("Travel", day(0), "Flight", 6, 0);
        // Three days after today, to be reached through the picker rather than the arrows.
        insertRoutine("Travel", day(3), "Train", 8, 0);
        MainActivity activity = AppDriver.startMain();
        View tab = showTab(activity, 2, TravelFragment.class).requireView();
        RecyclerView list = tab.findViewById(R.id.rv_travel);

        assertEquals(Collections.singletonList("Flight"), titles(list));
        tab.findViewById(R.id.iv_next_travel).performClick();
        assertEquals(day(1), button(tab, R.id.btn_week_travel));
        assertTrue(titles(list).isEmpty());
        // An empty Travel day shows the travel art.
        assertEquals(R.drawable.ic_travel, art(tab, R.id.iv_travel));

        tab.findViewById(R.id.btn_week_travel).performClick();
        ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The picker's positions follow the order of AppDriver.WEEKS, so the index of day(3) there
        // is the position to click.
        int picked = Arrays.asList(AppDriver.WEEKS).indexOf(day(3));
        days.performItemClick(null, picked, picked);
        assertEquals(day(3), button(tab, R.id.btn_week_travel));
        assertEquals(Collections.singletonList("Train"), titles(list));
    }
}
