/*
 * Checks the thresholds and error paths under the job tests. It reaches the picker and the editor
 * through JobsTest's helpers, so every case starts from the app's own screens. Some cases work on
 * an activity directly: a constructed editor, or a private method called by reflection. JobsTest's
 * setup runs first, so storage is granted and lastBitmap is cleared.
 */
package com.galdavo.photoframes.imageprojectorsimulator;

import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.assertMatrix;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.drag;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.editor;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.files;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.next;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.photoMatrix;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.pickFromGallery;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.picker;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.pinch;
import static com.galdavo.photoframes.imageprojectorsimulator.JobsTest.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Before
    public void grantStorage() {
        // A throwaway instance, since that setup method is not static.
        new JobsTest().grantStorage();
    }

    @Test
    public void galleryHalvesOnlyWhileBothHalvesStayAt200OrAbove() throws Exception {
        // 399 would halve to 199, which is below 200, so the image stays full size even though its
        // height alone could halve.
        pickFromGallery(picker(), 399, 1000);
        assertEquals(399, MainActivity1.lastBitmap.getWidth());
        assertEquals(1000, MainActivity1.lastBitmap.getHeight());

        // Halved once to 800x200, since 200 still counts; halving again would give a height of
        // 100.
        pickFromGallery(picker(), 1600, 400);
        assertEquals(800, MainActivity1.lastBitmap.getWidth());
        assertEquals(200, MainActivity1.lastBitmap.getHeight());
    }

    @Test
    public void shadowLiesWhiteAroundThePhotoDrawnInsideTheBorder() {
        // Only constructed, never created, so addBlurredShadow must work without onCreate having
        // run.
        OldJars1 editor = Robolectric.buildActivity(OldJars1.class).get();
        Bitmap shadowed = editor.addBlurredShadow(solid(100, 80, Color.RED));
        // 48 pixels are added on every side: 100 + 96 = 196 and 80 + 96 = 176, so the photo spans
        // (48, 48) to (147, 127).
        assertEquals(196, shadowed.getWidth());
        assertEquals(176, shadowed.getHeight());
        assertEquals(Color.RED, shadowed.getPixel(48, 48));
        assertEquals(Color.RED, shadowed.getPixel(147, 127));
        // Points three pixels outside each edge of the photo must be partly opaque white.
        for (int[] edge : new int[][]{{45, 88}, {150, 88}, {98, 45}, {98, 130}}) {
            int pixel = shadowed.getPixel(edge[0], edge[1]);
            assertTrue(Color.alpha(pixel) > 0);
            assertEquals(Color.WHITE, pixel | 0xFF000000);
        }
        // The far corners must be fully transparent.
        assertEquals(0, Color.alpha(shadowed.getPixel(0, 0)));
        assertEquals(0, Color.alpha(shadowed.getPixel(195, 175)));
    }

    @Test
    public void panFollowsTheFingerAtAnyScaleAndClosingFingersZoomOut() throws Exception {
        OldJars1 editor = editor(solid(400, 300, Color.RED));
        Matrix start = photoMatrix(editor);
        pinch(editor.zoomLayout, 100, 150);
        Matrix zoomed = photoMatrix(editor);
        // At 1.5x zoom a 30-pixel drag still moves the photo by 30 screen pixels, not 45.
        drag(editor.zoomLayout, 30, 0);
        zoomed.postTranslate(30, 0);
        assertMatrix(zoomed, photoMatrix(editor));

        // 150 to 100 is a factor of 2/3, which brings 1.5 back to the starting scale.
        pinch(editor.zoomLayout, 150, 100);
        float[] before = new float[9], after = new float[9];
        start.getValues(before);
        photoMatrix(editor).getValues(after);
        assertEquals(before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void dispatchActionFinishesOnFinishAndIgnoresAnUnknownName() throws Exception {
        // The method is private, so it is reached by reflection.
        Method dispatch = MainActivity1.class.getDeclaredMethod("dispatchAction", String.class);
        dispatch.setAccessible(true);
        MainActivity1 unknown = picker();
        dispatch.invoke(unknown, "noSuchAction");
        assertFalse(unknown.isFinishing());
        assertNull(next(unknown));

        MainActivity1 finish = picker();
        dispatch.invoke(finish, "finish");
        assertTrue(finish.isFinishing());
    }

    @Test
    public void hasPermissionsNeedsEveryOneGrantedAndPassesANullContext() {
        // Only storage is granted, so CAMERA makes this false; with a null context the check is
        // skipped and the result is true.
        assertFalse(MainActivity1.hasPermissions(RuntimeEnvironment.getApplication(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        assertTrue(MainActivity1.hasPermissions(null, Manifest.permission.CAMERA));
    }

    @Test
    public void resultsOtherThanOkAndUnknownRequestCodesAreIgnored() throws Exception {
        MainActivity1 picker = picker();
        picker.findViewById(R.id.top_holder1).performClick();
        IntentForResult camera = next(picker);
        Intent data = new Intent().putExtra("data", solid(40, 30, Color.RED));
        // A cancelled camera result and the unknown request code 5 must both leave lastBitmap
        // null, start nothing and save no JPEG.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_CANCELED, data);
        picker.onActivityResult(5, Activity.RESULT_OK, data);
        assertNull(MainActivity1.lastBitmap);
        assertNull(next(picker));
        assertEquals(0, files(Environment.getExternalStorageDirectory(), ".*\\.jpg").length);
    }
}
