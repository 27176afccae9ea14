/*
 * Feeds a ViewPager2 with fragments in the order they were added. The page count is the list size,
 * and each page returns the stored instance for that position.
 */
package ir.weldavex.user.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/** Pages of a ViewPager2: the fragments added, in order. */
public class ViewPager2Adapter extends FragmentStateAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public ViewPager2Adapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    /**
     * Does not notify the adapter, so fragments should be added before it is attached to the
     * pager.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * Returns the stored instance rather than creating a new one.
     */
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
