/*
 * Exposes the KIDewarp native library as static calls: the library loads when the class
 * initializes, and each public wrapper forwards to one private native counterpart. KIRender drives
 * the public surface callbacks from the GL thread, while the other methods pass in the profile,
 * mode, frame bitmap, offset and scale.
 */
package com.tutk.module.kidewarp;

import android.content.Context;
import android.graphics.Bitmap;

public class KIDewarp {

    static {
        // Unlike MediaConvert, a load failure is not caught here, so class initialization fails.
        System.loadLibrary("KIDewarp");
    }

    public static String getVersion() {
        return nativeGetVersion();
    }

    public static void adjustCenter(Bitmap bmp,
                                    CamProfile profile) {
        nativeAdjust(bmp, profile);
    }

    public static void setCamProfile(CamProfile profile) {
        nativeSetCamProfile(profile);
    }

    public static Bitmap toPano(Bitmap bitmap) {
        return nativeToCylin(bitmap);
    }

    /**
     * mode is a plain int; the KIDewarpMode ordinals run 0 to 3, but nothing here converts between
     * the two.
     */
    public static void setMode(int mode) {
        nativeSetMode(mode);
    }

    public static void updateFrame(Bitmap bitmap) {
        nativeUpdateTexture(bitmap);
    }

    public static float[] offsetFrame(float dx, float dy) {
        return nativeOffsetTexture(dx, dy);
    }

    public static float setScale(float scale) {
        return nativeSetScale(scale);
    }

    private static native void nativeCheckAuth(Context context);

    public static native void nativeOnSurfaceCreated();

    public static native void nativeOnSurfaceChanged(int width, int height);

    public static native void nativeOnDrawFrame();

    private static native void nativeAdjust(Bitmap bmp, CamProfile cp);

    private static native void nativeSetCamProfile(CamProfile cp);

    private static native Bitmap nativeToCylin(Bitmap src);

    private static native void nativeSetMode(int nMode);

    private static native void nativeUpdateTexture(Bitmap bitmap);

    private static native float[] nativeOffsetTexture(float fDx, float fDy);

    private static native float nativeSetScale(float fScale);

    private static native String nativeGetVersion();

    public enum KIDewarpMode {
        KIDewarp_Orig,
        KIDewarp_Pano,
        KIDewarp_Flat,
        KIDewarp_Sphere
    }
}
