/*
 * Drives the records screen under Robolectric against the app's real store: listing and opening
 * saved runs, removing the last one, the totals and per-class stats, and the VIP upgrade link.
 * Each test saves its own runs, opens a fresh screen and checks views by id. Because the paid flag
 * and the billing helper's owned items live in static state, both are reset before every test.
 */
package com.galleto.arenaassistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.ArenaRun;
import com.galleto.arenaassistant.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArenaRecordsTest {

    @Before
    public void resetAppState() {
        MyProperties.getInstance().isPaid = false;
        IabHelper.clearOwnedForTest();
    }

    /**
     * Saves a run with the given class and win count; the other counts are zero.
     */
    private static ArenaRun saveRun(String classification, String totalWins) {
        ArenaRun run = new ArenaRun(classification, classification + ",X", "", "03/04/2026", "", totalWins, "0", "0", "0", "0", "0");
        run.save();
        return run;
    }

    private static ArenaRecordsActivity openRecords() {
        // setup() takes the activity through create, start and resume, so lists and stats are
        // filled by the time it returns.
        return Robolectric.buildActivity(ArenaRecordsActivity.class).setup().get();
    }

    private static String text(ArenaRecordsActivity activity, int id) {
        // Collapses each run of whitespace, line breaks included, to one space so multi-line
        // labels compare as one line.
        return ((TextView) activity.findViewById(id)).getText().toString().replaceAll("\\s+", " ");
    }

    @Test
    public void runsAreListedOpenedAndTheLastRemoved() {
        ArenaRun first = saveRun("Mage", "7");
        saveRun("Rogue", "2");
        ArenaRecordsActivity activity = openRecords();
        ListView list = (ListView) activity.findViewById(R.id.arenaRunListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noArenaRunHintTV).getVisibility());

        // Tapping row 0 must open the detail screen with the first saved run's id as a string.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArenaRunDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Long.toString(first.getId()), detail.getStringExtra("ARENA_RUN_ID"));
        // Default true makes the check fail if the flag is absent rather than explicitly false.
        assertFalse(detail.getBooleanExtra("NEW_ARENA", true));

        shadowOf(activity).clickMenuItem(R.id.action_remove_last_arena_run);
        assertEquals(1, ArenaRun.count(ArenaRun.class, null, null));
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(activity).clickMenuItem(R.id.action_remove_last_arena_run);
        // With no runs left the hint shows and the list becomes INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noArenaRunHintTV).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void statsShowTotalsAndPerClassOnlyToVipUsers() {
        saveRun("Mage", "7");
        saveRun("Mage", "12");
        saveRun("Rogue", "0");
        ArenaRecordsActivity unpaid = openRecords();
        // Three runs with 7, 12 and 0 wins: 19 / 3 = 6.33 average.
        assertEquals("Total Arena Runs: 3", text(unpaid, R.id.totalArenaRunsStatsTV).trim());
        assertEquals("Average Wins: 6.33", text(unpaid, R.id.averageWinsStatsTV).trim());
        // Unpaid users see the upgrade link instead of the per-class block.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.upgradeLinkTV).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.perClassStatsTV).getVisibility());

        MyProperties.getInstance().isPaid = true;
        ArenaRecordsActivity paid = openRecords();
        assertEquals(View.GONE, paid.findViewById(R.id.upgradeLinkTV).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.perClassStatsTV).getVisibility());
        String perClass = text(paid, R.id.perClassStatsTV);
        // Mage's average comes from its two runs, (7 + 12) / 2 = 9.50; the test also fixes the
        // game win rate text.
        assertTrue(perClass, perClass.contains("Mage averages 9.50 wins per arena (79.17% game win rate of 2 arenas)"));
        assertTrue(perClass, perClass.contains("Rogue averages 0.00 wins per arena (0.00% game win rate of 1 arenas)"));
    }

    private static void upgradeThroughLink(ArenaRecordsActivity activity) {
        // Taps the link, then presses the dialog's upgrade button found by its text.
        activity.findViewById(R.id.upgradeLinkTV).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        MainActivityTest.viewWithText(dialog.getWindow().getDecorView(), "Upgrade To VIP").performClick();
    }

    @Test
    public void upgradeLinkBuysVipOnlyWhenThePurchaseSucceeds() {
        ArenaRecordsActivity activity = openRecords();
        upgradeThroughLink(activity);
        // Nothing is owned in the billing helper, so the purchase fails and the link stays.
        assertFalse(MyProperties.getInstance().isPaid);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeLinkTV).getVisibility());

        IabHelper.ownForTest("noads");
        // Same activity: the link hides and the per-class stats appear without reopening the
        // screen.
        upgradeThroughLink(activity);
        assertTrue(MyProperties.getInstance().isPaid);
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeLinkTV).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.perClassStatsTV).getVisibility());
    }
}
