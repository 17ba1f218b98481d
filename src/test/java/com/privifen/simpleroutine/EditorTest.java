/*
 * Drives the editor end to end the way a user would. MainActivity's add button on a tab picks the
 * routine type, and the editor's week drop-down, pickers and reminder list are worked through
 * their real views and dialogs. Results are checked in the database, in the tab lists, in
 * AlarmManager's scheduled alarms and in toasts and snackbars. The last editor started is kept in
 * a static controller so that @After can destroy it, and a test that opens a second editor
 * destroys the first itself. AlarmTest reuses remind to get a real alarm to fire.
 */
package com.privifen.simpleroutine;

import static com.privifen.simpleroutine.AppDriver.day;
import static com.privifen.simpleroutine.AppDriver.idle;
import static com.privifen.simpleroutine.AppDriver.showTab;
import static com.privifen.simpleroutine.AppDriver.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privifen.simpleroutine.activities.InputActivity;
import com.privifen.simpleroutine.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.database.RoutineDatabase;
import app.routine.tabs.DailyFragment;
import app.ui.DatePickerFragment;
import app.ui.TimePickerFragment;

import com.simpleroutine.app.model.RoutineData;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /** Presses the main screen's add button on a tab and opens the editor it asks for. */
    private static InputActivity openEditor(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(tab, false);
        // The tab chosen above decides the type the editor starts with, e.g. tab 2 gives "Travel".
        // Robolectric only records the start, so the editor is then built from the recorded
        // intent.
        main.findViewById(R.id.fab_main).performClick();
        return start(shadowOf(main).getNextStartedActivity());
    }

    private static ActivityController<InputActivity> editorController;

    private static InputActivity start(Intent intent) {
        // setup takes the editor to the resumed state; the controller is kept for recreate and
        // destroy.
        editorController = Robolectric.buildActivity(InputActivity.class, intent).setup();
        idle();
        return editorController.get();
    }

    /** Ends the editor's life as the system does once it has finished. */
    private static void destroyEditor() {
        // The field is null when no editor was started or it was already destroyed, so a second
        // call does nothing.
        if (editorController != null) editorController.destroy();
        editorController = null;
    }

    @After
    public void closeEditor() {
        destroyEditor();
    }

    private static List<String> weekChoices(InputActivity editor) {
        // The week drop-down's adapter holds the day names that the editor offers for the current
        // type.
        ListAdapter adapter = ((AutoCompleteTextView) editor.findViewById(R.id.actv_week)).getAdapter();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) days.add((String) adapter.getItem(i));
        return days;
    }

    /** Ticks a day's row in the week drop-down. */
    private static void tickDay(InputActivity editor, String day) {
        AutoCompleteTextView week = editor.findViewById(R.id.actv_week);
        ViewGroup parent = (ViewGroup) week.getParent();
        // A row view is built for the day's index and clicked, which ticks or unticks that day;
        // the day must be one of the offered choices.
        week.getAdapter().getView(weekChoices(editor).indexOf(day), null, parent).performClick();
    }

    private static void pickTime(InputActivity editor, int button, int hour, int minute) {
        editor.findViewById(button).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's values are set directly and confirmed with its positive button, which runs
        // the editor's time callback; idle then lets posted updates land.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickReminder(InputActivity editor, int position) {
        AutoCompleteTextView reminder = editor.findViewById(R.id.actv_reminder);
        // The list must be showing, and idled, before a position can be selected;
        // performCompletion then takes the selected entry as the choice.
        reminder.showDropDown();
        idle();
        reminder.setListSelection(position);
        reminder.performCompletion();
    }

    private static void fill(InputActivity editor, String title, int hour, int minute, String... days) {
        // Days are ticked before the title and times are set, and the end is always one hour after
        // the start, e.g. 14:07 to 15:07.
        for (String day : days) tickDay(editor, day);
        ((TextView) editor.findViewById(R.id.actv_title)).setText(title);
        pickTime(editor, R.id.btn_start_time, hour, minute);
        pickTime(editor, R.id.btn_end_time, hour + 1, minute);
    }

    private static void assertSaveRefused(InputActivity editor, String message) {
        // Pressing save must bring up a snackbar with exactly that message, and the helper waits
        // for it to leave.
        editor.findViewById(R.id.btn_save).performClick();
        AppDriver.assertSnackbar(editor, message);
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void addingARoutineWritesItAndItShowsOnItsTab() {
        MainActivity main = AppDriver.startMain();
        InputActivity editor = openEditor(main, 2);

        // Tab 2 opens the editor with type Travel, which offers all seven days.
        assertEquals("Travel", ((TextView) editor.findViewById(R.id.actv_type)).getText().toString());
        assertEquals(7, weekChoices(editor).size());
        fill(editor, "Museum", 14, 7, day(0));
        // With one day ticked, the week field's hint shows that day's full name.
        assertEquals(day(0), ((TextView) editor.findViewById(R.id.actv_week)).getHint().toString());
        editor.findViewById(R.id.btn_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero, so index 11 is stored as month 12.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.findViewById(R.id.btn_icon).performClick();
        RecyclerView food = ShadowDialog.getLatestDialog().findViewById(R.id.rv_food);
        // The icon grid is laid out so its children exist. The third child is the f3 drawable, and
        // choosing it closes the dialog and shows its id on the button.
        food.measure(0, 0);
        food.layout(0, 0, 1000, 200);
        food.getChildAt(2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Icon (" + R.drawable.f3 + ")", ((Button) editor.findViewById(R.id.btn_icon)).getText().toString());
        // Every field is valid, so save writes the row and finishes the editor.
        editor.findViewById(R.id.btn_save).performClick();

        assertTrue(editor.isFinishing());
        List<RoutineData> saved = new RoutineDatabase(editor).getRoutines("Travel", day(0));
        assertEquals(1, saved.size());
        RoutineData routine = saved.get(0);
        assertEquals("Museum", routine.title);
        // 14:07 is written in 12-hour form with a padded minute, and as 1407 for sorting.
        assertEquals("2 : 07 PM", routine.startTime);
        assertEquals("3 : 07 PM", routine.endTime);
        assertEquals(1407, routine.startTimeValue);
        assertEquals("24/12/2026", routine.date);
        assertEquals(R.drawable.f3, routine.icon);
        // Fields left empty are saved as these placeholder texts.
        assertEquals("No Description", routine.description);
        assertEquals("No Reminder", routine.reminder);

        AppDriver.startMain();
        // A fresh MainActivity reads the database again, so the new routine shows on the Travel
        // tab.
        RecyclerView list = showTab(AppDriver.startMain(), 2, app.routine.tabs.TravelFragment.class)
                .requireView().findViewById(R.id.rv_travel);
        assertEquals(java.util.Collections.singletonList("Museum"), titles(list));
    }

    @Test
    public void weekChoicesFollowTheType() {
        // Friday and Saturday are made the weekend before the app starts. The Daily tab then
        // offers the other five days in Sunday-first order, and the Weekend tab offers only those
        // two.
        AppDriver.setWeekend("Friday", "Saturday");
        MainActivity main = AppDriver.startMain();
        assertEquals(java.util.Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday"), weekChoices(openEditor(main, 0)));
        InputActivity weekend = openEditor(main, 1);
        assertEquals(java.util.Arrays.asList("Friday", "Saturday"), weekChoices(weekend));

        tickDay(weekend, "Friday");
        tickDay(weekend, "Saturday");
        // Two ticked days show as short names joined by ", " after a leading space; going back to
        // one day shows its full name.
        assertEquals(" Fri, Sat", ((TextView) weekend.findViewById(R.id.actv_week)).getHint().toString());
        tickDay(weekend, "Friday");
        assertEquals("Saturday", ((TextView) weekend.findViewById(R.id.actv_week)).getHint().toString());
        // Row 1 is Saturday, which stays ticked after Friday is unticked.
        View row = ((AutoCompleteTextView) weekend.findViewById(R.id.actv_week)).getAdapter()
                .getView(1, null, (ViewGroup) weekend.findViewById(R.id.actv_week).getParent());
        assertTrue(((CheckBox) row.findViewById(R.id.cb_week_layout)).isChecked());
    }

    @Test
    public void saveChecksWeekTitleStartAndEndInOrder() {
        InputActivity editor = openEditor(AppDriver.startMain(), 2);

        // Each refusal names the first missing field in the order week, title, start, end, and
        // each following step fills in just that field.
        assertSaveRefused(editor, "Week must not be empty");
        tickDay(editor, "Monday");
        assertSaveRefused(editor, "Title must not be empty");
        ((TextView) editor.findViewById(R.id.actv_title)).setText("Call");
        assertSaveRefused(editor, "Start Time must not be empty");
        pickTime(editor, R.id.btn_start_time, 9, 0);
        assertSaveRefused(editor, "End Time must not be empty");
        // A refused save writes nothing.
        assertTrue(new RoutineDatabase(editor).getRoutines("Travel", "Monday").isEmpty());
    }

    @Test
    public void twoDaysGiveTwoRowsAndTimesSortAsHourAndMinutes() {
        MainActivity main = AppDriver.startMain();
        InputActivity first = openEditor(main, 2);
        // Ticking two days makes one row per day.
        fill(first, "Late", 10, 5, "Monday", "Tuesday");
        first.findViewById(R.id.btn_save).performClick();
        // The first editor is destroyed before the second is built, as the system would do once it
        // finished.
        destroyEditor();
        InputActivity second = openEditor(main, 2);
        fill(second, "Early", 9, 30, "Monday");
        second.findViewById(R.id.btn_save).performClick();

        RoutineDatabase db = new RoutineDatabase(main);
        List<RoutineData> monday = db.getRoutines("Travel", "Monday");
        // Rows are sorted by start value: 9:30 gives 930 and 10:05 gives 1005, so Early comes
        // first even though Late was saved first.
        assertEquals("Early", monday.get(0).title);
        assertEquals("Late", monday.get(1).title);
        assertEquals(1005, monday.get(1).startTimeValue);
        // The Tuesday row takes the id right after the Monday row from the same save, one id per
        // day.
        assertEquals(monday.get(1).id + 1, db.getRoutines("Travel", "Tuesday").get(0).id);
    }

    /** Saves a routine of that day and type with a reminder and returns its alarm. */
    static ShadowAlarmManager.ScheduledAlarm remind(int tab, String day, int hour, int minute, int reminder) {
        InputActivity editor = openEditor(AppDriver.startMain(), tab);
        fill(editor, "Dentist", hour, minute, day);
        // Reminder position 3 rings 15 minutes before the start and position 5 one hour before, as
        // the tests below show.
        pickReminder(editor, reminder);
        editor.findViewById(R.id.btn_save).performClick();
        destroyEditor();
        // The earliest scheduled alarm is returned, which is this save's alarm when no other alarm
        // is pending.
        return shadowOf(alarms()).peekNextScheduledAlarm();
    }

    private static void assertFirstAlarm(ShadowAlarmManager.ScheduledAlarm alarm, String day, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The first ring must fall within the coming seven days, on the given weekday at the given
        // time, and repeat weekly.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY * 7);
        assertEquals(day, AppDriver.WEEKS[at.get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
    }

    @Test
    public void reminderRingsWeeklyOnTheRoutinesDayBeforeItStarts() {
        // The weekend is set to the two days after tomorrow, so that tomorrow stays a choice on
        // the Daily tab.
        AppDriver.setWeekend(day(2), day(3));
        ShadowAlarmManager.ScheduledAlarm alarm = remind(0, day(1), 9, 10, 3);

        // 9:10 less 15 minutes gives 8:55 tomorrow.
        assertFirstAlarm(alarm, day(1), 8, 55);
        assertEquals("Remind at 8 : 55 AM", ShadowToast.getTextOfLatestToast());
        // The saved intent is what AlarmReceiver will receive: with no icon picked it carries
        // ic_sample, and the empty description becomes "No Description".
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Dentist", fired.getStringExtra("title"));
        assertEquals("No Description", fired.getStringExtra("description"));
        assertEquals(R.drawable.ic_sample, fired.getIntExtra("icon", 0));
    }

    @Test
    public void reminderOfADayEarlierInTheWeekStartsNextWeek() {
        // Yesterday's weekday comes round again six days ahead, still inside the seven-day bound,
        // and 7:00 less one hour gives 6:00.
        assertFirstAlarm(remind(2, day(-1), 7, 0, 5), day(-1), 6, 0);
    }

    @Test
    public void updateOpensTheFilledEditorAndSavingReplacesTheRoutine() {
        // A Yoga row at 6:05 is written directly, with an alarm under its id, to give the editor
        // something to replace.
        int id = AppDriver.insertRoutine("Daily", day(0), "Yoga", 6, 5);
        AppDriver.scheduleAlarm(id);
        MainActivity main = AppDriver.startMain();
        RecyclerView list = showTab(main, 0, DailyFragment.class).requireView().findViewById(R.id.rv_daily);
        // The dialog's positive button opens the editor with this routine.
        AppDriver.openRoutine(list, "Yoga").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        InputActivity editor = start(shadowOf(main).getNextStartedActivity());

        assertEquals("Daily", ((TextView) editor.findViewById(R.id.actv_type)).getText().toString());
        assertEquals(day(0), ((TextView) editor.findViewById(R.id.actv_week)).getHint().toString());
        assertEquals("Yoga", ((TextView) editor.findViewById(R.id.actv_title)).getText().toString());
        // The button shows the stored start text unchanged and unpadded.
        assertEquals("6 : 5", ((Button) editor.findViewById(R.id.btn_start_time)).getText().toString());
        // An existing routine turns the save button into Update.
        assertEquals("Update", ((Button) editor.findViewById(R.id.btn_save)).getText().toString());
        ((TextView) editor.findViewById(R.id.actv_title)).setText("Pilates");
        editor.findViewById(R.id.btn_save).performClick();

        // There is still one row, with the new title and the same start value.
        List<RoutineData> today = new RoutineDatabase(editor).getRoutines("Daily", day(0));
        assertEquals(1, today.size());
        assertEquals("Pilates", today.get(0).title);
        assertEquals(605, today.get(0).startTimeValue);
        // Saving the update without a reminder cancels the alarm scheduled under the routine's id,
        // leaving none.
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void pickerFragmentsWriteIntoTheEditor() {
        InputActivity editor = openEditor(AppDriver.startMain(), 0);
        // Argument 1 makes the picker fill in the end time.
        new TimePickerFragment(1).show(editor.getSupportFragmentManager(), "end");
        idle();
        // A rotation while the picker shows brings it back for the same field.
        editor = editorController.recreate().get();
        idle();
        // The latest dialog is the picker restored after recreation.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The result lands in static InputActivity fields as well as on the button: 14:07 becomes
        // 1407 and "2 : 07 PM".
        assertEquals(14, InputActivity.endHour);
        assertEquals(1407, InputActivity.endTimeValue);
        assertEquals("2 : 07 PM", ((Button) editor.findViewById(R.id.btn_end_time)).getText().toString());

        new DatePickerFragment().show(editor.getSupportFragmentManager(), "date");
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 is written as 3, with day, month and year joined by " - ".
        date.updateDate(2027, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5 - 3 - 2027", InputActivity.selectedDate);
        assertEquals("5 - 3 - 2027", ((Button) editor.findViewById(R.id.btn_date)).getText().toString());
    }
}
