/*
 * Supplies the destination list's tab fragments to a pager and builds a fresh fragment each time a
 * page is requested.
 */
package de.md.tourenapp.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.md.tourenapp.fragmente.DestinationTab_All;
import de.md.tourenapp.fragmente.DestinationTab_Downloads;

/**
 * Tabs of the destination list: 0 all destinations, 1 downloaded tours.
 */
public class DestinationPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count comes from the caller, not from the two fragment types that getItem knows.
     */
    int mNumOfTabs;

    public DestinationPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new DestinationTab_All();
        }
        // Every position other than 0 gets the downloads tab, including any position above 1 when
        // mNumOfTabs exceeds 2.
        return new DestinationTab_Downloads();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
