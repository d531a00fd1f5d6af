/*
 * STAND-IN for Google Play in-app billing (see IabHelper): one purchased item.
 */
package com.galleto.arenaassistant.util;

public class Purchase {

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
