/*
 * Shows one arena run as a two-page pager with a tab strip, Summary first and Deck second. The
 * intent's NEW_ARENA flag decides whether the single string handed on is a deck description or a
 * stored run id, and both pages get the same pair. Back opens the records screen rather than the
 * previous one.
 */
package com.galleto.arenaassistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.astuetz.PagerSlidingTabStrip;

/**
 * One run in two tabs, Summary and Deck. A new run is handed its deck string; a saved one its id.
 */
public class ArenaRunDetailActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arena_records);

        // Defaults to false, so an intent with no flag is read as opening a saved run.
        final boolean isNewArena = getIntent().getBooleanExtra("NEW_ARENA", false);
        // Only one extra is read; for a new run it is the class name followed by card ids,
        // comma-separated.
        final String deckOrId = isNewArena ? getIntent().getStringExtra("DECK_DETAIL")
                : getIntent().getStringExtra("ARENA_RUN_ID");

        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? ArenaRunSummaryFragment.newInstance(isNewArena, deckOrId)
                        : ArenaRunDeckFragment.newInstance(isNewArena, deckOrId);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Summary" : "Deck";
            }
        });

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ArenaRunDetailActivity.this, ArenaRecordsActivity.class);
        // CLEAR_TOP drops every activity above an existing records screen instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
