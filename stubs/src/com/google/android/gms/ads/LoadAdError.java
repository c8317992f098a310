// Stand-in for Google Mobile Ads (an ad service, not rebuilt here; there is no ad network):
// why an ad failed to load.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Ends a load the way every load ends here: later, on the main thread, with no fill. */
    public static void failLater(Consumer<LoadAdError> onAdFailedToLoad) {
        new Handler(Looper.getMainLooper()).post(() -> onAdFailedToLoad.accept(
                new LoadAdError(3, "No fill: there is no ad network in this build.", "com.google.android.gms.ads")));
    }
}
