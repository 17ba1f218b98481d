/*
 * Edits the theme, the animation choice and the two weekend days. onCreate reads the stored
 * preferences and applies the dark theme before super.onCreate. It reflects these values in the
 * radio groups and in two day fields fed from R.array.weeks, then attaches DarkModeListener and
 * SettingsCheckListener. Save rejects two equal days, deletes routine rows for days whose role
 * changed, writes the theme, weekend and animation preferences, and reopens MainActivity. Cancel
 * finishes without writing anything. Database rows are removed through deleteRoutine, and views
 * come from the viewCache lookup.
 */
package com.privifen.simpleroutine.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.privifen.simpleroutine.R;

import app.database.RoutineDatabase;
import app.ui.DarkModeListener;
import app.ui.SettingsCheckListener;
import app.data.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SettingsActivity extends AppCompatActivity
{

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Set<String> weekendSet;
    /**
     * The two weekend days as stored when the screen opened; Save compares the chosen days against
     * them.
     */
    public String weekend1, weekend2;
    public HashMap<Integer, View> viewCache;
    /**
     * The initial true is replaced in onCreate by the stored value, which defaults to false.
     */
    public boolean animationEnabled = true;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = preferences.edit();

        weekendSet = new LinkedHashSet<>(preferences.getStringSet("weekend", new LinkedHashSet<String>()));
        // At least two names must be stored, or get(0) or get(1) throws IndexOutOfBoundsException.
        // Which day is first follows the iteration order of the set returned by getStringSet.
        weekend1 = new ArrayList<>(weekendSet).get(0);
        weekend2 = new ArrayList<>(weekendSet).get(1);

        animationEnabled = preferences.getBoolean("animation", false);
        AppSettings.darkMode = preferences.getBoolean("darkTheme", false);
        if (AppSettings.darkMode) setTheme(R.style.DarkTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        int topColor = ContextCompat.getColor(this, R.color.gradientTop);

        // Colored status bar, shown over the lock screen with the screen turned on
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        View decorView = window.getDecorView();
        // Unlike the alarm screen, the display is not kept on here.
        decorView.setKeepScreenOn(false);
        if (topColor != 0) window.setStatusBarColor(topColor);

        if (AppSettings.darkMode) ((RadioGroup) findCachedViewById(R.id.rg_theme)).check(R.id.rb_dark);
        else ((RadioGroup) findCachedViewById(R.id.rg_theme)).check(R.id.rb_light);

        ((AutoCompleteTextView) findCachedViewById(R.id.actv_w1)).setText(weekend1);
        ((AutoCompleteTextView) findCachedViewById(R.id.actv_w2)).setText(weekend2);

        if (AppSettings.darkMode)
        {
            ((AutoCompleteTextView) findCachedViewById(R.id.actv_w1)).setTextColor(Color.WHITE);
            ((AutoCompleteTextView) findCachedViewById(R.id.actv_w2)).setTextColor(Color.WHITE);
        }

        // One adapter serves both day fields, so both offer the same list of day names.
        final String[] array = getResources().getStringArray(R.array.weeks);
        final ArrayAdapter<String> adapterW = new ArrayAdapter<>(this, R.layout.actv_custom, R.id.tv_actv, array);
        ((AutoCompleteTextView) findCachedViewById(R.id.actv_w1)).setAdapter(adapterW);
        ((AutoCompleteTextView) findCachedViewById(R.id.actv_w2)).setAdapter(adapterW);

        if (animationEnabled) ((RadioGroup) findCachedViewById(R.id.rg_anim)).check(R.id.rb_on);
        else ((RadioGroup) findCachedViewById(R.id.rg_anim)).check(R.id.rb_off);

        ((RadioButton) findCachedViewById(R.id.rb_dark)).setOnCheckedChangeListener(DarkModeListener.INSTANCE);
        ((RadioButton) findCachedViewById(R.id.rb_on)).setOnCheckedChangeListener(new SettingsCheckListener(this));

        ((MaterialButton) findCachedViewById(R.id.btn_save_settings)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Becomes false when the input is rejected, and then nothing is saved.
                boolean flag = true;

                String selectedW1 = ((AutoCompleteTextView) findCachedViewById(R.id.actv_w1)).getText().toString();
                String selectedW2 = ((AutoCompleteTextView) findCachedViewById(R.id.actv_w2)).getText().toString();

                // The comparison is exact and case-sensitive on the typed text.
                if (selectedW1.equals(selectedW2))
                {
                    flag = false;

                    Snackbar snackbar = Snackbar.make((LinearLayout) findCachedViewById(R.id.ll_settings), "Both weekend must be different", Snackbar.LENGTH_LONG);
                    ColorStateList css = ColorStateList.valueOf(Color.YELLOW);
                    snackbar.getView().setBackgroundTintList(css);

                    // The cast relies on the snackbar's first child being its
                    // SnackbarContentLayout.
                    View snackbarView = ((ViewGroup) snackbar.getView()).getChildAt(0);
                    TextView textView = ((SnackbarContentLayout) snackbarView).getMessageView();
                    textView.setTextColor(Color.RED);
                    snackbar.show();
                }
                // The theme and animation values saved are the ones held when Save is pressed.
                if (flag)
                {
                    // Saves the theme held in AppSettings.darkMode rather than reading the radio
                    // group.
                    editor.putBoolean("darkTheme", AppSettings.darkMode).apply();
                    // These read the same field texts as the checks above.
                    String selectedWeekend1 = ((AutoCompleteTextView) findCachedViewById(R.id.actv_w1)).getText().toString();
                    String selectedWeekend2 = ((AutoCompleteTextView) findCachedViewById(R.id.actv_w2)).getText().toString();
                    // A day that was not a weekend before replaces the old day that neither field
                    // keeps. That old day's Weekend routines and the new day's Daily routines are
                    // deleted. With Friday and Saturday stored, choosing Sunday in the first field
                    // deletes Weekend rows for Friday and Daily rows for Sunday, and so does
                    // Saturday in the first field with Sunday in the second. Swapping the two
                    // names deletes nothing.
                    if (!selectedWeekend1.equals(weekend1) && !selectedWeekend1.equals(weekend2))
                    {
                        deleteRoutine("Weekend", selectedWeekend2.equals(weekend1) ? weekend2 : weekend1);
                        deleteRoutine("Daily",selectedWeekend1);
                    }
                    // Each field is checked on its own. With Friday and Saturday stored and Sunday
                    // and Monday chosen, the two blocks delete Weekend rows for Friday and
                    // Saturday and Daily rows for Sunday and Monday.
                    if (!selectedWeekend2.equals(weekend1) && !selectedWeekend2.equals(weekend2))
                    {
                        deleteRoutine("Weekend", selectedWeekend1.equals(weekend2) ? weekend1 : weekend2);
                        deleteRoutine("Daily",selectedWeekend2);
                    }

                    // The same set object is cleared and refilled with the two chosen names, first
                    // field first.
                    weekendSet.clear();
                    weekendSet.add(selectedWeekend1);
                    weekendSet.add(selectedWeekend2);
                    editor.putStringSet("weekend", weekendSet).apply();

                    // Written even when the value is unchanged, like the theme above.
                    editor.putBoolean("animation", animationEnabled).apply();

                    // CLEAR_TOP finishes the activities above an existing MainActivity in the
                    // task, this screen among them, so the main screen opens again with the saved
                    // settings.
                    startActivity(new Intent(getApplicationContext(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });

        ((MaterialButton) findCachedViewById(R.id.btn_cancel_settings)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Deletes the rows of ROUTINE_TABLE whose TYPE and WEEK match the given values. LIKE makes any
     * % or _ in the arguments act as wildcards, and SQLite LIKE ignores ASCII case. When the
     * database handle is null nothing is deleted, but closeDatabase is still called.
     */
    public final void deleteRoutine(String type, String week)
    {
        RoutineDatabase db = new RoutineDatabase(this);

        db.openDatabase();
        SQLiteDatabase database = db.database;
        if (database != null)
        {
            database.delete("ROUTINE_TABLE", "TYPE LIKE ? AND WEEK LIKE ?", new String[] {type, week});
        }
        db.closeDatabase();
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
