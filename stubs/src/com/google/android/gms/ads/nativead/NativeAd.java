// Stand-in for Google Mobile Ads (an ad service, not rebuilt here; there is no ad network):
// a native ad; none ever loads.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
