// Stand-in for Google Mobile Ads (an ad service, not rebuilt here; there is no ad network):
// hears what a full-screen ad does.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
