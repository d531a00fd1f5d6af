/*
 * Adapts a list of card-and-count entries to single-line rows, formatting each as mana, name and
 * count.
 */
package com.galleto.arenaassistant.UI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.CardInDeck;

import java.util.List;

/**
 * One row a card of the deck: its mana, its name and its count.
 */
public class CardInDeckListViewAdapter extends ArrayAdapter<CardInDeck> {

    public CardInDeckListViewAdapter(Context context, List<CardInDeck> cardsInDeck) {
        super(context, android.R.layout.simple_list_item_1, cardsInDeck);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the platform simple_list_item_1 layout is a bare TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        CardInDeck cardInDeck = getItem(position);
        // E.g. a 1-mana Beta held once shows 1   Beta   x1.
        row.setText(cardInDeck.card.mana + "   " + cardInDeck.card.name + "   x" + cardInDeck.count);
        return row;
    }
}
