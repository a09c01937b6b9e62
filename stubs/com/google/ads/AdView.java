package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the AdMob banner view: no ad service is reached. It only logs what it is asked.
 */
public class AdView extends View {
    
    private final String mAdUnitId;
    
    public AdView(Activity activity, String adUnitId) {
        super(activity);
        mAdUnitId = adUnitId;
    }
    
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd " + mAdUnitId);
    }
}
