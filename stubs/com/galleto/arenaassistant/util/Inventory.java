/*
 * STAND-IN for Google Play in-app billing (see IabHelper): the items the user owns.
 */
package com.galleto.arenaassistant.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

    private final Set<String> mOwnedSkus;

    Inventory(Set<String> ownedSkus) {
        mOwnedSkus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return mOwnedSkus.contains(sku);
    }
}
