// Stand-in for Google Mobile Ads (an ad service, not rebuilt here; there is no ad network):
// a banner: a plain view that shows nothing and only keeps its state.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private int loads;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) { loads++; }
    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public void destroy() { destroyed = true; }

    public int getLoads() { return loads; }
    public boolean isPaused() { return paused; }
    public boolean isDestroyed() { return destroyed; }
}
