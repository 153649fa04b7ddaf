/*
 * Persists and restores a CamProfile's six calibration values in private SharedPreferences, one
 * file per profile name and frame size, so a saved profile is reused only at the same resolution.
 * saveProfile writes every field plus an availability flag, and getProfile reads the fields back
 * only when that flag is set.
 */
package com.tutk.kalay.dewarp;

import android.content.Context;
import android.content.SharedPreferences;

import com.tutk.module.kidewarp.CamProfile;

public class CamProfileManager {

    public static CamProfile getProfile(final Context context,
                                        final String profileName,
                                        final int width,
                                        final int height) {
        // The file name joins name and size, so profileName "cam" at 1280 by 720 gives
        // "cam_1280x720"; saveProfile must build the same string.
        SharedPreferences config = context.getSharedPreferences(profileName + "_" + width + "x" + height, Context.MODE_PRIVATE);

        // Stays null when nothing was saved for this name and size.
        CamProfile profile = null;
        if (config.getBoolean("available", false)) {
            profile = new CamProfile();
            profile.VisualAngle = config.getFloat("VisualAngle", 0);
            profile.CutOff = config.getFloat("CutOff", 0);
            profile.RSPH = config.getFloat("RSPH", 0);
            profile.Radius = config.getInt("Radius", 0);
            profile.X0 = config.getInt("X0", 0);
            profile.Y0 = config.getInt("Y0", 0);
        }
        return profile;
    }

    public static void saveProfile(final Context context,
                                   final String profileName,
                                   final int width,
                                   final int height,
                                   final CamProfile profile) {
        SharedPreferences config = context.getSharedPreferences(profileName + "_" + width + "x" + height, Context.MODE_PRIVATE);

        // apply updates memory at once and writes to disk in the background.
        config.edit().putBoolean("available", true)
                .putFloat("VisualAngle", profile.VisualAngle)
                .putFloat("CutOff", profile.CutOff)
                .putFloat("RSPH", profile.RSPH)
                .putInt("Radius", profile.Radius)
                .putInt("X0", profile.X0)
                .putInt("Y0", profile.Y0)
                .apply();
    }
}
