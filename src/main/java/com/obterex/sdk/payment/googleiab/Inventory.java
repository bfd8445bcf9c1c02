package com.obterex.sdk.payment.googleiab;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns and has not consumed.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    /**
     * Package-private, so only code in this package fills the inventory.
     */
    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a copy, so callers cannot change the inventory's own list.
        return new ArrayList<>(purchases);
    }
}
