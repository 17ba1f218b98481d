/*
 * Feeds a ViewPager from two parallel lists of fragments and tab titles. addFragment appends to
 * both together, which keeps them the same length. Page count, page fragment and page title all
 * read the same index.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class FragmentTabAdapter extends FragmentPagerAdapter {
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * InputClickListener reads this list by pager index. Adding to either list directly would
     * break the pairing.
     */
    public final ArrayList<String> titles = new ArrayList<>();

    public final void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    /**
     * behavior is passed to FragmentPagerAdapter, which uses it to decide how off-screen
     * fragments' lifecycles are driven.
     */
    public FragmentTabAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }
}
