/*
 * Checks that CamProfileManager stores a CamProfile under a name together with a width and height,
 * and reads every field back unchanged. Looking up the same name at another resolution, or another
 * name at the same resolution, finds nothing.
 */
package com.tutk.kalay.dewarp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tutk.module.kidewarp.CamProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CamProfileManagerTest {

    @Test
    public void profileIsKeptPerNameAndResolution() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved under this key yet, so the lookup returns null.
        assertNull(CamProfileManager.getProfile(context, "cam", 1280, 720));

        CamProfile profile = new CamProfile();
        profile.VisualAngle = 185f;
        profile.CutOff = 0.25f;
        profile.RSPH = 1.5f;
        profile.Radius = 350;
        profile.X0 = 640;
        profile.Y0 = 360;
        CamProfileManager.saveProfile(context, "cam", 1280, 720, profile);

        CamProfile saved = CamProfileManager.getProfile(context, "cam", 1280, 720);
        assertEquals(185f, saved.VisualAngle, 0);
        assertEquals(0.25f, saved.CutOff, 0);
        assertEquals(1.5f, saved.RSPH, 0);
        assertEquals(350, saved.Radius);
        assertEquals(640, saved.X0);
        assertEquals(360, saved.Y0);
        assertNull(CamProfileManager.getProfile(context, "cam", 640, 360));
        assertNull(CamProfileManager.getProfile(context, "other", 1280, 720));
    }
}
