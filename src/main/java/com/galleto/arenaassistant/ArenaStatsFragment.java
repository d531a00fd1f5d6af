/*
 * Shows a player's arena statistics and an upgrade prompt in one fragment. onCreateView binds four
 * text views. InitialStats then loads every stored ArenaRun, totals wins, runs and estimated games
 * per hero class, and writes the results as HTML text. showUpgradeLink checks the shared
 * MyProperties.isPaid flag: a paid user goes straight to setupForVIPUsers, while an unpaid user
 * gets an IabHelper and an underlined upgrade link that opens a purchase dialog. A successful
 * purchase or inventory query ends in setupForVIPUsers, which sets the shared flag, hides the link
 * and shows the per-class text.
 */
package com.galleto.arenaassistant;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.ArenaRun;
import com.galleto.arenaassistant.util.IabHelper;
import com.galleto.arenaassistant.util.IabResult;
import com.galleto.arenaassistant.util.Inventory;
import com.galleto.arenaassistant.util.Purchase;

import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class ArenaStatsFragment extends Fragment {
    private TextView totalArenaRunsTV;
    private TextView averageWinsTV;
    private TextView statsPerClassTV;
    private TextView upgradeLinkTV;
    /**
     * Static and public, so it belongs to the class rather than one fragment instance. Only
     * showUpgradeLink assigns it, and only on the unpaid path, so verifyPurchase and makePurchase
     * need that path to have run first.
     */
    public static IabHelper mHelper;
    private static final String TAG = "InAppBilling";
    /**
     * Product id checked in inventory and purchase results; MainActivity declares the same value,
     * so one purchase unlocks both screens.
     */
    static final String ITEM_SKU = "noads";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arena_stats, container, false);

        totalArenaRunsTV = (TextView) view.findViewById(R.id.totalArenaRunsStatsTV);
        averageWinsTV = (TextView) view.findViewById(R.id.averageWinsStatsTV);
        statsPerClassTV = (TextView) view.findViewById(R.id.perClassStatsTV);
        upgradeLinkTV = (TextView) view.findViewById(R.id.upgradeLinkTV);

        // Stats are filled in before showUpgradeLink, so the per-class view already holds its text
        // if setupForVIPUsers reveals it.
        InitialStats();

        showUpgradeLink();

        return view;
    }

    public void verifyPurchase() {
        // The query is asynchronous; its answer reaches mReceivedInventoryListener, which unlocks
        // VIP only when the inventory holds ITEM_SKU.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query changes nothing, so an unpaid user keeps seeing the upgrade link.
            if (result.isFailure()) {
            }
            else {
                // does the user have the premium upgrade?
                if (inventory.hasPurchase(ITEM_SKU))
                    setupForVIPUsers();
            }
        }
    };

    private void showUpgradeLink() {
        MyProperties myProperties = MyProperties.getInstance();

        // isPaid is held in the MyProperties singleton, so a purchase already recorded elsewhere
        // in this process skips billing setup here.
        if(myProperties.isPaid == true) {
            setupForVIPUsers();
        }
        else {
            String base64EncodedPublicKey = getResources().getString(R.string.api_key);

            mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
            // Setup runs asynchronously and only logs its outcome; the link below is wired up at
            // once without waiting for it.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "in ArenaStatsFragment, In-app Billing setup failed: " + result);
                    } else {
                        Log.d(TAG, "In-app Billing is set up OK in ArenaStatsFragment");
                    }
                }
            });

            upgradeLinkTV.setVisibility(View.VISIBLE);
            upgradeLinkTV.setClickable(true);
            // This call replaces all of the paint flags with underline only, so the text reads as
            // a link.
            upgradeLinkTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            upgradeLinkTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity())
                            .setTitle(R.string.upgrade_to_vip_title)
                            .setMessage(R.string.purchaseMessageOnMain);

                    mMaterialDialog.setPositiveButton("Upgrade To VIP", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The purchase flow is launched before the dialog closes; its result
                            // comes back through mPurchaseFinishedListener.
                            makePurchase();
                            mMaterialDialog.dismiss();
                        }
                    });

                    mMaterialDialog.setNegativeButton("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
                    mMaterialDialog.show();
                }
            });
        }
    }

    private void makePurchase() {
        // 10001 is the request code the billing result is delivered under, and the last argument
        // is the developer payload string passed with the purchase.
        mHelper.launchPurchaseFlow(getActivity(), ITEM_SKU, 10001,
                mPurchaseFinishedListener, "mypurchasetoken");
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase)
        {
            // On failure nothing is unlocked, and purchase is not read on this path.
            if (result.isFailure()) {
                // Handle error
                Log.d("purchase is ", "failed in ArenaStatsFragment");
                return;
            }
            else {
                Log.d("purchase is ", "return");
                // Only ITEM_SKU unlocks the VIP layout; a result for any other SKU is ignored.
                if (purchase.getSku().equals(ITEM_SKU)) {
                    setupForVIPUsers();
                }
            }
        }
    };

    /**
     * Billing callbacks can reach this method while the views are unbound, hence the null checks;
     * the shared flag is set in every case.
     */
    public void setupForVIPUsers() {
        MyProperties.getInstance().isPaid = true;

        if(upgradeLinkTV != null) {
            upgradeLinkTV.setVisibility(View.GONE);
        }

        if(statsPerClassTV != null) {
            statsPerClassTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads every stored run once and fills nine-slot arrays, one slot per class, druid 0 through
     * warrior 8. This is the same order the format string below expects.
     */
    private void InitialStats() {

        int[] totalArenaRunsPerClass = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] totalWinsPerClass = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] totalArenaGamesPerClass = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        double[] averageWinsPerClass = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        double[] averageGameWinRatePerClass = {0, 0, 0, 0, 0, 0, 0, 0, 0};

        int index = 0;

        List<ArenaRun> arenaRuns = ArenaRun.listAll(ArenaRun.class);

        double averageWins = 0;
        int totalWins = 0;

        if(arenaRuns.size() > 0) {
            for(ArenaRun arenaRun : arenaRuns) {
                totalWins += Integer.valueOf(arenaRun.totalWins);
                // Class names are compared in lower case, so "Mage" and "MAGE" both land in slot
                // 2.
                switch (arenaRun.classification.toLowerCase())
                {
                    case "druid":
                        index = 0;
                        break;
                    case "hunter":
                        index = 1;
                        break;
                    case "mage":
                        index = 2;
                        break;
                    case "paladin":
                        index = 3;
                        break;
                    case "priest":
                        index = 4;
                        break;
                    case "rogue":
                        index = 5;
                        break;
                    case "shaman":
                        index = 6;
                        break;
                    case "warlock":
                        index = 7;
                        break;
                    case "warrior":
                        index = 8;
                        break;
                    default:
                        break;
                }
                ++totalArenaRunsPerClass[index];
                totalWinsPerClass[index] += Integer.valueOf(arenaRun.totalWins);
                // A run ends after 3 losses, or after 12 wins with at most 2 losses
                if(Integer.valueOf(arenaRun.totalWins) != 12) {
                    // Estimated games count 3 losses for a run below 12 wins, so 7 wins count as
                    // 10 games. A 12-win run is counted with 2 losses, which gives 14 games.
                    totalArenaGamesPerClass[index] += Integer.valueOf(arenaRun.totalWins) + 3;
                }
                else {
                    totalArenaGamesPerClass[index] += Integer.valueOf(arenaRun.totalWins) + 2;
                }
            }
            // Overall average across all runs; with no runs this line is skipped and the average
            // stays 0 rather than dividing by zero.
            averageWins = (double)totalWins / arenaRuns.size();
        }

        for(int i = 0; i < 9; ++i) {
            // A class with no runs shows 0 for both values instead of dividing by zero.
            if(totalArenaRunsPerClass[i] > 0) {
                averageWinsPerClass[i] = (double)totalWinsPerClass[i] / totalArenaRunsPerClass[i];
                // The win rate is wins over estimated games. A single druid run of 7 wins gives 7
                // / 10 = 0.7, which prints below as 70.00%.
                averageGameWinRatePerClass[i] = (double)totalWinsPerClass[i] / totalArenaGamesPerClass[i];
            }
            else {
                averageWinsPerClass[i] = 0;
                averageGameWinRatePerClass[i] = 0;
            }
        }

        totalArenaRunsTV.setText(Html.fromHtml(String.format("Total Arena Runs: <b>%s</b> <br/> ", arenaRuns.size())));

        averageWinsTV.setText(Html.fromHtml("Average Wins: " + String.format("<b>%.2f</b><br/>", averageWins)));

        // Each class takes three arguments in order: average wins, win rate times 100, and run
        // count. The "," flag adds grouping separators and "%%" prints a literal percent sign, so
        // 0.8571 prints as 85.71%.
        String classStats = String.format("<b>Druid</b> averages <b> %.2f wins </b> per arena ( %,.2f%% game win rate of %s arenas) <br/><br/>" +
                "<b>Hunter</b> averages <b> %.2f wins </b> per arena (%,.2f%% game win rate of %s arenas) <br /><br/>" +
                "<b>Mage</b> averages <b> %.2f wins </b> per arena (%,.2f%% game win rate of %s arenas) <br /><br/>" +
                "<b>Paladin</b> averages <b> %.2f wins </b> per arena (%,.2f%% game win rate of %s arenas) <br /><br/>" +
                "<b>Priest</b> averages <b> %.2f wins </b> per arena (%,.2f%% game win rate of %s arenas) <br /><br/>" +
                "<b>Rogue</b> averages <b> %.2f wins </b> per arena (%,.2f%% game win rate of %s arenas) <br /><br/>" +
                "<b>Shaman</b> averages <b> %.2f wins </b> per arena (%,.2f%% game win rate of %s arenas) <br /><br/>" +
                "<b>Warlock</b> averages <b> %.2f wins </b> per arena (%,.2f%% game win rate of %s arenas) <br /><br/>" +
                "<b>Warrior</b> averages <b> %.2f wins </b> per arena (%,.2f%% game win rate of %s arenas) <br /><br/>",
                averageWinsPerClass[0], averageGameWinRatePerClass[0] * 100, totalArenaRunsPerClass[0],
                averageWinsPerClass[1], averageGameWinRatePerClass[1] * 100, totalArenaRunsPerClass[1],
                averageWinsPerClass[2], averageGameWinRatePerClass[2] * 100, totalArenaRunsPerClass[2],
                averageWinsPerClass[3], averageGameWinRatePerClass[3] * 100, totalArenaRunsPerClass[3],
                averageWinsPerClass[4], averageGameWinRatePerClass[4] * 100, totalArenaRunsPerClass[4],
                averageWinsPerClass[5], averageGameWinRatePerClass[5] * 100, totalArenaRunsPerClass[5],
                averageWinsPerClass[6], averageGameWinRatePerClass[6] * 100, totalArenaRunsPerClass[6],
                averageWinsPerClass[7], averageGameWinRatePerClass[7] * 100, totalArenaRunsPerClass[7],
                averageWinsPerClass[8], averageGameWinRatePerClass[8] * 100, totalArenaRunsPerClass[8]);

        statsPerClassTV.setText(Html.fromHtml(classStats));

    }
}
