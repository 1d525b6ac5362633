// Stand-in for the ads SDK: no ads are served. It only lets the app's own code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty, unlike the SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
