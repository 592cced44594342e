/*
 * Shows full-screen interstitial ads from one shared instance, at most one a minute, and keeps an
 * ad loading in the background. initialize must run first: it stores the context and ad unit id
 * and loads the first ad, and showAd and isLoaded read the ad object it creates. The manager
 * listens to its own ads, so when one closes it requests the next and then runs the caller's
 * callback once. showAd's callback runs right away when no ad is shown, or after the ad closes, so
 * the caller continues in either case.
 */
package com.belvilia.currencyconverter.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class InterstitialAdManager extends AdListener {
    /* ---------------------------------------------------------------------------------------------
     * Member
     * ---------------------------------------------------------------------------------------------
     */
    private static InterstitialAdManager mInstance;
    private InterstitialAd mInterstitialAd;
    private Context mainContext;
    private String adId;
    /**
     * Seconds since the epoch when an ad was last shown; 0 means none has been shown, which lets
     * the first ad skip the wait.
     */
    private int lastShownAds = 0;
    private InterstitialAdManagerCallback adManagerCallback;

    /* ---------------------------------------------------------------------------------------------
     * Singleton
     * ---------------------------------------------------------------------------------------------
     */
    public static InterstitialAdManager shared() {
        if (mInstance == null) {
            mInstance = new InterstitialAdManager();
        }
        return mInstance;
    }

    /* ---------------------------------------------------------------------------------------------
     * Public
     * ---------------------------------------------------------------------------------------------
     */
    public void initialize(Context context, String adId) {
        this.adId = adId;
        this.mainContext = context;

        requestNewInterstitial();
    }

    /* ---------------------------------------------------------------------------------------------
     * Private
     * ---------------------------------------------------------------------------------------------
     */
    private void requestNewInterstitial() {
        // Each load builds a new InterstitialAd object with this manager as its listener, so
        // onAdClosed can start the next load.
        mInterstitialAd = new InterstitialAd(mainContext);
        mInterstitialAd.setAdUnitId(adId);
        mInterstitialAd.setAdListener(this);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("8D73CDD734B70C700671BBA3D00AC4C3")
                .addTestDevice("84EAE5EA8A777C972D3E2DCD7F45CC8B")
                .addTestDevice("1973199B2ACA2E9A562E7F123EF419B4")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    public void showAd() {
        showAd(null);
    }

    private int getTimeStamp() {
        Date date = new Date();
        // Milliseconds divided by 1000 and cast to int give whole seconds, the same unit as
        // lastShownAds.
        return (int) (date.getTime() / 1000);
    }

    public void showAd(InterstitialAdManagerCallback callback) {
        // For example, after an ad at second 1000, a call at 1050 has a delay of 50 and shows
        // nothing; at 1061 the ad shows, while exactly 60 is still blocked.
        int delay = getTimeStamp() - lastShownAds;

        // at most one ad per 60 seconds
        boolean canShowAd = lastShownAds == 0 || delay > 60;
        if (mInterstitialAd.isLoaded() && canShowAd) {
            lastShownAds = getTimeStamp();
            // The callback is held until onAdClosed; a call that shows nothing gets its callback
            // at once below.
            this.adManagerCallback = callback;
            mInterstitialAd.show();
        } else {
            if (callback != null) {
                callback.onAdClosed();
            }
        }
    }

    public boolean isLoaded() {
        return mInterstitialAd.isLoaded();
    }

    /* ---------------------------------------------------------------------------------------------
     * AdListener
     * ---------------------------------------------------------------------------------------------
     */

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdOpened() {
        // Code to be executed when the ad is displayed.
    }

    @Override
    public void onAdClosed() {
        // Code to be executed when the interstitial ad is closed.
        requestNewInterstitial();

        // The next ad is already requested before this point; the callback is cleared after it
        // runs so a later close can't fire it again.
        if (adManagerCallback != null) {
            adManagerCallback.onAdClosed();
            adManagerCallback = null;
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Code to be executed when the user has left the app.
    }

    /* ---------------------------------------------------------------------------------------------
     * Interface
     * ---------------------------------------------------------------------------------------------
     */
    public interface InterstitialAdManagerCallback {
        void onAdClosed();
    }
}
