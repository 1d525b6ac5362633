/*
 * Opening screen with a banner ad and a start button that leads to MainActivity1. An interstitial
 * is requested in onCreate. A tap on start shows it if it has loaded, and otherwise goes on at
 * once. Either way a new interstitial request replaces the old one before MainActivity1 starts.
 */
package com.galdavo.photoframes.imageprojectorsimulator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class StartActivity1 extends AppCompatActivity {

    Button startButton;
    AdView adView;
    /**
     * Replaced with a new instance after each show and after each tap while it is not ready.
     */
    InterstitialAd interstitialAd;

    /**
     * The banner uses the emulator as a test device, and the interstitial's unit id comes from the
     * interstitial_key string.
     */
    private void initAds() {
        adView = findViewById(R.id.adView );
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
        AdRequest interAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interAdRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start1);

        startButton = findViewById(R.id.start1);
        // The SDK is initialized before initAds issues its first requests.
        MobileAds.initialize(this,getString(R.string.app_id));
        initAds();

        // Both branches request a fresh interstitial and then start MainActivity1. In the first
        // branch this happens inside the listener's onAdClosed() callback, so navigation waits for
        // that callback.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoaded is false while the first request is still in flight, so an early tap
                // skips the ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // Registered on the ad just shown; it fires when the user dismisses that ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            interstitialAd = new InterstitialAd(StartActivity1.this);
                            interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
                            AdRequest interAdRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(interAdRequest);
                            Intent intent = new Intent(StartActivity1.this,MainActivity1.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    interstitialAd = new InterstitialAd(StartActivity1.this);
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
                    AdRequest interAdRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(interAdRequest);
                    Intent intent = new Intent(StartActivity1.this,MainActivity1.class);
                    startActivity(intent);
                }
            }
        });
    }
}
