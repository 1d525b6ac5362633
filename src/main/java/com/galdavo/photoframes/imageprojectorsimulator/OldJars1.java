/*
 * Shows the bitmap handed over in MainActivity1.lastBitmap inside a ZoomLayout the user can pan
 * and pinch, padded first with a blurred white halo by addBlurredShadow. The background button
 * reveals a horizontal thumbnail list. Tapping an item sets the matching frame drawable on the
 * image1 view and hides the list again. The save button takes a snapshot of saveLayout through its
 * drawing cache and writes it as a PNG in a folder under the storage root. A banner ad and an
 * interstitial are loaded at start, and the interstitial is shown on back press when it is ready.
 */
package com.galdavo.photoframes.imageprojectorsimulator;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OldJars1 extends AppCompatActivity {

    RecyclerView recyclerView;
    RelativeLayout mainHolder, saveLayout;
    Button saveButton, backgroundButton;
    boolean hasSaved = false;
    InterstitialAd interstitialAd;
    AdView adView;
    ImageView imageView;
    int defaultValue = 0;
    int initialValue = 1;
    ZoomLayout zoomLayout;
    private int screenWidth;
    private int screenHeight;
    /**
     * The last file written by saveBitmap, replaced on each save.
     */
    File savedFile;
    /**
     * Entry i is shown when thumbnail i is tapped, so this array must keep the same length and
     * order as ThumbnailAdapter's twelve thumbnails.
     */
    private int[] frameDrawables = {
            R.drawable.b1,
            R.drawable.b2,
            R.drawable.b3,
            R.drawable.b4,
            R.drawable.b5,
            R.drawable.b6,
            R.drawable.b7,
            R.drawable.b8,
            R.drawable.b9,
            R.drawable.bg10,
            R.drawable.bg11,
            R.drawable.bg12};

    /**
     * Loads the banner, with the emulator as a test device, and requests the first interstitial so
     * it can be ready by the time back is pressed.
     */
    private void initAds() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
        AdRequest interAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interAdRequest);
    }

    /**
     * Returns a new bitmap 96 px wider and taller than the original, 48 per border. Example:
     * 400x300 becomes 496x396. The original is drawn at 48,48, on top of a white blurred silhouette
     * of its alpha.
     */
    public Bitmap addBlurredShadow(Bitmap original) {
        int extraBorder = 48;
        int extraBorderTwice = extraBorder * 2;

        Bitmap shadow = Bitmap.createBitmap(
                original.getWidth() + extraBorderTwice,
                original.getHeight() + extraBorderTwice,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadow);

        // Clears the canvas to fully transparent pixels, so only the halo and the original show.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint shadowPaint = new Paint();

        // A blur of radius 15 is applied when the alpha mask is extracted.
        shadowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

        int[] offsetXY = new int[2];

        // extractAlpha returns the blurred mask, which can be larger than the original, and writes
        // into offsetXY where the mask's top-left sits relative to the original.
        Bitmap shadowAlphaBitmap = original.extractAlpha(shadowPaint, offsetXY);

        Paint shadowSolidPaint = new Paint();

        shadowSolidPaint.setColor(Color.WHITE);
        // Drawn past the border at the offset reported by extractAlpha, so the blurred mask lines
        // up with the original.
        canvas.drawBitmap(shadowAlphaBitmap, extraBorder + offsetXY[0], extraBorder + offsetXY[1], shadowSolidPaint);
        // The mask is not needed once it has been drawn, so its pixel memory is freed at once.
        shadowAlphaBitmap.recycle();

        // Drawn last, so the photo covers the centre of the halo.
        canvas.drawBitmap(original, extraBorder, extraBorder, null);
        return shadow;
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; the interstitial, if loaded, is shown after
        // that.
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            // Once the shown ad is closed, a new interstitial is built and requested, since a
            // shown interstitial can't be shown again.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd = new InterstitialAd(OldJars1.this);
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
                    AdRequest interAdRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(interAdRequest);
                }
            });
        } else {
            // When the ad has not loaded yet, the pending ad is replaced by a fresh request.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
            AdRequest interAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interAdRequest);
        }
    }

    public void saveBitmap(Bitmap bitmap) {

        // Writes into a fixed folder under the storage root, created if absent, with a
        // millisecond-timestamp name. The toast appears only once the write has succeeded.
        File folder = new File(Environment.getExternalStorageDirectory().
                toString() + "/MovieTheater Frames/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        savedFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Toast.makeText(getApplicationContext(),
                    "Saved to Device Storage / MovieTheater Frames Folder ", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException exc) {
            Log.e("GREC", exc.getMessage(), exc);
        } catch (IOException exe) {
            Log.e("GREC", exe.getMessage(), exe);
        }
    }

    /**
     * Turns on saveLayout's drawing cache, which then stays on, and returns the cached bitmap of
     * what the layout currently shows.
     */
    public Bitmap captureView() {
        saveLayout.setDrawingCacheEnabled(true);
        return saveLayout.getDrawingCache();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window settings must come before setContentView. They hide the title and the
        // status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_old_jars1);

        MobileAds.initialize(this, getString(R.string.app_id));
        initAds();

        recyclerView = findViewById(R.id.recycler_view1);
        // Hidden until the background button is tapped.
        recyclerView.setVisibility(View.INVISIBLE);
        ThumbnailAdapter adapter = new ThumbnailAdapter();
        imageView = findViewById(R.id.image1);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        saveButton = findViewById(R.id.save);
        backgroundButton = findViewById(R.id.background);
        // A tap on a thumbnail sets the frame drawable at that position and hides the list again.
        // The imageView used here is the field bound to image1, not the local ImageView declared
        // further down in this method.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                imageView.setImageResource(frameDrawables[position]);
                recyclerView.setVisibility(View.INVISIBLE);
            }
        }));

        mainHolder = findViewById(R.id.maniii1);
        saveLayout = findViewById(R.id.tosaveme1);
        // Set by MainActivity1 just before it started this activity.
        Bitmap bitmap = MainActivity1.lastBitmap;
        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        zoomLayout = new ZoomLayout(this);
        zoomLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // ZoomLayout draws its children at half its own size plus offset times scale. An offset of
        // minus half the screen therefore puts them at the top-left when the layout fills the
        // screen. Example: on a 1080x1920 screen the offset is -540,-960, and at scale 1 the
        // translations 540,960 and -540,-960 cancel.
        zoomLayout.setOffset(-screenWidth / 2, -screenHeight / 2);
        mainHolder.addView(zoomLayout);

        // A second ImageView, local to this method, holds the shadowed photo inside the zoom
        // layer.
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The padding is added before display, so the halo pans and scales with the photo.
        bitmap = addBlurredShadow(bitmap);
        imageView.setImageBitmap(bitmap);
        zoomLayout.addView(imageView);


        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap takes a fresh snapshot and writes it to a new file.
                Bitmap bmp = captureView();
                saveBitmap(bmp);
            }
        });

        backgroundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }
}
