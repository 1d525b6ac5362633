/*
 * Lets the user take a photo or pick one from the gallery, then hands the bitmap to OldJars1
 * through the static lastBitmap field. Camera and gallery results come back in onActivityResult,
 * where the request code tells them apart. Each result is re-encoded as JPEG under the storage
 * root before the next screen starts. The three holder views animate in on each onStart and
 * animate out before an action, and the isShown flag blocks a second exit animation until the next
 * animateIn. The exit animation carries the follow-up action as a string, which dispatchAction
 * either treats as finish or calls reflectively as a method of this class.
 */
package com.galdavo.photoframes.imageprojectorsimulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Reused for each animation that is loaded. After animateOut it holds the bottom holder's
     * animation, which is the one that carries the end listener.
     */
    private Animation animation;
    private RelativeLayout topHolder, bottomHolder, stepNumber;
    /**
     * True while the holders are on screen. animateOut clears it and animateIn, run from onStart,
     * sets it again, so repeated taps during an exit start no second animation or action.
     */
    private boolean isShown = true;
    Bitmap galleryBitmap;
    AdView adView;
    /**
     * Static handoff to OldJars1, which reads it in its onCreate. It is set just before that
     * activity is started.
     */
    public static Bitmap lastBitmap;

    /**
     * Request codes 0 and 1 tell the two results apart in onActivityResult.
     */
    int cameraRequestCode = 0;
    int galleryRequestCode = 1;

    private void animateOut(final String action) {
        if (isShown) {
            isShown = false;
            animation = AnimationUtils.loadAnimation(MainActivity1.this, R.anim.step_number_back1);
            stepNumber.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(MainActivity1.this, R.anim.holder_top_back1);
            topHolder.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(MainActivity1.this, R.anim.holder_bottom_back1);
            bottomHolder.startAnimation(animation);

            // The listener goes on the last animation loaded, the bottom holder's, so the action
            // waits only on that animation's end.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dispatchAction(action);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, or with a null
     * context or array, it returns true without checking, and an empty list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;}

    /**
     * "finish" closes the activity with no transition. Any other string is looked up as a
     * no-argument method declared on this class, such as openCamera, and called; if the name is
     * missing or the method throws, the exception is caught and nothing happens.
     */
    private void dispatchAction(String action) {
        if (action.equals("finish")) {
            overridePendingTransition(0, 0);
            finish();
        } else {
            try {
                getClass().getDeclaredMethod(action).invoke(this);
            } catch (Exception e) {

            }
        }
    }

    private void saveCameraImage(Intent data) {
        // Reads the bitmap that the capture intent returns in its "data" extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Named by the current time in milliseconds and placed directly in the storage root.
        File imageFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            imageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(imageFile);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set, and the next screen started, even when the write above failed; the failure is only
        // printed.
        lastBitmap = photo;
        startActivity(new Intent(MainActivity1.this, OldJars1.class));
    }

    private void saveGalleryImage(Intent data) {
        Uri photoUri = data.getData();
        String selectedImagePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks the media provider for the file-path column of the picked item and reads it from
        // the first row.
        Cursor cursor = managedQuery(photoUri, filePathColumn, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        selectedImagePath = cursor.getString(column_index);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions into o, without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, o);
        // Finds the largest power-of-two sample size that keeps both sides at least 200 px.
        // Example: 1600x1200 halves to 800x600 (scale 2) and then 400x300 (scale 4). Halving again
        // would give 200x150, which is below 200, so the loop stops at scale 4 and the decode
        // comes out at about 400x300.
        final int REQUIRED_SIZE = 200;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        o2.inJustDecodeBounds = false;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        galleryBitmap = BitmapFactory.decodeFile(selectedImagePath, o2);
        // A provider with no file path, or a file that can't be decoded, gives no bitmap. The pick
        // is then dropped, like a cancelled one.
        if (galleryBitmap == null) {
            return;
        }
        galleryBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File imageFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            imageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(imageFile);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("Exception gallery", "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception gallery", "IOException");
        }
        // As on the camera path, a failed write is only logged and the bitmap still goes to
        // OldJars1.
        lastBitmap = galleryBitmap;
        startActivity(new Intent(MainActivity1.this, OldJars1.class));

    }

    /**
     * Slides the holders and step number back in and re-arms animateOut.
     */
    private void animateIn() {
        isShown = true;
        animation = AnimationUtils.loadAnimation(MainActivity1.this, R.anim.holder_top1);
        topHolder.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(MainActivity1.this, R.anim.holder_bottom1);
        bottomHolder.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(MainActivity1.this, R.anim.step_number1);
        stepNumber.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        topHolder = findViewById(R.id.top_holder1);
        bottomHolder = findViewById(R.id.bottom_holder1);
        stepNumber = findViewById(R.id.step_number1);
        // Initializes the ads SDK before loadAd requests the banner.
        MobileAds.initialize(this,getString(R.string.app_id));
        loadAd();
        String[] perms={"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = 1;
        // Both storage permissions are asked for up front because both save methods write to the
        // storage root.
        if (!hasPermissions(this, perms)) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, perms, permsRequestCode);
        }

        // Taps on the holders open the camera or the gallery directly, without the exit animation
        // that startCamera and startGallery run.
        topHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        bottomHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
    }

    public void startCamera(View view) {animateOut("openCamera");}

    public void startGallery(View view) {animateOut("openGallery");}

    private void openGallery() {
        // Picks from external images, through a chooser titled "Select File".
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, cameraRequestCode);
    }

    private void loadAd() {
        adView = findViewById(R.id.adView );
        // The emulator is registered as a test device, so ads served there are test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed results are ignored. Only RESULT_OK with a known request code saves
        // an image.
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                saveGalleryImage(imageReturnedIntent);

            } else if (requestCode == cameraRequestCode) {
                saveCameraImage(imageReturnedIntent);
            }
        }
    }

    @Override
    protected void onStart() {overridePendingTransition(0,0); animateIn(); super.onStart();}

    @Override
    public void onBackPressed() {animateOut("finish"); super.onBackPressed();}

    /**
     * Suppresses the transition when the activity leaves the screen.
     */
    @Override
    protected void onStop() {overridePendingTransition(0,0); super.onStop();}
}
