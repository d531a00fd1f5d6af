/*
 * Hosts a tab strip over a ViewPager whose pages come from ArenaRunsAndStatsFragmentPagerAdapter,
 * and keeps a handle on the stats page at position 1. Activity results go first to the static
 * helper held by ArenaStatsFragment; when that helper claims a result, the stats fragment is told
 * to verify the purchase. Back returns to MainActivity instead of finishing this screen the usual
 * way.
 */
package com.galleto.arenaassistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.galleto.arenaassistant.UI.ArenaRunsAndStatsFragmentPagerAdapter;

public class ArenaRecordsActivity extends ActionBarActivity {

    ArenaStatsFragment mArenaStatsfragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arena_records);

        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(new ArenaRunsAndStatsFragmentPagerAdapter(getSupportFragmentManager()));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);

        // Position 1 must be an ArenaStatsFragment, or this cast throws ClassCastException.
        ArenaRunsAndStatsFragmentPagerAdapter adapter = (ArenaRunsAndStatsFragmentPagerAdapter)viewPager.getAdapter();
        mArenaStatsfragment = (ArenaStatsFragment)adapter.getItem(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_arena_records, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // handleActivityResult returns true when the helper consumed the result, so only unclaimed
        // results reach the superclass.
        if (!ArenaStatsFragment.mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else{
           mArenaStatsfragment.verifyPurchase();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ArenaRecordsActivity.this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
        // repeated back presses do not pile up screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
