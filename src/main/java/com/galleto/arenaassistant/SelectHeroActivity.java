/*
 * Runs the new-arena draft on a single list: first the nine classes, then, once one is tapped,
 * that class's cards plus the Neutral ones, with the title counting picks. Each tap on the card
 * list adds that card to the hero, and repeats are allowed. When the count reaches the deck size,
 * the class and card ids are joined into one string and handed to the run detail screen, and this
 * screen finishes.
 */
package com.galleto.arenaassistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.arenaassistant.domain.Card;
import com.galleto.arenaassistant.domain.Hero;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the class, then the deck's 30 cards one tap at a time; the 30th pick opens the new run.
 */
public class SelectHeroActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Picks needed before the run opens; the check is for equality, so it fires on exactly the
     * 30th pick.
     */
    static final int DECK_SIZE = 30;
    /**
     * Row order here is what a tapped position maps back to, e.g. position 2 is Mage.
     */
    private final String[] mClasses = {"Druid", "Hunter", "Mage", "Paladin", "Priest", "Rogue", "Shaman", "Warlock", "Warrior"};

    /**
     * Null until a class is tapped; onItemClick uses this to know which list is showing.
     */
    private Hero mHero;
    /**
     * Same order as the row labels built alongside it, so a row's position indexes the card.
     */
    private List<Card> mCardChoices;
    private ListView mListView;
    private TextView mTitleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hero);
        mTitleTV = (TextView)findViewById(R.id.selectHeroTitleTV);
        mListView = (ListView)findViewById(R.id.selectHeroListView);
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mClasses));
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mHero == null) {
            heroSelected(mClasses[position]);
        }
        else {
            cardSelected(mCardChoices.get(position));
        }
    }

    private void heroSelected(String heroName) {
        mHero = new Hero(heroName);
        // A class may take its own cards and the Neutral ones.
        mCardChoices = new ArrayList<Card>();
        List<String> names = new ArrayList<String>();
        for (Card card : MyProperties.getInstance().mAllCards) {
            if (card.classification.equals(heroName) || card.classification.equals("Neutral")) {
                mCardChoices.add(card);
                names.add(card.mana + "   " + card.name);
            }
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        showPickedCount();
    }

    private void cardSelected(Card card) {
        mHero.cards.add(card);
        showPickedCount();
        if (mHero.cards.size() == DECK_SIZE) {
            // Gives the class name then each picked id in order, e.g. Mage,M1,N1.
            StringBuilder deckDetail = new StringBuilder(mHero.heroName);
            for (Card picked : mHero.cards) {
                deckDetail.append(",").append(picked.id);
            }
            Intent intent = new Intent(this, ArenaRunDetailActivity.class);
            intent.putExtra("NEW_ARENA", true);
            intent.putExtra("DECK_DETAIL", deckDetail.toString());
            startActivity(intent);
            finish();
        }
    }

    private void showPickedCount() {
        mTitleTV.setText(mHero.heroName + ": " + getString(R.string.select_hero_picked, mHero.cards.size()));
    }
}
