/*
 * Drives the settings screen reached from the main screen's bottom bar menu. Saving writes the
 * theme, the animation flag and the two weekend days to the settings preferences. It also removes
 * the routines that no longer fit the new weekend, then returns to the main screen with CLEAR_TOP.
 * Later screens read these values: the main screen, the weekend tab and its popup, the routine
 * editor's day list and the settings screen itself. Further tests cover refusing two equal days, a
 * swap or move that keeps a day, cancelling, and how the animation flag decides whether the editor
 * is opened with transition options.
 */
package com.privifen.simpleroutine;

import static com.privifen.simpleroutine.AppDriver.idle;
import static com.privifen.simpleroutine.AppDriver.insertRoutine;
import static com.privifen.simpleroutine.AppDriver.settings;
import static com.privifen.simpleroutine.AppDriver.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.privifen.simpleroutine.activities.InputActivity;
import com.privifen.simpleroutine.activities.MainActivity;
import com.privifen.simpleroutine.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

import app.database.RoutineDatabase;
import app.routine.tabs.DailyFragment;
import app.routine.tabs.WeekendFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Taps the settings item and checks that the started intent targets SettingsActivity. It then
     * builds that activity from the same intent, so the screen sees whatever the main screen put
     * in it.
     */
    private static SettingsActivity openSettings(MainActivity main) {
        ((BottomAppBar) main.findViewById(R.id.bar)).getMenu().performIdentifierAction(R.id.item_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Types the days straight into both fields, without going through their dropdowns.
     */
    private static void setDays(SettingsActivity settings, String first, String second) {
        ((TextView) settings.findViewById(R.id.actv_w1)).setText(first);
        ((TextView) settings.findViewById(R.id.actv_w2)).setText(second);
    }

    /**
     * Resolves colorPrimary through the activity's theme, following references, so the data field
     * holds the colour value the theme ends up with.
     */
    private static int primary(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void saveStoresTheSettingsAndTheMainScreenFollowsThem() {
        // With the weekend moved from Friday and Saturday to Sunday and Saturday, the Friday
        // weekend routine and the Sunday daily routine must go. The Monday daily routine must
        // stay.
        insertRoutine("Weekend", "Friday", "Prayer", 12, 0);
        insertRoutine("Daily", "Sunday", "Office", 9, 0);
        insertRoutine("Daily", "Monday", "Office", 9, 0);
        SettingsActivity screen = openSettings(AppDriver.startMain());

        // A first start defaults to the light theme, Friday and Saturday, animation off, and all
        // seven days in the picker.
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_light)).isChecked());
        assertEquals("Friday", ((TextView) screen.findViewById(R.id.actv_w1)).getText().toString());
        assertEquals("Saturday", ((TextView) screen.findViewById(R.id.actv_w2)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_off)).isChecked());
        assertEquals(7, ((AutoCompleteTextView) screen.findViewById(R.id.actv_w1)).getAdapter().getCount());
        screen.findViewById(R.id.rb_dark).performClick();
        screen.findViewById(R.id.rb_on).performClick();
        setDays(screen, "Sunday", "Saturday");
        screen.findViewById(R.id.btn_save_settings).performClick();

        assertTrue(settings().getBoolean("darkTheme", false));
        assertTrue(settings().getBoolean("animation", false));
        assertEquals(new HashSet<>(Arrays.asList("Sunday", "Saturday")), settings().getStringSet("weekend", null));
        RoutineDatabase db = new RoutineDatabase(screen);
        assertTrue(db.getRoutines("Weekend", "Friday").isEmpty());
        assertTrue(db.getRoutines("Daily", "Sunday").isEmpty());
        assertEquals(1, db.getRoutines("Daily", "Monday").size());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and nothing more.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

        // A main screen started after saving must use the dark theme's primary colour.
        MainActivity main = AppDriver.startMain();
        assertEquals(screen.getColor(R.color.darkColorPrimary), primary(main));
        WeekendFragment weekendTab = showTab(main, 1, WeekendFragment.class);
        assertEquals(new HashSet<>(Arrays.asList("Sunday", "Saturday")), weekendTab.weeks);
        View weekend = weekendTab.requireView();
        assertTrue(weekendTab.weeks.contains(((Button) weekend.findViewById(R.id.btn_week_weekend)).getText().toString()));
        weekend.findViewById(R.id.btn_week_weekend).performClick();
        // The weekend popup's background in the dark theme is a bitmap whose top-left pixel must
        // be the expected dark colour.
        BitmapDrawable popup = (BitmapDrawable) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getBackground();
        assertEquals(Color.parseColor("#455A64"), popup.getBitmap().getPixel(0, 0));

        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0, false);
        // The Daily tab is selected first, and its add button starts the editor.
        main.findViewById(R.id.fab_main).performClick();
        InputActivity editor = Robolectric.buildActivity(InputActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(screen.getColor(R.color.darkColorPrimary), primary(editor));
        ListAdapter days = ((AutoCompleteTextView) editor.findViewById(R.id.actv_week)).getAdapter();
        // With Sunday and Saturday as the weekend, the editor's day list keeps 7 - 2 = 5 days,
        // with Friday last at index 4.
        assertEquals(5, days.getCount());
        assertEquals("Friday", days.getItem(4));
        SettingsActivity darkSettings = openSettings(main);
        assertEquals(screen.getColor(R.color.darkColorPrimary), primary(darkSettings));
        // In the dark theme the day fields draw white text.
        assertEquals(Color.WHITE, ((TextView) darkSettings.findViewById(R.id.actv_w1)).getCurrentTextColor());
    }

    @Test
    public void equalDaysAreRefusedAndASwapDeletesNothing() {
        insertRoutine("Weekend", "Friday", "Prayer", 12, 0);
        SettingsActivity screen = openSettings(AppDriver.startMain());
        setDays(screen, "Saturday", "Saturday");
        screen.findViewById(R.id.btn_save_settings).performClick();

        // Equal days are refused with a snackbar. Nothing is stored, and no screen is started.
        AppDriver.assertSnackbar(screen, "Both weekend must be different");
        assertFalse(settings().contains("darkTheme"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The same two days in the other order match the stored pair. The Friday weekend routine
        // survives, and the stored set is unchanged.
        setDays(screen, "Saturday", "Friday");
        screen.findViewById(R.id.btn_save_settings).performClick();
        assertEquals(1, new RoutineDatabase(screen).getRoutines("Weekend", "Friday").size());
        assertEquals(new HashSet<>(Arrays.asList("Friday", "Saturday")), settings().getStringSet("weekend", null));
    }

    @Test
    public void movingTheSecondDayToTheFirstFieldDeletesOnlyTheDroppedDaysRoutines() {
        insertRoutine("Weekend", "Friday", "Prayer", 12, 0);
        insertRoutine("Weekend", "Saturday", "Market", 9, 0);
        SettingsActivity screen = openSettings(AppDriver.startMain());
        // The days are read from the fields before editing. The first one will be dropped, and the
        // second moves into the first field.
        String dropped = ((TextView) screen.findViewById(R.id.actv_w1)).getText().toString();
        String kept = ((TextView) screen.findViewById(R.id.actv_w2)).getText().toString();
        setDays(screen, kept, "Sunday");
        screen.findViewById(R.id.btn_save_settings).performClick();

        RoutineDatabase db = new RoutineDatabase(screen);
        assertEquals(1, db.getRoutines("Weekend", kept).size());
        assertTrue(db.getRoutines("Weekend", dropped).isEmpty());
    }

    @Test
    public void cancelClosesWithoutStoring() {
        SettingsActivity screen = openSettings(AppDriver.startMain());
        screen.findViewById(R.id.rb_dark).performClick();
        screen.findViewById(R.id.btn_cancel_settings).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(settings().contains("darkTheme"));
    }

    @Test
    public void theAnimationSettingOpensTheEditorWithASharedIcon() {
        insertRoutine("Daily", AppDriver.day(0), "Yoga", 6, 0);
        // Runs once with animation off and once with it on. The editor is opened through the
        // dialog's positive button, and transition options must come with the intent only when
        // animation is on.
        for (boolean animation : new boolean[] {false, true}) {
            settings().edit().putBoolean("animation", animation).commit();
            MainActivity main = AppDriver.startMain();
            RecyclerView list = showTab(main, 0, DailyFragment.class).requireView().findViewById(R.id.rv_daily);
            AppDriver.openRoutine(list, "Yoga").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(InputActivity.class.getName(), opened.intent.getComponent().getClassName());
            assertEquals(animation, opened.options != null);
        }
    }
}
