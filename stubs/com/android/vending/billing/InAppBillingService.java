package com.android.vending.billing;

import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the store's billing service: no store is reached, and the user owns nothing.
 */
public class InAppBillingService {
    
    private static final ArrayList<String> sOwnedProducts = new ArrayList<String>();
    
    /** The product ids that the user owns. */
    public static synchronized ArrayList<String> getPurchases(String packageName) {
        Log.i("InAppBillingService", "getPurchases " + packageName);
        return new ArrayList<String>(sOwnedProducts);
    }
    
    /** Gives up a bought consumable, so that it can be bought again. */
    public static synchronized void consumePurchase(String packageName, String productIdentifier) {
        Log.i("InAppBillingService", "consumePurchase " + productIdentifier);
        sOwnedProducts.remove(productIdentifier);
    }
}
