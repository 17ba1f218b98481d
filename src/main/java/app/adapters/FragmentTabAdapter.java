package app.adapters;

import androidx.fragment.app.Fragment;

import i.j.d.r;
import i.j.d.y;

import java.util.ArrayList;

/**
 * Holds pager fragments and their tab titles in two parallel lists.
 */
public final class FragmentTabAdapter extends y {
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public final ArrayList<String> titles = new ArrayList<>();

    /**
     * The only way in, so both lists always have the same size and index i names fragment i.
     */
    public final void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int c() {
        return this.fragments.size();
    }

    public FragmentTabAdapter(r fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }
}
