// Stands in for Google's Mobile Ads SDK, which is not rebuilt here: an empty banner view whose ad
// request stays pending, as no ad service answers it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Extends View, while the SDK's AdView is a ViewGroup that hosts the ad it shows.
 */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest adRequest) {
        // Only sets the flag: the SDK would send the request, and its isLoading would turn false
        // once the request was answered.
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }
}
