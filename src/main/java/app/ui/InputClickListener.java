/*
 * Opens InputActivity when clicked, passing the title of the main pager's current tab as the
 * "type" extra. It reads the page index from MainActivity's vp_main ViewPager and the title at the
 * same index of the pager adapter's titles list. The two must therefore stay in step.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.ViewIds;
import app.adapters.FragmentTabAdapter;
import com.privifen.simpleroutine.activities.InputActivity;
import com.privifen.simpleroutine.activities.MainActivity;

public final class InputClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, InputActivity.class);
        FragmentTabAdapter fragmentTabAdapter = this.activity.pagerAdapter;
        ViewPager viewPager = (ViewPager) this.activity.findCachedViewById(ViewIds.vp_main);
        // The cast selects the CharSequence overload of putExtra.
        intent.putExtra("type", (CharSequence) fragmentTabAdapter.titles.get(viewPager.getCurrentItem()));
        this.activity.startActivity(intent);
    }

    public InputClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
