// Stands in for Google's Mobile Ads SDK, which is not rebuilt here: the banner sizes that the app names.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * The SDK's SMART_BANNER carries a width and height; this one holds no dimensions.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
