/*
 * Shows the cards of one arena deck as a list of card-and-count rows sorted by mana. The deck
 * arrives as a comma-separated string. It is either passed directly for a new run, or looked up
 * through a saved ArenaRun's deckDetail when the argument holds a run id. onCreate turns that
 * string into mCardsInDeck using the card catalogue in MyProperties, and onCreateView hands that
 * list to CardInDeckListViewAdapter, so onCreate must run first. The deck string and the built
 * list are static, so every instance shares them.
 */
package com.galleto.arenaassistant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.arenaassistant.UI.CardInDeckListViewAdapter;
import com.galleto.arenaassistant.domain.ArenaRun;
import com.galleto.arenaassistant.domain.Card;
import com.galleto.arenaassistant.domain.CardInDeck;
import com.galleto.arenaassistant.domain.Cards;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ArenaRunDeckFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_PAGE_IS_NEW_ARENA = "ARG_PAGE_IS_NEW_ARENA";

    public static String mDeckString;
    private boolean mIsNewArena;

    private static List<Card> mCards = null;
    public static List<CardInDeck> mCardsInDeck = null;

    /**
     * For a new run deckDetail is the deck string itself; otherwise it is the run's id as a
     * decimal string, which onCreate parses with Long.valueOf.
     */
    public static ArenaRunDeckFragment newInstance(boolean isNewArena, String deckDetail){
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PAGE, deckDetail);
        arguments.putBoolean(ARG_PAGE_IS_NEW_ARENA, isNewArena);
        ArenaRunDeckFragment fragment = new ArenaRunDeckFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDeckString = getArguments().getString(ARG_PAGE);
        mIsNewArena = getArguments().getBoolean(ARG_PAGE_IS_NEW_ARENA);

        if(!mIsNewArena){
            ArenaRun arenaRun = ArenaRun.findById(ArenaRun.class, Long.valueOf(mDeckString));
            mDeckString = arenaRun.deckDetail;
        }

        GenerateCardsInDeckFromString();
    }

    /**
     * Counts repeated card ids, e.g. "Mage,a,b,a" yields entries a×2 and b×1. Element 0 is skipped
     * because it holds the class, the same value ArenaRunSummaryFragment reads as the
     * classification. When the catalogue is empty nothing is rebuilt and mCardsInDeck keeps its
     * earlier value.
     */
    private void GenerateCardsInDeckFromString() {
        MyProperties preference = MyProperties.getInstance();
        if(preference.mAllCards.size() > 0) {
            mCards = MyProperties.getInstance().mAllCards;
            mCardsInDeck = new ArrayList<CardInDeck>();
            String[] deckStringArray = mDeckString.split(",");
            boolean isCardAlreadyInDeck = false;
            for (int i = 1; i < deckStringArray.length; ++i) {
                if (mCardsInDeck.size() == 0) {
                    CardInDeck cardInDeck = new CardInDeck();
                    cardInDeck.card = getCardFromID(deckStringArray[i]);
                    cardInDeck.count = 1;
                    mCardsInDeck.add(cardInDeck);
                } else {
                    // Every existing entry is checked against the id, and the flag is reset
                    // afterwards so the next card starts unmatched.
                    for (CardInDeck cid : mCardsInDeck) {
                        if (cid.card.id.equals(deckStringArray[i])) {
                            isCardAlreadyInDeck = true;
                            ++cid.count;
                        }
                    }
                    if (!isCardAlreadyInDeck) {
                        CardInDeck cardInDeck = new CardInDeck();
                        cardInDeck.card = getCardFromID(deckStringArray[i]);
                        cardInDeck.count = 1;
                        mCardsInDeck.add(cardInDeck);
                    }
                    isCardAlreadyInDeck = false;
                }
            }

            SortmCardsInDeckByMana();
        }
    }

    /**
     * Exchange sort that swaps entry contents in place by ascending mana, comparing each slot with
     * every later one. Mana is held as text and must parse as an integer. E.g. manas 3,1,2 become
     * 1,3,2 and then 1,2,3.
     */
    private void SortmCardsInDeckByMana() {
        for(int i = 0; i < mCardsInDeck.size(); ++i){
            for(int j = i + 1; j < mCardsInDeck.size();++j){
                if(Integer.valueOf(mCardsInDeck.get(i).card.mana) > Integer.valueOf(mCardsInDeck.get(j).card.mana)){
                    CardInDeck tmp = new CardInDeck();
                    tmp.card = mCardsInDeck.get(i).card;
                    tmp.count = mCardsInDeck.get(i).count;
                    mCardsInDeck.get(i).card = mCardsInDeck.get(j).card;
                    mCardsInDeck.get(i).count = mCardsInDeck.get(j).count;
                    mCardsInDeck.get(j).card = tmp.card;
                    mCardsInDeck.get(j).count = tmp.count;
                }
            }
        }
    }

    /**
     * Linear search of the catalogue: if several cards share the id the last one wins, and with no
     * match a new empty Card is returned rather than null.
     */
    private Card getCardFromID(String id) {
        Card card = new Card();
        for(Card c : mCards){
            if(id.equals(c.id)){
                card = c;
            }
        }
        return card;
    }

    private void ParseXML() {
        BufferedReader br = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.cards)));
        StringBuilder str =  new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                str.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        XStream xStream = new XStream();
        // Removes the byte-order mark character so XStream sees the XML itself first.
        String rawXML = str.toString().replace("\uFEFF","");
        xStream.processAnnotations(new Class[]{Cards.class, Card.class});
        Cards cards = (Cards)xStream.fromXML(rawXML);
        mCards = cards.cards;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_arena_run_deck, container, false);
        TextView title = (TextView)view.findViewById(R.id.arenaRunDeckTitle);
        ListView cardInDeck = (ListView)view.findViewById(R.id.cardInDeckListView);
        // The adapter receives the shared static list built in onCreate.
        CardInDeckListViewAdapter adapter = new CardInDeckListViewAdapter(getActivity(), mCardsInDeck);
        cardInDeck.setAdapter(adapter);
        return view;
    }
}
