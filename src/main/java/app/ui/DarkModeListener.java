/*
 * Shared switch listener that writes the switch's checked state into the global
 * AppSettings.darkMode flag, which other classes read when choosing colours.
 */
package app.ui;

import android.widget.CompoundButton;

import app.data.AppSettings;

public final class DarkModeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds no state, so one instance can serve every switch.
     */
    public static final DarkModeListener INSTANCE = new DarkModeListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppSettings.darkMode = isChecked;
    }
}
