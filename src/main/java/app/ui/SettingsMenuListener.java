/*
 * Toolbar menu handler for MainActivity. Choosing the settings item opens SettingsActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.privifen.simpleroutine.R;
import com.privifen.simpleroutine.activities.MainActivity;
import com.privifen.simpleroutine.activities.SettingsActivity;

public final class SettingsMenuListener implements Toolbar.OnMenuItemClickListener {
    public final MainActivity activity;

    public SettingsMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.item_settings) {
            this.activity.startActivity(new Intent(this.activity, SettingsActivity.class));
        }
        // Returns true for every item, so any click counts as handled, including items other than
        // settings.
        return true;
    }
}
