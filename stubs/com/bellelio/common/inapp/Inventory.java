/* Stand-in for the in-app billing client (a billing service, not rebuilt): it answers unpaid. */
package com.bellelio.common.inapp;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
