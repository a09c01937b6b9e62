package com.zallavik.adragine;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingService;
import com.google.ads.AdView;

/**
 * Launcher activity. It loads the native engine and sets the statics that ZallavikRenderer reads
 * before building the GL view, which builds the renderer. The banner lies over the GL view.
 */
public class FullscreenActivity extends Activity {
    
    public static FullscreenActivity instance = null;
    public static Context context = null;
    public static AssetManager assetManager = null;
    
    // Placeholders: the app's real ad unit id and Chartboost id and signature are set here.
    public static String sAdUnitId = "ADMOB_AD_UNIT_ID";
    public static String sChartboostAppId = "CHARTBOOST_APP_ID";
    public static String sChartboostAppSignature = "CHARTBOOST_APP_SIGNATURE";
    
    public ZallavikGLSurfaceView mGLSurfaceView;
    public AdView mAdView;
    
    static {
        System.loadLibrary("zallavik");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        assetManager = getAssets();
        
        mGLSurfaceView = new ZallavikGLSurfaceView(this);
        // The banner stays hidden until the engine calls adhandlerEnable.
        mAdView = new AdView(this, sAdUnitId);
        mAdView.setVisibility(View.INVISIBLE);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(mGLSurfaceView);
        layout.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        
        // Products the user owns at the store are confirmed to the engine on the next frame.
        // Consumables are consumed, so that they can be bought again.
        ZallavikRenderer renderer = ZallavikRenderer.sZallavikRenderer;
        synchronized(renderer.mNextFrameConfirmPurchase)
        {
            for(String productIdentifier : InAppBillingService.getPurchases(getPackageName()))
            {
                renderer.mNextFrameConfirmPurchase.add(productIdentifier);
                if(ZallavikRenderer.nativeProductIdentifierIsRegisteredConsumable(productIdentifier) != 0)
                    InAppBillingService.consumePurchase(getPackageName(), productIdentifier);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        ZallavikRenderer.sZallavikRenderer.mNextFrameStateReset = true;
    }
    
    @Override
    protected void onDestroy() {
        ZallavikRenderer.nativeDone();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // The engine decides: either the app leaves as usual, or the engine handles the key itself
        // on the next frame.
        if(ZallavikRenderer.nativeAppWillExitOnHardwareBackPressed() != 0)
            super.onBackPressed();
        else
            ZallavikRenderer.sZallavikRenderer.mCallHardwareBackPressed = true;
    }
}
