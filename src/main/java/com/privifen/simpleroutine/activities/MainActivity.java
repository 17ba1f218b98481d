/*
 * Runs the main screen. onCreate reads the "Settings" preferences and applies the dark theme,
 * enables AlarmReceiver, and opens AlarmActivity when launched with alarm extras or while the
 * receiver's player is playing. When no weekend days are stored it writes Friday and Saturday. It
 * shows today's weekday and date and attaches the bottom bar menu and add-button listeners. Each
 * onStart builds a new three-tab adapter and binds it to the ViewPager and TabLayout. Views are
 * fetched through the viewCache lookup.
 */
package com.privifen.simpleroutine.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.privifen.simpleroutine.R;
import com.privifen.simpleroutine.receivers.AlarmReceiver;

import app.adapters.CardPageTransformer;
import app.adapters.FragmentTabAdapter;
import app.routine.tabs.DailyFragment;
import app.routine.tabs.TravelFragment;
import app.routine.tabs.WeekendFragment;
import app.ui.InputClickListener;
import app.ui.SettingsMenuListener;
import app.data.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MainActivity extends AppCompatActivity
{

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * A copy of the stored weekend names taken before defaults are seeded, so on a first run it
     * stays empty even after the defaults are written below.
     */
    public Set<String> weekendSet;
    public FragmentTabAdapter pagerAdapter;
    public HashMap<Integer, View> viewCache;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Preferences are read before super.onCreate so that setTheme takes effect before any view
        // is inflated.
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = preferences.edit();
        weekendSet = new LinkedHashSet<>(preferences.getStringSet("weekend", new LinkedHashSet<String>()));

        AppSettings.darkMode = preferences.getBoolean("darkTheme", false);
        if (AppSettings.darkMode) setTheme(R.style.DarkTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Enables the AlarmReceiver component on every launch; DONT_KILL_APP keeps the running
        // process alive through the change.
        ComponentName receiver = new ComponentName(this, AlarmReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Only the presence of "alarmData" is tested; the alarm screen gets the icon, title and
        // description extras instead. finish() does not leave onCreate, so the steps below still
        // run.
        if (getIntent().hasExtra("alarmData"))
        {
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("icon", getIntent().getIntExtra("icon", 0));
            intent.putExtra("title", getIntent().getStringExtra("title"));
            intent.putExtra("description", getIntent().getStringExtra("description"));
            startActivity(intent);
            finish();
        }

        else
        {
            MediaPlayer mediaPlayer = AlarmReceiver.mediaPlayer;
            // A null player counts as not playing.
            if (mediaPlayer != null ? mediaPlayer.isPlaying() : false)
            {
                // This intent carries no extras, so the alarm screen shows icon 0 and empty texts,
                // and this activity is not finished.
                Intent intent = new Intent(this, AlarmActivity.class);
                startActivity(intent);
            }
        }

        // The seeded set is written to preferences only; weekendSet itself is left empty.
        if (weekendSet.isEmpty())
        {
            String[] array = new String[] {"Friday", "Saturday"};
            Set<String> set = new LinkedHashSet<>();
            for (String s: array) set.add(s);
            editor.putStringSet("weekend", set).apply();
        }

        Date date = new Date();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // "EEEE" formats the full weekday name in the default locale, such as "Friday".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        String dayWeek = dateFormat.format(calendar.getTime());

        ((TextView) findCachedViewById(R.id.tv_today)).setText(dayWeek);
        Calendar calendarNow = Calendar.getInstance();
        int day = calendarNow.get(Calendar.DAY_OF_MONTH);
        int month = calendarNow.get(Calendar.MONTH) + 1; // January = 0, so it should be added 1 (July = 6 + 1 = 7th month)
        // The text is built as day, month and year joined by " - " with no zero padding, so the
        // 5th of April shows "5 - 4 - " followed by the year.
        int year = calendarNow.get(Calendar.YEAR);
        ((TextView) findCachedViewById(R.id.tv_date)).setText(day + " - " + month + " - " + year);

        ((BottomAppBar) findCachedViewById(R.id.bar)).setOnMenuItemClickListener(new SettingsMenuListener(this));
        ((FloatingActionButton) findCachedViewById(R.id.fab_main)).setOnClickListener(new InputClickListener(this));
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A new adapter and new fragments are made on every onStart, replacing those bound before.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);

        // The order of these calls fixes the tab positions: Daily 0, Weekend 1, Travel 2.
        pagerAdapter.addFragment(new DailyFragment(), "Daily");
        pagerAdapter.addFragment(new WeekendFragment(), "Weekend");
        pagerAdapter.addFragment(new TravelFragment(), "Travel");

        ((ViewPager) findCachedViewById(R.id.vp_main)).setAdapter(pagerAdapter);
        ((ViewPager) findCachedViewById(R.id.vp_main)).setPageTransformer(true, new CardPageTransformer());
        ((TabLayout) findCachedViewById(R.id.tab_main)).setupWithViewPager((ViewPager) findCachedViewById(R.id.vp_main));
    }

    /**
     * Looks the id up in viewCache and calls findViewById only on a miss.
     */
    public View findCachedViewById(int id)
    {
        if (viewCache == null)
        {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null)
        {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
