/*
 * Supplies a view pager with three tour tabs, list, map and info, whose fragments are created once
 * in the constructor and returned by position.
 */
package de.md.tourenapp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.md.tourenapp.fragmente.TourTabFragmentInfo;
import de.md.tourenapp.fragmente.TourTabFragmentList;
import de.md.tourenapp.fragmente.TourTabFragmentMap;

import java.util.ArrayList;
import java.util.List;

public class TourPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    private List<Fragment> tabs = new ArrayList<>();

    public TourPagerAdapter(FragmentManager fm, int NumOfTabs) {

        super(fm);
        this.mNumOfTabs = NumOfTabs;
        initializeTabs();

    }

    private void initializeTabs() {
        tabs.add(new TourTabFragmentList());
        tabs.add(new TourTabFragmentMap());
        tabs.add(new TourTabFragmentInfo());

    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the caller, not from tabs, so NumOfTabs must be at most 3 or
        // getItem(3) throws IndexOutOfBoundsException.
        return mNumOfTabs;
    }
}
