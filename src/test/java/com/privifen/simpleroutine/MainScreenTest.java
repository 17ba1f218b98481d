/*
 * Starts the main screen under Robolectric and checks its header, its tabs and the default
 * weekend. The weekday name and the day-month-year text must match the clock when the test runs.
 * The pager must show the Daily, Weekend and Travel tabs in that order. Starting the screen alone,
 * with no settings written first, must store Friday and Saturday as the weekend in the Settings
 * preferences.
 */
package com.privifen.simpleroutine;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.privifen.simpleroutine.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void startShowsTodayTabsAndStoresTheWeekend() {
        MainActivity activity = AppDriver.startMain();

        Calendar now = Calendar.getInstance();
        // The "EEEE" pattern gives the full weekday name in the default locale, which is what the
        // today label is expected to show.
        assertEquals(new SimpleDateFormat("EEEE").format(now.getTime()),
                ((TextView) activity.findViewById(R.id.tv_today)).getText().toString());
        // Calendar.MONTH counts from zero, so one is added. The fields are joined unpadded with
        // spaced dashes, so day 5 of month index 2 expects "5 - 3 - " followed by the year.
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + " - " + (now.get(Calendar.MONTH) + 1) + " - " + now.get(Calendar.YEAR),
                ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_main);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Daily", tabs.getTabAt(0).getText().toString());
        assertEquals("Weekend", tabs.getTabAt(1).getText().toString());
        assertEquals("Travel", tabs.getTabAt(2).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Friday", "Saturday")),
                RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
                        .getStringSet("weekend", null));
    }
}
