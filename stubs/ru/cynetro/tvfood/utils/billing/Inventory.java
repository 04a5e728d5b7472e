/*
 * Stand-in for the in-app billing helper's Inventory, not the real one (see IabHelper): the
 * purchases an inventory query found.
 */
package ru.cynetro.tvfood.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
