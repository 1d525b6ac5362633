// Stand-in for the ads SDK: no ads are served. It only lets the app's own code run.
package com.google.android.gms.ads;

public class AdRequest {

    /** Test device id for the emulator. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        /** Adds a test device. */
        public Builder addTestDevice(String testDevice) {
            // Drops the id, which the SDK records.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
