/*
 * Copies a compound button's checked state into the animationEnabled field of the SettingsActivity
 * it was built with, on every change.
 */
package app.ui;

import android.widget.CompoundButton;

import com.privifen.simpleroutine.activities.SettingsActivity;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.animationEnabled = isChecked;
    }

    public SettingsCheckListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }
}
