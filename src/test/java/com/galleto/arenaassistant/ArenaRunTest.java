/*
 * Exercises the draft and run detail screens under Robolectric: picking a class and 30 cards,
 * saving a new run once, editing a saved run's summary, adding and removing games, and grouping
 * the deck. A fixed four-card pool is put in the shared properties before each test. The helpers
 * build the detail screen from an intent carrying all three extras, since the screen reads only
 * one of the two strings.
 */
package com.galleto.arenaassistant;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.ArenaRun;
import com.galleto.arenaassistant.domain.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArenaRunTest {

    /**
     * Builds a bare Card with just the four fields the screens read.
     */
    static Card card(String id, String name, String mana, String classification) {
        Card card = new Card();
        card.id = id;
        card.name = name;
        card.mana = mana;
        card.classification = classification;
        return card;
    }

    @Before
    public void giveCards() {
        // Two Mage, one Rogue and one Neutral card, so the Mage pick list should hold three.
        MyProperties.getInstance().mAllCards = new ArrayList<Card>(Arrays.asList(
                card("M1", "Spark", "1", "Mage"), card("R1", "Cutter", "1", "Rogue"),
                card("N1", "Scout", "2", "Neutral"), card("M2", "Shard", "3", "Mage")));
    }

    static ArenaRunDetailActivity openRun(boolean isNewArena, String deckDetail, String arenaRunId) {
        Intent intent = new Intent().putExtra("NEW_ARENA", isNewArena).putExtra("DECK_DETAIL", deckDetail)
                .putExtra("ARENA_RUN_ID", arenaRunId);
        return Robolectric.buildActivity(ArenaRunDetailActivity.class, intent).setup().get();
    }

    static String rowText(ListView listView, int position) {
        ListAdapter adapter = listView.getAdapter();
        // Asks the adapter for a fresh row view with no recycled view, rather than reading the
        // list's children.
        return ((TextView) adapter.getView(position, null, listView)).getText().toString();
    }

    @Test
    public void newArenaPicksClassAndThirtyCardsThenSavesTheRun() {
        SelectHeroActivity select = Robolectric.buildActivity(SelectHeroActivity.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.selectHeroListView);
        // Position 2 of the class list is Mage.
        list.performItemClick(null, 2, 2);  // Mage
        assertEquals(3, list.getAdapter().getCount());  // Spark, Scout, Shard: no Rogue card
        StringBuilder deck = new StringBuilder("Mage");
        for (int i = 0; i < 30; i++) {
            // Cycles positions 0, 1, 2, which in the filtered list are M1, N1, M2, and builds the
            // expected deck string alongside.
            list.performItemClick(null, i % 3, i % 3);
            deck.append(",").append(new String[] {"M1", "N1", "M2"}[i % 3]);
        }
        // After the 30th pick the title reads 30 of 30 and the picker is finishing.
        assertEquals("Mage: 30 of 30 cards picked", ((TextView) select.findViewById(R.id.selectHeroTitleTV)).getText().toString());
        assertTrue(select.isFinishing());

        Intent started = shadowOf(select).getNextStartedActivity();
        assertEquals(ArenaRunDetailActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("NEW_ARENA", false));
        // The deck string is the class then the 30 ids in pick order.
        assertEquals(deck.toString(), started.getStringExtra("DECK_DETAIL"));

        // Creating the screen from the same intent and recreating it must still leave exactly one
        // stored run.
        Robolectric.buildActivity(ArenaRunDetailActivity.class, started).setup().recreate();  // a rotation
        List<ArenaRun> runs = ArenaRun.listAll(ArenaRun.class);
        assertEquals(1, runs.size());
        assertEquals("Mage", runs.get(0).classification);
        assertEquals(deck.toString(), runs.get(0).deckDetail);
        // The run is dated with today's date in month/day/year form.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), runs.get(0).dateCreated);
    }

    private static ArenaRun savedRun() {
        // A stored Mage run with a two-card deck, no games, and zero wins and rewards.
        ArenaRun run = new ArenaRun("Mage", "Mage,M1,N1", "", "01/02/2026", "", "0", "0", "0", "0", "0", "0");
        run.save();
        return run;
    }

    @Test
    public void summarySaveStoresWinsAndRewardsAndCancelStoresNothing() {
        ArenaRun run = savedRun();
        ArenaRunDetailActivity activity = openRun(false, "", Long.toString(run.getId()));
        assertEquals("01/02/2026", ((TextView) activity.findViewById(R.id.arenaRunSummaryDateTV)).getText().toString());
        ((Spinner) activity.findViewById(R.id.arenaRunSummaryTotalWins)).setSelection(7);
        int[] fields = {R.id.arenaRunSummaryGoldET, R.id.arenaRunSummaryDustET, R.id.arenaRunSummaryPacksET,
                R.id.arenaRunSummaryPlainCardET, R.id.arenaRunSummaryGoldenCardET};
        // Rewards get 10 to 14 in order, so a mixed-up field shows in the stored list.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText("1" + i);
        }
        activity.findViewById(R.id.arenaRunSummaryOkButton).performClick();

        ArenaRun stored = ArenaRun.findById(ArenaRun.class, run.getId());
        assertEquals(Arrays.asList("7", "10", "11", "12", "13", "14"),
                Arrays.asList(stored.totalWins, stored.gold, stored.dust, stored.packs, stored.plainCard, stored.goldenCard));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArenaRecordsActivity.class.getName(), back.getComponent().getClassName());
        // OK returns to the records with CLEAR_TOP set.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ArenaRunDetailActivity again = openRun(false, "", Long.toString(run.getId()));
        ((EditText) again.findViewById(R.id.arenaRunSummaryGoldET)).setText("999");
        // Cancel discards the edited 999: the stored gold stays 10 from the earlier save.
        again.findViewById(R.id.arenaRunSummaryCancelButton).performClick();
        assertEquals("10", ArenaRun.findById(ArenaRun.class, run.getId()).gold);
        assertEquals(ArenaRecordsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static void addGame(ArenaRunDetailActivity activity, int opponent, int result, int sequence) {
        activity.findViewById(R.id.arenaRunSummaryAddGameButton).performClick();
        // The add button opens a dialog with three spinners; the latest dialog is the one just
        // shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.dialogOpponentSpinner)).setSelection(opponent);
        ((Spinner) dialog.findViewById(R.id.dialogGameResult)).setSelection(result);
        ((Spinner) dialog.findViewById(R.id.dialogGameSequence)).setSelection(sequence);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the positive button posted to the main thread before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gamesAreAddedListedAndTheLastRemoved() {
        ArenaRun run = savedRun();
        ArenaRunDetailActivity activity = openRun(false, "", Long.toString(run.getId()));
        ListView games = (ListView) activity.findViewById(R.id.gamesListView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arenaRunSummaryNoGameHintTV).getVisibility());
        assertEquals(View.INVISIBLE, games.getVisibility());

        // Opponent 2 is Mage and 5 is Rogue; result 0 and sequence 0 read as Win and 1st, while 1
        // and 1 read as Loss and 2nd.
        addGame(activity, 2, 0, 0);
        addGame(activity, 5, 1, 1);
        // Games are stored as opponent,result,sequence triples joined by |.
        assertEquals("Mage,0,0|Rogue,1,1", ArenaRun.findById(ArenaRun.class, run.getId()).gamesDetail);
        assertEquals(View.GONE, activity.findViewById(R.id.arenaRunSummaryNoGameHintTV).getVisibility());
        assertEquals(2, games.getAdapter().getCount());
        assertEquals("Mage   Win   1st", rowText(games, 0));
        assertEquals("Rogue   Loss   2nd", rowText(games, 1));

        // Removing the last game drops the trailing triple from the stored string and its row.
        activity.findViewById(R.id.removeLastGameTV).performClick();
        assertEquals("Mage,0,0", ArenaRun.findById(ArenaRun.class, run.getId()).gamesDetail);
        assertEquals(1, games.getAdapter().getCount());
    }

    @Test
    public void deckListsEachCardOnceWithItsCountByMana() {
        MyProperties.getInstance().mAllCards = new ArrayList<Card>(Arrays.asList(
                card("A", "Alpha", "3", "Mage"), card("B", "Beta", "1", "Mage")));
        // Deck A, B, A, with A costing 3 and B costing 1.
        ArenaRunDetailActivity activity = openRun(true, "Mage,A,B,A", null);
        ListView deck = (ListView) activity.findViewById(R.id.cardInDeckListView);
        // Duplicates collapse to one row with a count, and rows sort by mana, so Beta (1) comes
        // before Alpha (3).
        assertEquals(2, deck.getAdapter().getCount());
        assertEquals("1   Beta   x1", rowText(deck, 0));
        assertEquals("3   Alpha   x2", rowText(deck, 1));
    }
}
