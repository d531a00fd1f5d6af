/*
 * Formats each game as one text row: the opponent, Win or Loss from isWin, and 1st or 2nd from
 * isFirst.
 */
package com.galleto.arenaassistant.UI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.Game;

import java.util.List;

/**
 * One row a game: the opponent, Win or Loss, and 1st or 2nd.
 */
public class GameListViewAdapter extends ArrayAdapter<Game> {

    public GameListViewAdapter(Context context, List<Game> games) {
        super(context, android.R.layout.simple_list_item_1, games);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        Game game = getItem(position);
        // E.g. a lost game against Rogue played second shows Rogue   Loss   2nd.
        row.setText(game.opponent + "   " + (game.isWin ? "Win" : "Loss") + "   " + (game.isFirst ? "1st" : "2nd"));
        return row;
    }
}
