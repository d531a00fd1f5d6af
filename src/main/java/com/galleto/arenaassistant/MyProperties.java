/*
 * Holds process-wide state in one lazily created instance: the card list other screens filter and
 * look up, and the VIP flag, both public and read or replaced directly.
 */
package com.galleto.arenaassistant;

import com.galleto.arenaassistant.domain.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: all known cards and whether the user has paid for VIP.
 */
public class MyProperties {

    private static MyProperties mInstance = null;

    public List<Card> mAllCards = new ArrayList<Card>();
    public boolean isPaid = false;

    private MyProperties() { }

    public static synchronized MyProperties getInstance() {
        if (mInstance == null) {
            mInstance = new MyProperties();
        }
        return mInstance;
    }
}
