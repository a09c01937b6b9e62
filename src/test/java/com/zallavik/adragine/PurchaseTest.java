/*
 * Checks that products owned when the app starts are confirmed to the engine once, on the first
 * frame, and that nothing is confirmed when nothing is owned.
 */
package com.zallavik.adragine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

public class PurchaseTest extends AppHost {
    
    @Test
    public void anUnpaidStartConfirmsNothing() throws Exception {
        showSurface(480, 800);
        assertFalse(frame().stream().anyMatch(line -> line.startsWith("nativeConfirmPurchase")));
    }
    
    @Test
    public void aBoughtProductIsConfirmedToTheEngineOnTheNextFrame() throws Exception {
        // the store's part, for this test alone: the user has bought "gold"
        Field owned = InAppBillingService.class.getDeclaredField("sOwnedProducts");
        // The list is private and getPurchases hands out a copy, so the test adds to the list
        // itself.
        owned.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> ownedProducts = (List<String>) owned.get(null);
        ownedProducts.add("gold");
        try {
            // A new activity is built because owned products are read only in onCreate.
            mController = Robolectric.buildActivity(FullscreenActivity.class).setup();
            mRenderer = mController.get().mGLSurfaceView.mRenderer;
            showSurface(480, 800);
            assertEquals(1, frame().stream().filter("nativeConfirmPurchase gold"::equals).count());
            assertFalse(frame().contains("nativeConfirmPurchase gold"));
        } finally {
            // This runs even when an assertion fails, so later tests start with nothing owned.
            ownedProducts.clear();
        }
    }
}
