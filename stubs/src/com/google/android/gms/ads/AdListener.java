// Stand-in for Google Mobile Ads (an ad service, not rebuilt here; there is no ad network):
// hears how an ad load ends.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
