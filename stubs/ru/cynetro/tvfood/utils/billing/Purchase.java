/*
 * Stand-in for the in-app billing helper's Purchase, not the real one (see IabHelper): one bought
 * item.
 */
package ru.cynetro.tvfood.utils.billing;

public class Purchase {
    private final String sku;

    /**
     * Only a sku, no purchase JSON.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
