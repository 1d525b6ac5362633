/*
 * Drives the app through Robolectric the way a user would, so that each job test begins from the
 * app's own screens and not from a bare activity. launch() resolves the launcher activity, and
 * picker() and editor() chain clicks, started intents and faked activity results to reach the
 * picker and the editor. Started intents are taken off the shadow's queue with next(), and
 * started() first runs the main looper, so that starts delayed by animations or by an
 * interstitial's posted close are counted. Gestures are built as MotionEvents and fed to the
 * ZoomLayout, and photoMatrix() reads the canvas matrix the photo is really drawn with, so pan and
 * zoom can be checked in numbers.
 */
package com.galdavo.photoframes.imageprojectorsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** One test a job of ../shared/JOBS.md, each starting where the job before it leaves off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

    /**
     * Both storage permissions are granted before every test; job3 denies them again to reach the
     * permission request.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // lastBitmap is static, so it is cleared here; otherwise a bitmap left by an earlier test
        // would pass or break the null and size checks that follow.
        MainActivity1.lastBitmap = null;
    }

    // ---- helpers: the app's own path from the launcher to each screen ----

    static StartActivity1 launch() throws Exception {
        // Takes the manifest's launcher intent from the package manager, so the test starts
        // whatever activity is marked as launcher; the cast on return throws if that activity is
        // not StartActivity1.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked.
        return (StartActivity1) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper on for a second, past every animation and posted callback. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The activity that this one started, once the looper has run on (startActivity counts here too). */
    static Intent started(Activity activity) {
        settle();
        // next() gives null when nothing was started, so this then throws NullPointerException
        // instead of failing an assertion; each call consumes one queued intent.
        return next(activity).intent;
    }

    static IntentForResult next(Activity activity) {
        // Pops the oldest started intent, together with its request code; null when the queue is
        // empty, which the tests use to show that nothing has started yet.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the target class first, since buildActivity would build the given class whatever
        // the intent names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MainActivity1 picker() throws Exception {
        StartActivity1 start = launch();
        // StartActivity1 loaded its interstitial on launch, so this click shows it, and the picker
        // starts only when the posted close runs; started() waits for that.
        start.findViewById(R.id.start1).performClick();
        return open(MainActivity1.class, started(start));
    }

    static OldJars1 editor(Bitmap photo) throws Exception {
        MainActivity1 picker = picker();
        // top_holder1 starts the camera at once; the result carries the photo in the "data" extra,
        // which is where the picker reads it.
        picker.findViewById(R.id.top_holder1).performClick();
        IntentForResult camera = next(picker);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
        OldJars1 editor = open(OldJars1.class, started(picker));
        // Lets the editor's layout and posted work finish, so the ZoomLayout has a size and the
        // photo is set before callers measure anything.
        settle();
        return editor;
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static File[] files(File folder, String pattern) {
        // Gives null if the folder does not exist or cannot be listed, so a caller's length check
        // then throws.
        return folder.listFiles((dir, name) -> name.matches(pattern));
    }

    /** Answers the media provider's DATA column with the path of a picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; set it before a pick. A null
         * here makes the query return a row whose only value is null.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one value, so a query projecting more than one column makes addRow
            // throw IllegalArgumentException; the uri, selection and order are ignored, so every
            // media query gets this path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks an image of that size in the picker's gallery and hands it back as the result. */
    static void pickFromGallery(MainActivity1 picker, int width, int height) throws Exception {
        // Written as a real PNG so that the app decodes real pixel dimensions.
        File image = new File(picker.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            solid(width, height, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = image.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Unlike gallery1, bottom_holder1 starts the chooser without waiting for the looper, so
        // next() finds it at once.
        picker.findViewById(R.id.bottom_holder1).performClick();
        IntentForResult chooser = next(picker);
        assertEquals(1, chooser.requestCode);
        // The chooser carries the actual pick intent in EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Gallery never reads the id in this URI; only its static path matters.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** The canvas matrix that the photo is drawn with when the ZoomLayout draws. */
    static Matrix photoMatrix(OldJars1 editor) {
        ImageView photo = (ImageView) editor.zoomLayout.getChildAt(0);
        // Kept so that the overridden drawBitmap can tell the photo apart from other bitmaps by
        // identity.
        final Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        final Matrix[] seen = new Matrix[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(
                editor.zoomLayout.getWidth(), editor.zoomLayout.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                if (bitmap == shown) {
                    // At this moment the canvas matrix combines the ZoomLayout's transform, the
                    // child's offset and the ImageView's image matrix. The result stays null if
                    // the photo is never drawn through this overload.
                    seen[0] = getMatrix();
                }
                super.drawBitmap(bitmap, src, dst, paint);
            }
        };
        editor.zoomLayout.draw(canvas);
        return seen[0];
    }

    static void assertMatrix(Matrix expected, Matrix actual) {
        // Compared entry by entry with a tolerance of 0.01, since the scales and translations are
        // float results.
        float[] e = new float[9], a = new float[9];
        expected.getValues(e);
        actual.getValues(a);
        for (int i = 0; i < 9; i++) {
            assertEquals(e[i], a[i], 0.01f);
        }
    }

    static void touch(View view, int action, float... xy) {
        // Coordinates come as x,y pairs; an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the second finger is id 1 at index 1, which
            // matches SECOND_DOWN and SECOND_UP.
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Both down time and event time are the current uptime; the obtained event is never
        // recycled.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The pointer index sits above ACTION_POINTER_INDEX_SHIFT: 5 | (1 << 8) = 261 means the
     * pointer at index 1 went down, and SECOND_UP is 6 | 256 = 262.
     */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers on the view, spread from `from` to `to` pixels apart, then lifted. */
    static void pinch(View view, float from, float to) {
        // The first finger stays at (50, 50) while the second moves along x, so the gap goes from
        // "from" to "to" and the zoom factor expected is to / from; for example, 100 to 150 gives
        // 1.5.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, SECOND_DOWN, 50, 50, 50 + from, 50);
        touch(view, MotionEvent.ACTION_MOVE, 50, 50, 50 + to, 50);
        touch(view, SECOND_UP, 50, 50, 50 + to, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
    }

    static void drag(View view, float dx, float dy) {
        // A single move event of (dx, dy), so a pan must translate the photo by exactly that
        // amount.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    // ---- the jobs ----

    @Test
    public void job1_launchShowsStartButtonAndRequestsAds() throws Exception {
        StartActivity1 start = launch();
        assertNotNull(start.findViewById(R.id.start1));
        assertNotNull(start.findViewById(R.id.adView));
        // isLoaded is true once loadAd has run (see InterstitialAd), so this shows that the
        // activity requested an ad on launch.
        assertTrue(start.interstitialAd.isLoaded());
    }

    @Test
    public void job2_startOpensPickerAfterTheInterstitialOrAtOnce() throws Exception {
        StartActivity1 start = launch();
        start.findViewById(R.id.start1).performClick();
        // Nothing starts before the looper runs: the loaded interstitial is shown, and the picker
        // starts from its posted close.
        assertNull(next(start));
        open(MainActivity1.class, started(start));

        // A fresh interstitial that was never loaded takes the other branch: the picker must start
        // without settling, and the activity must still request a new ad.
        start.interstitialAd = new InterstitialAd(start);
        start.findViewById(R.id.start1).performClick();
        open(MainActivity1.class, next(start).intent);
        assertTrue(start.interstitialAd.isLoaded());
    }

    @Test
    public void job3_pickerAnimatesInAndAsksForStorageOnlyWhenNotGranted() throws Exception {
        MainActivity1 granted = picker();
        assertNotNull(granted.findViewById(R.id.top_holder1).getAnimation());
        assertNull(shadowOf(granted).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        MainActivity1 denied = picker();
        // Request code 1, asking for both storage permissions.
        assertEquals(1, shadowOf(denied).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(denied).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void job4_cameraPhotoIsSavedAndOpensTheEditor() throws Exception {
        MainActivity1 picker = picker();
        // top_holder1 starts the capture at once, while camera1 does so only after the looper has
        // run.
        picker.findViewById(R.id.top_holder1).performClick();
        IntentForResult camera = next(picker);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);

        picker.findViewById(R.id.camera1).performClick();
        assertNull(next(picker));
        settle();
        camera = next(picker);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);

        Bitmap photo = solid(40, 30, Color.RED);
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The picker keeps the very bitmap from the result in lastBitmap, and the saved JPEG keeps
        // its width of 40.
        assertSame(photo, MainActivity1.lastBitmap);
        assertSavedAndEditorOpened(picker, 40);
    }

    @Test
    public void job5_galleryImageIsDownsampledSavedAndOpensTheEditor() throws Exception {
        MainActivity1 picker = picker();
        picker.findViewById(R.id.gallery1).performClick();
        assertNull(next(picker));
        settle();
        IntentForResult chooser = next(picker);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(1, chooser.requestCode);
        // 1600x1200 is halved while both halves stay at 200 or more: first 800x600, then 400x300.
        // One more halving would give a height of 150, so 400x300 is kept and saved.
        pickFromGallery(picker, 1600, 1200);
        assertEquals(400, MainActivity1.lastBitmap.getWidth());
        assertEquals(300, MainActivity1.lastBitmap.getHeight());
        assertSavedAndEditorOpened(picker, 400);

        MainActivity1.lastBitmap = null;
        Gallery.path = null;
        // With Gallery.path null the query yields a null path, and the picker must then leave
        // lastBitmap null and start nothing; request code 1 is the gallery's.
        picker.onActivityResult(1, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertNull(MainActivity1.lastBitmap);
        assertNull(next(picker));
    }

    /** One JPEG of that width at the storage root, and the editor started. */
    static void assertSavedAndEditorOpened(MainActivity1 picker, int width) {
        // Only names of digits ending in .jpg at the storage root count, and exactly one must
        // exist.
        File[] saved = files(Environment.getExternalStorageDirectory(), "\\d+\\.jpg");
        assertEquals(1, saved.length);
        assertEquals(width, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // This also consumes the editor intent, through started().
        open(OldJars1.class, started(picker));
    }

    @Test
    public void job6_backOnThePickerAnimatesOutAndFinishes() throws Exception {
        MainActivity1 picker = picker();
        View bottom = picker.findViewById(R.id.bottom_holder1);
        // The entry animation set when the picker opened; back must replace it with a new one.
        Object entry = bottom.getAnimation();
        picker.onBackPressed();
        assertNotSame(entry, bottom.getAnimation());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void job7_editorShowsThePhotoWithShadowAtTheTopLeft() throws Exception {
        OldJars1 editor = editor(solid(400, 300, Color.RED));
        assertNull(editor.getSupportActionBar());
        assertTrue((editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.INVISIBLE, editor.recyclerView.getVisibility());
        assertTrue(editor.interstitialAd.isLoaded());
        assertSame(editor.mainHolder, editor.zoomLayout.getParent());
        ImageView photo = (ImageView) editor.zoomLayout.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // 400x300 plus the 96 pixels that addBlurredShadow adds to each dimension (48 per side)
        // gives 496x396.
        assertEquals(496, shown.getWidth());
        assertEquals(396, shown.getHeight());
        // Matching the ImageView's own image matrix means that, before any gesture, neither the
        // ZoomLayout nor the child's position adds a transform, so the photo sits at the top left.
        assertMatrix(photo.getImageMatrix(), photoMatrix(editor));
    }

    @Test
    public void job8_tappingAThumbnailShowsThatFrame() throws Exception {
        OldJars1 editor = editor(solid(400, 300, Color.RED));
        editor.findViewById(R.id.background).performClick();
        settle();
        assertEquals(View.VISIBLE, editor.recyclerView.getVisibility());
        assertEquals(12, editor.recyclerView.getAdapter().getItemCount());

        View third = editor.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        // The centre of the third thumbnail in the RecyclerView's coordinates, since getX and getY
        // are relative to the parent.
        float x = third.getX() + third.getWidth() / 2f, y = third.getY() + third.getHeight() / 2f;
        // Raw down and up events, not performClick, so the tap goes through the RecyclerView's own
        // touch handling.
        touch(editor.recyclerView, MotionEvent.ACTION_DOWN, x, y);
        touch(editor.recyclerView, MotionEvent.ACTION_UP, x, y);
        Bitmap frame = ((BitmapDrawable) editor.imageView.getDrawable()).getBitmap();
        // Position 2 must show resource b3; sameAs compares size and every pixel.
        assertTrue(frame.sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.b3)));
        assertEquals(View.INVISIBLE, editor.recyclerView.getVisibility());
    }

    @Test
    public void job9_dragPansAndSpreadingZoomsIn() throws Exception {
        OldJars1 editor = editor(solid(400, 300, Color.RED));
        Matrix start = photoMatrix(editor);
        drag(editor.zoomLayout, 40, 30);
        Matrix expected = new Matrix(start);
        expected.postTranslate(40, 30);
        assertMatrix(expected, photoMatrix(editor));

        pinch(editor.zoomLayout, 100, 150);
        float width = editor.zoomLayout.getWidth(), height = editor.zoomLayout.getHeight();
        // widthPixels / 2 is integer division. The expected matrix treats the pan of (40, 30) as
        // an offset from minus half the display, scales that offset by 1.5 and adds half the
        // layout's size. So the zoom centres on the layout's middle, not on the fingers at (50,
        // 50), and the earlier pan grows with the zoom.
        float offsetX = -editor.getResources().getDisplayMetrics().widthPixels / 2 + 40;
        float offsetY = -editor.getResources().getDisplayMetrics().heightPixels / 2 + 30;
        expected = new Matrix(start);
        expected.postScale(1.5f, 1.5f);
        expected.postTranslate(width / 2 + offsetX * 1.5f, height / 2 + offsetY * 1.5f);
        assertMatrix(expected, photoMatrix(editor));

        // Closing the fingers from 250 to 50 asks for a factor of 0.2, and the scale must stay
        // positive.
        pinch(editor.zoomLayout, 250, 50);
        float[] values = new float[9];
        photoMatrix(editor).getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 0);
    }

    @Test
    public void job10_saveWritesTheScreenWithPhotoAndFrame() throws Exception {
        OldJars1 editor = editor(solid(400, 300, Color.RED));
        // b1 is set as the frame so that its pixels can be found in the saved image.
        editor.imageView.setImageResource(R.drawable.b1);
        settle();
        File folder = new File(Environment.getExternalStorageDirectory(), "MovieTheater Frames");
        // A plain file where the save folder belongs makes the save fail without a toast; deleting
        // it lets the second save create the folder.
        assertTrue(folder.createNewFile());
        editor.findViewById(R.id.save).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(folder.delete());

        editor.findViewById(R.id.save).performClick();
        // The text must match exactly, trailing space included.
        assertEquals("Saved to Device Storage / MovieTheater Frames Folder ", ShadowToast.getTextOfLatestToast());
        File[] saved = files(folder, "IMG_\\d+\\.png");
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved PNG must be exactly the size of saveLayout.
        assertEquals(editor.saveLayout.getWidth(), image.getWidth());
        assertEquals(editor.saveLayout.getHeight(), image.getHeight());
        int frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.b1).getPixel(0, 0);
        // Near the left edge at mid height the frame must show, matching b1's top-left pixel; a
        // third of the way across, the red photo must show through.
        assertColor(frame, image.getPixel(2, image.getHeight() / 2));
        assertColor(Color.RED, image.getPixel(image.getWidth() / 3, image.getHeight() / 2));
    }

    static void assertColor(int expected, int actual) {
        // Alpha is ignored, and each channel may differ by 8 to allow for scaling and blending.
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    @Test
    public void job11_backInTheEditorClosesAndRenewsTheInterstitial() throws Exception {
        OldJars1 editor = editor(solid(400, 300, Color.RED));
        InterstitialAd shown = editor.interstitialAd;
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The closed ad is replaced only from the posted close callback, so the same object stays
        // until the looper runs.
        assertSame(shown, editor.interstitialAd);
        settle();
        assertNotSame(shown, editor.interstitialAd);
        assertTrue(editor.interstitialAd.isLoaded());

        OldJars1 other = editor(solid(400, 300, Color.RED));
        // An interstitial that was never loaded must be replaced at once on back, without the
        // looper running.
        InterstitialAd notLoaded = new InterstitialAd(other);
        other.interstitialAd = notLoaded;
        other.onBackPressed();
        assertNotSame(notLoaded, other.interstitialAd);
        assertTrue(other.interstitialAd.isLoaded());
    }
}
