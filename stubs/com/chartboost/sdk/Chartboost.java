package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost SDK: no ad service is reached. It only logs what it is asked.
 */
public class Chartboost {
    
    private static Chartboost sChartboost;
    
    public static synchronized Chartboost sharedChartboost() {
        if (sChartboost == null) {
            sChartboost = new Chartboost();
        }
        return sChartboost;
    }
    
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        Log.i("Chartboost", "onCreate " + appId);
    }
    
    public void startSession() {
        Log.i("Chartboost", "startSession");
    }
    
    public void showInterstitial() {
        Log.i("Chartboost", "showInterstitial");
    }
    
    public void showMoreApps() {
        Log.i("Chartboost", "showMoreApps");
    }
}
