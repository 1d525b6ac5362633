// Stand-in for the ads SDK: no ads are served. It only lets the app's own code run.
package com.google.android.gms.ads;

public class AdListener {

    /** Called when a shown interstitial is closed. */
    public void onAdClosed() {
    }
}
