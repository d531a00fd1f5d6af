/*
 * Shows and edits the summary of one arena run: wins, rewards, date and the games played. The
 * arguments carry either a new deck string, for which onCreate creates and saves a fresh ArenaRun,
 * or a run id that is loaded from storage. Either way mArenaRun and mArenaRunID are set before
 * onCreateView fills the views from them. Games live in gamesDetail as pipe-separated
 * "opponent,result,order" triples, and adding or removing one saves the run at once and rebuilds
 * the list. The summary fields are written back only when the save button is pressed.
 */
package com.galleto.arenaassistant;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleto.arenaassistant.UI.GameListViewAdapter;
import com.galleto.arenaassistant.domain.ArenaRun;
import com.galleto.arenaassistant.domain.Game;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits one run's summary and games. In new-run mode, a record is created and saved in onCreate,
 * once.
 */
public class ArenaRunSummaryFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_PAGE_DECK = "ARG_PAGE_DECK";
    public static final String ARG_PAGE_IS_NEW_ARENA = "ARG_PAGE_IS_NEW_ARENA";

    public boolean mIsNewArena;
    public String mDeckString;
    /**
     * Storage id of the run; the save button reloads the record by this id.
     */
    public long mArenaRunID;
    public ArenaRun mArenaRun;

    private String mGameString;

    /**
     * Spinner positions 0 to 12 map directly to win counts, so position and value are
     * interchangeable.
     */
    Spinner totalWinSpinner;
    EditText goldET, dustET, packsET, plainCardET, goldenCardET;
    TextView dateTV;
    Button saveButton, addGameButton, cancelButton;
    ListView gameListView;
    TextView noGameHintTV;
    TextView removeLastGameTV;

    /**
     * deckDetail is either the full deck string for a new run, whose first comma-separated element
     * is the class, or the run id as a decimal string.
     */
    public static ArenaRunSummaryFragment newInstance(boolean isNewArena, String deckDetail){
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PAGE_DECK, deckDetail);
        arguments.putBoolean(ARG_PAGE_IS_NEW_ARENA, isNewArena);
        ArenaRunSummaryFragment fragment = new ArenaRunSummaryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsNewArena = getArguments().getBoolean(ARG_PAGE_IS_NEW_ARENA);
        mDeckString = getArguments().getString(ARG_PAGE_DECK);
        if(mIsNewArena){
            createNewArenaRun();
        }
        else{
            mArenaRunID = Long.valueOf(mDeckString);
            mArenaRun = ArenaRun.findById(ArenaRun.class, mArenaRunID);
        }
    }

    private void createNewArenaRun(){
        // The class is the part before the first comma, e.g. "Mage" from "Mage,a,b".
        String classification = mDeckString.split(",")[0];
        Calendar c = Calendar.getInstance();
        // The date is stored as month/day/year text, formatted in the device's default locale and
        // time zone.
        SimpleDateFormat dfDate_day = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = dfDate_day.format(c.getTime());
        // The run starts with no games and with its six trailing values at "0", so InitialAllViews
        // can parse totalWins straight away.
        mArenaRun = new ArenaRun(classification, mDeckString, "", dateString, "", "0", "0", "0", "0", "0", "0");
        mArenaRun.save();
        // getId is read only after save has stored the record.
        mArenaRunID = mArenaRun.getId();
        // From here on the arguments name the saved run, so a fragment recreated after a rotation
        // or a restore reloads it rather than creating another.
        getArguments().putBoolean(ARG_PAGE_IS_NEW_ARENA, false);
        getArguments().putString(ARG_PAGE_DECK, Long.toString(mArenaRunID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_arena_run_summary, container, false);
        getAllViews(view);
        // Position n holds the text of n, which InitialAllViews relies on when it selects by win
        // count.
        String totalWinStringArray[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        //create an adapter to describe how the items are displayed, adapters are used in several places in android.
        //There are multiple variations of this, but this is the basic variant.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, totalWinStringArray);
        //set the spinners adapter to the previously created one.
        totalWinSpinner.setAdapter(adapter);

        InitialAllViews();
        return view;
    }

    private void InitialAllViews(){
        dateTV.setText(mArenaRun.dateCreated);
        // totalWins must parse as an integer; e.g. "5" selects position 5, which shows "5".
        int totalWins = Integer.valueOf(mArenaRun.totalWins);
        totalWinSpinner.setSelection(totalWins);
        goldET.setText(mArenaRun.gold);
        dustET.setText(mArenaRun.dust);
        packsET.setText(mArenaRun.packs);
        plainCardET.setText(mArenaRun.plainCard);
        goldenCardET.setText(mArenaRun.goldenCard);

        removeLastGameTV.setClickable(true);
        removeLastGameTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        removeLastGameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // split takes a regular expression, so the pipe is escaped; unescaped it would
                // match the empty string and split between every character.
                String delimiter = "\\|";
                String[] gameStringArray = mArenaRun.gamesDetail.split(delimiter);
                String gameString = mArenaRun.gamesDetail;
                // With zero games or one, the field is cleared. Otherwise the last game and its
                // leading pipe are cut off, e.g. "Mage,0,0|Rogue,1,1" has 18 chars, minus 9 for
                // "Rogue,1,1" and 1 for the pipe, leaving "Mage,0,0".
                if(gameStringArray.length < 2){
                    mArenaRun.gamesDetail = "";
                }
                else{
                    mArenaRun.gamesDetail = gameString.substring(0, gameString.length() - gameStringArray[gameStringArray.length-1].length() - 1);
                }
                // Saved immediately, without waiting for the save button.
                mArenaRun.save();
                displayGames();
            }
        });
        // displayGames shows the hint instead of the list when there are no games.
        displayGames();
    }

    private void displayGames() {
        // The games list and the remove link become INVISIBLE, keeping their space, while the hint
        // is GONE when games exist.
        boolean hasGames = !mArenaRun.gamesDetail.equals("");
        removeLastGameTV.setVisibility(hasGames ? View.VISIBLE : View.INVISIBLE);
        noGameHintTV.setVisibility(hasGames ? View.GONE : View.VISIBLE);
        gameListView.setVisibility(hasGames ? View.VISIBLE : View.INVISIBLE);
        String delimiter = "\\|";
        // An empty field splits to one empty string, which the length check below skips, leaving
        // an empty list.
        String[] gameStringArray = mArenaRun.gamesDetail.split(delimiter);
        List<Game> games = new ArrayList<Game>();
        for(String s : gameStringArray){
            String[] singleGameStringArray = s.split(",");
            if(singleGameStringArray.length == 3) {
                Game game = new Game();
                game.opponent = singleGameStringArray[0];
                // "0" means a win and going first because the dialog stores spinner positions, and
                // "Win" and "Go 1st" sit at position 0. Entries without exactly three fields are
                // skipped.
                game.isWin = singleGameStringArray[1].equals("0");
                game.isFirst = singleGameStringArray[2].equals("0");
                games.add(game);
            }
        }
        GameListViewAdapter adapter = new GameListViewAdapter(getActivity(), games);
        gameListView.setAdapter(adapter);
    }

    private void getAllViews(View view) {
        totalWinSpinner = (Spinner)view.findViewById(R.id.arenaRunSummaryTotalWins);
        dateTV = (TextView)view.findViewById(R.id.arenaRunSummaryDateTV);
        goldET = (EditText)view.findViewById(R.id.arenaRunSummaryGoldET);
        dustET = (EditText)view.findViewById(R.id.arenaRunSummaryDustET);
        packsET = (EditText)view.findViewById(R.id.arenaRunSummaryPacksET);
        plainCardET = (EditText)view.findViewById(R.id.arenaRunSummaryPlainCardET);
        goldenCardET = (EditText)view.findViewById(R.id.arenaRunSummaryGoldenCardET);
        saveButton = (Button)view.findViewById(R.id.arenaRunSummaryOkButton);
        // All three buttons share this fragment as their listener, and onClick dispatches on the
        // view id.
        saveButton.setOnClickListener(this);
        addGameButton = (Button)view.findViewById(R.id.arenaRunSummaryAddGameButton);
        addGameButton.setOnClickListener(this);
        cancelButton = (Button)view.findViewById(R.id.arenaRunSummaryCancelButton);
        cancelButton.setOnClickListener(this);

        gameListView = (ListView)view.findViewById(R.id.gamesListView);
        noGameHintTV = (TextView)view.findViewById(R.id.arenaRunSummaryNoGameHintTV);
        removeLastGameTV = (TextView)view.findViewById(R.id.removeLastGameTV);
    }

    public void arenaRunSaveButtonClicked() {
        Log.d("Button clicked:","Save");
        // Reloads the stored record instead of using mArenaRun. The gamesDetail in storage is
        // already current because every game edit saves at once.
        ArenaRun arenaRun = ArenaRun.findById(ArenaRun.class, mArenaRunID);
        // Each value is saved as the text shown, with no number check; totalWins is the selected
        // spinner text.
        arenaRun.totalWins = totalWinSpinner.getSelectedItem().toString();
        arenaRun.gold = goldET.getText().toString();
        arenaRun.dust = dustET.getText().toString();
        arenaRun.packs = packsET.getText().toString();
        arenaRun.plainCard = plainCardET.getText().toString();
        arenaRun.goldenCard = goldenCardET.getText().toString();

        arenaRun.save();

        // After saving, leaves through the host activity's back handling.
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arenaRunSummaryAddGameButton:
                arenaRunAddGameButtonClicked();
                break;
            case R.id.arenaRunSummaryOkButton:
                arenaRunSaveButtonClicked();
                break;
            case R.id.arenaRunSummaryCancelButton:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    private void arenaRunAddGameButtonClicked() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the dialog supplies its own container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_game, null);

        // The opponent is stored by name, so this order only affects what is shown.
        String totalClassStringArray[] = {"Druid", "Hunter", "Mage", "Paladin", "Priest", "Rogue", "Shaman", "Warlock", "Warrior"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, totalClassStringArray);
        final Spinner dialogSpinnerClassification = (Spinner)view.findViewById(R.id.dialogOpponentSpinner);
        dialogSpinnerClassification.setAdapter(adapter);

        String sequenceStringArray[] = {"Go 1st", "Go 2nd"};
        ArrayAdapter<String> sequenceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sequenceStringArray);
        final Spinner dialogSpinnerSequence = (Spinner)view.findViewById(R.id.dialogGameSequence);
        dialogSpinnerSequence.setAdapter(sequenceAdapter);

        String resultString[] = {"Win", "Loss"};
        ArrayAdapter<String> resultAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, resultString);
        final Spinner dialogSpinnerResult = (Spinner)view.findViewById(R.id.dialogGameResult);
        dialogSpinnerResult.setAdapter(resultAdapter);


        builder.setView(view)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // For an ArrayAdapter, getSelectedItemId is the position, so picking
                        // Hunter, Loss and Go 1st stores "Hunter,1,0".
                        String gameString = dialogSpinnerClassification.getSelectedItem().toString()
                                + "," + dialogSpinnerResult.getSelectedItemId()
                                + "," + dialogSpinnerSequence.getSelectedItemId();
                        // A pipe is added only between games, so the field stays either empty or a
                        // plain pipe-separated list for displayGames and the remove link.
                        if(mArenaRun.gamesDetail.equals("")){
                            mArenaRun.gamesDetail = gameString;
                        }
                        else{
                            mArenaRun.gamesDetail = mArenaRun.gamesDetail + "|" +gameString;
                        }
                        mArenaRun.save();
                        displayGames();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
