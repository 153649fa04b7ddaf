/*
 * Adapts a GLSurfaceView to KIDewarp by forwarding each renderer callback to its native
 * counterpart on the GL thread, keeping the last surface size for callers, and notifying an
 * optional listener once the surface is created.
 */
package com.tutk.module.kidewarp;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KIRender implements GLSurfaceView.Renderer {
    private OnSurfaceCreatedListener surfaceCreatedListener;

    private int viewWidth;
    private int viewHeight;

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setOnSurfaceCreatedListener(OnSurfaceCreatedListener l) {
        surfaceCreatedListener = l;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        KIDewarp.nativeOnSurfaceCreated();
        // The listener runs after native setup and on the GL thread, so it can issue GL work.
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth  = width;
        viewHeight = height;
        KIDewarp.nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        KIDewarp.nativeOnDrawFrame();
    }

    public interface OnSurfaceCreatedListener {
        void onSurfaceCreated();
    }
}
