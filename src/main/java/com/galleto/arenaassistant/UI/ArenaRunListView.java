/*
 * Wraps a list view that takes a list of runs, draws each as a two-line row, and forwards row taps
 * to one optional listener as the tapped ArenaRun. The tap handler is installed once in the
 * constructor and reads the listener at tap time, so the listener may be set or replaced at any
 * point.
 */
package com.galleto.arenaassistant.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.ArenaRun;

import java.util.List;

/**
 * Lists arena runs, a row each with its class, date and total wins.
 */
public class ArenaRunListView extends ListView {

    private ArenaRunClickListener mListener;

    /**
     * The two-argument constructor is the one used when the view is inflated from a layout.
     */
    public ArenaRunListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onArenaRunClicked((ArenaRun) parent.getItemAtPosition(position));
                }
            }
        });
    }

    public void setArenaRuns(List<ArenaRun> arenaRuns) {
        // Each call replaces the adapter; text1 is passed so the base class's default text lands
        // there before being overwritten below.
        setAdapter(new ArrayAdapter<ArenaRun>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, arenaRuns) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ArenaRun arenaRun = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(arenaRun.classification + " - " + arenaRun.totalWins + " wins");
                ((TextView) row.findViewById(android.R.id.text2)).setText(arenaRun.dateCreated);
                return row;
            }
        });
    }

    public void setOnArenaRunClickListener(ArenaRunClickListener listener) {
        mListener = listener;
    }
}
