/*
 * Runs KIRender's GL callbacks with null GL arguments, then tests the static KIDewarp settings and
 * frame tools. The KIDewarp state is static: the offset adds up across calls, and the mode and
 * profile carry over to later calls in the same JVM.
 */
package com.tutk.module.kidewarp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KIDewarpTest {

    @Test
    public void renderRunsAndSettingsAreKept() {
        KIRender render = new KIRender();
        boolean[] created = {false};
        render.setOnSurfaceCreatedListener(() -> created[0] = true);
        // The callbacks are called directly, in the order a GL view calls them: created, changed
        // with the view size, then draw.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 320, 240);
        render.onDrawFrame(null);
        assertTrue(created[0]);
        assertEquals(320, render.getViewWidth());
        assertEquals(240, render.getViewHeight());

        assertFalse(KIDewarp.getVersion().isEmpty());
        KIDewarp.setMode(KIDewarp.KIDewarpMode.KIDewarp_Pano.ordinal());
        assertEquals(2.5f, KIDewarp.setScale(2.5f), 0);
        // offsetFrame adds to a running offset. Starting from zero, the call with (3, 4) followed
        // by (1, 2) returns (4, 6).
        KIDewarp.offsetFrame(3, 4);
        assertArrayEquals(new float[]{4, 6}, KIDewarp.offsetFrame(1, 2), 0);

        // a fisheye frame: a lit disc round (120, 50), radius 30, on black
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[200 * 100];
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                int dx = x - 120, dy = y - 50;
                // 900 is 30 squared, so pixels within radius 30 of (120, 50) are grey and the rest
                // are black. adjustCenter must recover that centre and radius into the profile.
                pixels[y * 200 + x] = dx * dx + dy * dy <= 900 ? 0xFFC0C0C0 : 0xFF000000;
            }
        }
        frame.setPixels(pixels, 0, 200, 0, 0, 200, 100);
        CamProfile profile = new CamProfile();
        KIDewarp.adjustCenter(frame, profile);
        assertEquals(120, profile.X0);
        assertEquals(50, profile.Y0);
        assertEquals(30, profile.Radius);
        KIDewarp.setCamProfile(profile);
        KIDewarp.updateFrame(frame);

        // The panorama keeps the source frame's size of 200x100.
        Bitmap pano = KIDewarp.toPano(frame);
        assertEquals(200, pano.getWidth());
        assertEquals(100, pano.getHeight());
    }
}
