/*
 * Provides test helpers shared by the test classes. They build activities with Robolectric and
 * idle the main looper so posted work runs, write rows and alarms straight into the app's database
 * and AlarmManager, and read lists, dialogs and snackbars back. Preferences must be set before the
 * screens that read them are built, and a row can be tapped only after titles has laid its list
 * out.
 */
package com.privifen.simpleroutine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privifen.simpleroutine.activities.MainActivity;
import com.privifen.simpleroutine.receivers.AlarmReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import app.database.RoutineDatabase;

/**
 * Starts the app's screens as the app itself starts them, and reads what they show, for the tests.
 */
final class AppDriver {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, because Calendar counts Sunday as 1; e.g. a Tuesday
     * gives 3 and so WEEKS[2].
     */
    static final String[] WEEKS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private AppDriver() {
    }

    static MainActivity startMain() {
        // setup runs create, start, resume and visible, and idle then runs whatever those steps
        // posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock, which is why
        // timed UI such as snackbars is driven with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the clock on a frame at a time until the screen holds a snackbar, checks that it says
     * message, then runs the clock on until that snackbar has left (a long one stays 2.75 s). Its view
     * is added hidden and shown only after a frame, so it is looked up shown or not. Waiting for it to
     * leave keeps the next snackbar from being queued behind it: Material's SnackbarManager holds a
     * queued snackbar only weakly, and a garbage collection can drop it before it is shown.
     */
    static void assertSnackbar(Activity screen, String message) {
        View decor = screen.getWindow().getDecorView();
        TextView text = null;
        // At most 100 frames of 15 ms each, so a snackbar has 1.5 s to appear before the check
        // sees null.
        for (int frame = 0; frame < 100 && text == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
            text = decor.findViewById(com.google.android.material.R.id.snackbar_text);
        }
        // When nothing appeared, comparing against null makes the failure show the expected
        // message beside null.
        assertEquals(message, text == null ? null : text.getText().toString());
        // At most 300 frames, 4.5 s, which outlasts the 2.75 s of a long snackbar.
        for (int frame = 0; frame < 300 && decor.findViewById(com.google.android.material.R.id.snackbar_text) != null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    static SharedPreferences settings() {
        // Opens the same "Settings" store the app reads, on the test application, so the app and
        // the test see one store.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    static void setWeekend(String first, String second) {
        // commit writes synchronously, so a screen built next reads both days; LinkedHashSet keeps
        // them in the order given.
        settings().edit().putStringSet("weekend", new LinkedHashSet<>(Arrays.asList(first, second))).commit();
    }

    /** The weekday name offset days from today, as the app writes it. */
    static String day(int offset) {
        // Adding to DAY_OF_MONTH rolls over month and year ends, e.g. -1 on the first of a month
        // lands on the previous month's last day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // English names keep the result equal to the stored week text and to WEEKS, whatever the
        // default locale is.
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.getTime());
    }

    /** Writes a routine row as InputActivity writes it and returns its id. */
    static int insertRoutine(String type, String week, String title, int hour, int minute) {
        RoutineDatabase db = new RoutineDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // The next id is the largest id plus one, or 1 on an empty table through IFNULL.
        int id = (int) android.database.DatabaseUtils.longForQuery(db.database, "SELECT IFNULL(MAX(ID), 0) + 1 FROM ROUTINE_TABLE", null);
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("TYPE", type);
        values.put("TITLE", title);
        values.put("WEEK", week);
        values.put("START_HOUR", hour);
        values.put("START_MIN", minute);
        // The end is always one hour after the start, with the same minute.
        values.put("END_HOUR", hour + 1);
        values.put("END_MIN", minute);
        // Times are written without zero padding, e.g. 6 and 5 give "6 : 5", and the sort value is
        // hour times 100 plus minute, here 605.
        values.put("START_TIME", hour + " : " + minute);
        values.put("END_TIME", (hour + 1) + " : " + minute);
        values.put("START_TIME_VAL", hour * 100 + minute);
        values.put("DATE", "No Date");
        values.put("ICON", R.drawable.m1);
        values.put("DESCRIPTION", "About " + title);
        values.put("REMINDER", "No Reminder");
        db.database.insert("ROUTINE_TABLE", null, values);
        db.closeDatabase();
        return id;
    }

    /** Schedules an alarm under the routine's id, as InputActivity does for a reminder. */
    static AlarmManager scheduleAlarm(int id) {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the routine id, so a PendingIntent built again for AlarmReceiver
        // with that id matches this one and can cancel it; extras play no part in the match.
        PendingIntent operation = PendingIntent.getBroadcast(context, id,
                new Intent(context, AlarmReceiver.class).putExtra("title", "t"), PendingIntent.FLAG_UPDATE_CURRENT);
        // The first ring is one minute ahead, and it repeats every seven days, the same interval
        // the editor's reminders use.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, AlarmManager.INTERVAL_DAY * 7, operation);
        return alarms;
    }

    /** Taps the routine with this title in a tab's list and returns the dialog that opens. */
    static AlertDialog openRoutine(RecyclerView list, String title) {
        // titles lays the list out first so the rows exist; the title must be shown, since an
        // index of -1 finds no child.
        int index = titles(list).indexOf(title);
        list.getChildAt(index).performClick();
        idle();
        // The dialog opened by the tap is the newest one that Robolectric has recorded.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static <T extends Fragment> T showTab(MainActivity activity, int position, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(position, false);
        // Switching without smooth scrolling and then idling lets the pager create and attach that
        // page's fragment before the search.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment the manager holds is searched, not only the current page's, and the
            // first one of the class is returned.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The titles that a tab's list shows, top to bottom. */
    static List<String> titles(RecyclerView list) {
        // Measuring and laying out in a fixed 1000 by 2000 box makes the RecyclerView create its
        // rows without a real window; only rows that fit in that box are counted.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title_routine)).getText().toString());
        }
        return titles;
    }
}
