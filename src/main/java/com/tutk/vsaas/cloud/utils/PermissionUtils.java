/*
 * Routes a permission result to the activity by reflection. injectActivity scans the methods
 * declared on the activity's runtime class for a PermissionHelper annotation whose result and
 * request code both match the arguments, then invokes that method with no arguments.
 */
package com.tutk.vsaas.cloud.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hands a permission result to the method of the activity that is annotated with the same result
 * and request code.
 */
public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface PermissionHelper {
        boolean permissionResult();

        int requestCode();
    }

    private PermissionUtils() {
    }

    public static void injectActivity(Object activity, boolean isGranted, int requestCode) {
        // Only the methods of the runtime class itself are searched, so annotated methods
        // inherited from a superclass are never found. The first match wins, and the return skips
        // later matches even when the invoke failed and was only logged.
        for (Method method : activity.getClass().getDeclaredMethods()) {
            PermissionHelper helper = method.getAnnotation(PermissionHelper.class);
            if (helper != null && helper.permissionResult() == isGranted && helper.requestCode() == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(activity);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    VsaasLogUtils.logE(TAG, "injectActivity: " + e);
                }
                return;
            }
        }
    }
}
