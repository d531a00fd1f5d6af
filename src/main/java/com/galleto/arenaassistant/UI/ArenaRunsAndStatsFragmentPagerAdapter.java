/*
 * Feeds the records pager two pages, the runs list at position 0 and the stats at 1, titled from
 * the same array that gives the count.
 */
package com.galleto.arenaassistant.UI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galleto.arenaassistant.ArenaRunsFragment;
import com.galleto.arenaassistant.ArenaStatsFragment;

/**
 * The two pages of the records: the runs (page 0) and the stats (page 1).
 */
public class ArenaRunsAndStatsFragmentPagerAdapter extends FragmentPagerAdapter {

    private final String[] mTitles = {"Runs", "Stats"};

    public ArenaRunsAndStatsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the stats page; the pager asks only for positions below
        // getCount().
        return position == 0 ? ArenaRunsFragment.newInstance() : new ArenaStatsFragment();
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
