/*
 * Stand-in for the native fisheye-dewarp library "KIDewarp" that com.tutk.module.kidewarp.KIDewarp
 * loads. The renderer can't be had and is not rebuilt: this keeps the mode, scale, offsets and
 * camera profile that the calls set (handing back scale and offsets), reports a version string,
 * finds a fisheye picture's centre and radius in nativeAdjust, returns a blank bitmap of the
 * source's size from nativeToCylin, and draws nothing in the GL callbacks.
 */
#include <jni.h>
#include "com_tutk_module_kidewarp_KIDewarp.h"

static struct {
    float visualAngle, cutOff, rsph;
    int radius, x0, y0;
} profile;
static int mode;
static float scale = 1, offset[2];

static int call_int(JNIEnv *env, jobject o, const char *name) {
    return (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "()I"));
}

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeCheckAuth
        (JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeOnSurfaceCreated
        (JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeOnSurfaceChanged
        (JNIEnv *env, jclass cls, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeOnDrawFrame
        (JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeUpdateTexture
        (JNIEnv *env, jclass cls, jobject bitmap) {
}

/* The lit circle of a fisheye picture: the box around the pixels brighter than its dark rim. */
JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeAdjust
        (JNIEnv *env, jclass cls, jobject bmp, jobject cp) {
    int w = call_int(env, bmp, "getWidth"), h = call_int(env, bmp, "getHeight");
    jintArray px = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp),
                           "getPixels", "([IIIIIII)V"), px, 0, w, 0, 0, w, h);
    jint *p = (*env)->GetIntArrayElements(env, px, NULL);
    int minX = w, minY = h, maxX = -1, maxY = -1;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            unsigned c = (unsigned)p[y * w + x];
            if (((c >> 16 & 0xFF) * 299 + (c >> 8 & 0xFF) * 587 + (c & 0xFF) * 114) / 1000 > 48) {
                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
            }
        }
    (*env)->ReleaseIntArrayElements(env, px, p, JNI_ABORT);
    if (maxX < 0) {   /* nothing lit: the whole picture */
        minX = minY = 0;
        maxX = w - 1;
        maxY = h - 1;
    }
    int dx = maxX - minX + 1, dy = maxY - minY + 1;
    (*env)->SetIntField(env, cp, field(env, cp, "X0", "I"), (minX + maxX) / 2);
    (*env)->SetIntField(env, cp, field(env, cp, "Y0", "I"), (minY + maxY) / 2);
    (*env)->SetIntField(env, cp, field(env, cp, "Radius", "I"), (dx > dy ? dx : dy) / 2);
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeSetCamProfile
        (JNIEnv *env, jclass cls, jobject cp) {
    profile.visualAngle = (*env)->GetFloatField(env, cp, field(env, cp, "VisualAngle", "F"));
    profile.cutOff = (*env)->GetFloatField(env, cp, field(env, cp, "CutOff", "F"));
    profile.rsph = (*env)->GetFloatField(env, cp, field(env, cp, "RSPH", "F"));
    profile.radius = (*env)->GetIntField(env, cp, field(env, cp, "Radius", "I"));
    profile.x0 = (*env)->GetIntField(env, cp, field(env, cp, "X0", "I"));
    profile.y0 = (*env)->GetIntField(env, cp, field(env, cp, "Y0", "I"));
}

JNIEXPORT jobject JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeToCylin
        (JNIEnv *env, jclass cls, jobject src) {
    jclass bc = (*env)->GetObjectClass(env, src);
    jclass cc = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, cc,
            (*env)->GetStaticFieldID(env, cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jmethodID create = (*env)->GetStaticMethodID(env, bc, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    return (*env)->CallStaticObjectMethod(env, bc, create, call_int(env, src, "getWidth"),
                                          call_int(env, src, "getHeight"), argb);
}

JNIEXPORT void JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeSetMode
        (JNIEnv *env, jclass cls, jint nMode) {
    mode = nMode;
}

JNIEXPORT jfloatArray JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeOffsetTexture
        (JNIEnv *env, jclass cls, jfloat fDx, jfloat fDy) {
    offset[0] += fDx;
    offset[1] += fDy;
    jfloatArray r = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, r, 0, 2, offset);
    return r;
}

JNIEXPORT jfloat JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeSetScale
        (JNIEnv *env, jclass cls, jfloat fScale) {
    scale = fScale;
    return scale;
}

JNIEXPORT jstring JNICALL Java_com_tutk_module_kidewarp_KIDewarp_nativeGetVersion
        (JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "KIDewarp stand-in 1.0");
}
