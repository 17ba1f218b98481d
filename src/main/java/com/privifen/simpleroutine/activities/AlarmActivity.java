/*
 * Shows the alarm screen that the stop button belongs to. onCreate colors the system bars with the
 * gradient colors, lets the window appear over the lock screen, turns the display on and keeps it
 * on. It then fills the icon, title and description from the extras of the launching intent and
 * gives the stop card a StopAlarmListener bound to this activity. Each view is fetched through
 * findCachedViewById, which keeps its lookups in viewCache.
 */
package com.privifen.simpleroutine.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.privifen.simpleroutine.R;

import app.ui.StopAlarmListener;

import java.util.HashMap;

public final class AlarmActivity extends AppCompatActivity
{

    /**
     * Created on the first call to findCachedViewById, not at construction; maps a view id to the
     * view found for it.
     */
    public HashMap<Integer, View> viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm);

        int topColor = ContextCompat.getColor(this, R.color.gradientTop);
        int bottomColor = ContextCompat.getColor(this, R.color.gradientBottom);

        // Colored system bars, shown over the lock screen with the screen turned on and kept on
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        View decorView = window.getDecorView();
        decorView.setKeepScreenOn(true);
        // A resolved color of 0 is skipped, so that bar keeps the color it already had.
        if (topColor != 0) window.setStatusBarColor(topColor);
        if (bottomColor != 0) window.setNavigationBarColor(bottomColor);

        // An absent "icon" extra gives 0, and absent text extras give null, which shows empty
        // text.
        int iconID = getIntent().getIntExtra("icon", 0);
        String title = getIntent().getStringExtra("title");
        String description = getIntent().getStringExtra("description");

        ((ImageView) findCachedViewById(R.id.iv_alarm)).setImageResource(iconID);
        ((TextView) findCachedViewById(R.id.tv_title_alarm)).setText(title);
        ((TextView) findCachedViewById(R.id.tv_description_alarm)).setText(description);

        ((MaterialCardView) findCachedViewById(R.id.btn_stop_alarm)).setOnClickListener(new StopAlarmListener(this));
    }

    /**
     * Looks the id up in viewCache and calls findViewById only on a miss. A null result is stored
     * too, but get returns null for it, so that id is looked up again on every later call.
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
