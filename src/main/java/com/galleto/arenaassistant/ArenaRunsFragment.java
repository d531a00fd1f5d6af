/*
 * Lists all stored arena runs, or shows a hint instead when there are none. The list is loaded
 * once in onCreate and bound to ArenaRunListView in onCreateView. The only later refresh comes
 * from the remove-last-run menu item, which deletes a record and reloads the list. Tapping a run
 * opens ArenaRunDetailActivity with that run's id.
 */
package com.galleto.arenaassistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleto.arenaassistant.UI.ArenaRunClickListener;
import com.galleto.arenaassistant.UI.ArenaRunListView;
import com.galleto.arenaassistant.domain.ArenaRun;

import java.util.List;

public class ArenaRunsFragment extends Fragment implements ArenaRunClickListener {

    public List<ArenaRun> mArenaRuns;

    private ArenaRunListView arenaRunListView;
    private TextView noArenaRunHintTV;

    public static ArenaRunsFragment newInstance(){
        ArenaRunsFragment fragment = new ArenaRunsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArenaRuns = ArenaRun.listAll(ArenaRun.class);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_arena_runs, container, false);
        arenaRunListView = (ArenaRunListView)view.findViewById(R.id.arenaRunListView);
        arenaRunListView.setArenaRuns(mArenaRuns);
        arenaRunListView.setOnArenaRunClickListener(this);
        noArenaRunHintTV = (TextView)view.findViewById(R.id.noArenaRunHintTV);
        checkShowHintOrNot();
        return view;
    }

    /**
     * The hint is GONE when runs exist so it takes no space, while an empty list is only made
     * INVISIBLE.
     */
    private void checkShowHintOrNot() {
        if(mArenaRuns.size() == 0){
            noArenaRunHintTV.setVisibility(View.VISIBLE);
            arenaRunListView.setVisibility(View.INVISIBLE);
        }
        else{
            noArenaRunHintTV.setVisibility(View.GONE);
            arenaRunListView.setVisibility(View.VISIBLE);
        }
    }

    private void removeLastArenaRunMenuClicked(){
        // Reads fresh from storage rather than from mArenaRuns, so the run removed is the last one
        // in the order listAll returns right now.
        List<ArenaRun> arenaRuns = ArenaRun.listAll(ArenaRun.class);
        // Nothing to remove when there are no runs
        if(arenaRuns.isEmpty()){
            return;
        }
        ArenaRun lastRun = arenaRuns.get(arenaRuns.size()-1);
        lastRun.delete();
        // Both the field and the view get the reloaded list, so the hint check sees the new count.
        mArenaRuns = ArenaRun.listAll(ArenaRun.class);
        arenaRunListView.setArenaRuns(mArenaRuns);
        checkShowHintOrNot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_remove_last_arena_run:
                removeLastArenaRunMenuClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onArenaRunClicked(ArenaRun arenaRun) {
        Intent intent = new Intent(getActivity(), ArenaRunDetailActivity.class);
        // The run is passed by id as a decimal string with NEW_ARENA false, and the deck detail is
        // left empty.
        intent.putExtra("DECK_DETAIL", "");
        intent.putExtra("NEW_ARENA", false);
        intent.putExtra("ARENA_RUN_ID", Long.toString(arenaRun.getId()));
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_arena_runs_fragment, menu);
    }
}
