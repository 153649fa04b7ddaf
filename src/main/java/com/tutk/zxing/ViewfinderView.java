/*
 * Couples the camera to two flags. hasSurface follows the holder callback and resumed follows
 * onResume and onPause, and openCamera runs from whichever event makes both true. Losing either
 * releases the camera. Every preview frame goes to one shared reader, and the first hit clears the
 * preview callback and notifies the listener.
 */
package com.tutk.zxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tutk.vsaas.cloud.R;

import java.io.IOException;
import java.util.List;

/**
 * Draws the scan frame over the camera preview, runs the back camera on the preview surface while
 * the screen is resumed and decodes its preview frames until the first QR code is found.
 */
public class ViewfinderView extends View {

    private static final String TAG = "ViewfinderView";
    private static final int FRAME_STROKE = 4;

    public interface OnCompletionScanListener {
        void onCompletion(Result rawResult, Bitmap barcode);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    /**
     * Shared by all frames, which is why each attempt ends with reset.
     */
    private final QRCodeReader reader = new QRCodeReader();

    private OnCompletionScanListener listener;
    private Activity activity;
    private SurfaceHolder holder;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private boolean hasSurface;
    /**
     * Checked in surfaceCreated, so a surface that appears after onResume still opens the camera.
     */
    private boolean resumed;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            hasSurface = true;
            if (resumed) {
                openCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            hasSurface = false;
            // The preview cannot outlive its surface. The camera is released and reopened by the
            // next surfaceCreated if the screen is still resumed.
            releaseCamera();
        }
    };

    /**
     * Frames are NV21; the luminance plane alone is decoded. The first code found stops the
     * decoding and is reported with a grey thumbnail of its frame.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera frameCamera) {
            // The whole preview area is decoded, not only the square drawn in onDraw.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                    previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
            Result result;
            try {
                result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                return;
            } finally {
                reader.reset();
            }
            // Only this frame callback stops; the preview keeps running. Scanning resumes only
            // when a pause or a surface loss releases the camera and openCamera runs again.
            frameCamera.setPreviewCallback(null);
            if (listener != null) {
                Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(),
                        source.getThumbnailWidth(), source.getThumbnailHeight(),
                        Bitmap.Config.ARGB_8888);
                listener.onCompletion(result, barcode);
            }
        }
    };

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.qrcode_color_viewfinder_mask);
        frameColor = getResources().getColor(R.color.qrcode_color_viewfinder_frame);
        laserColor = getResources().getColor(R.color.qrcode_color_viewfinder_laser);
    }

    public void setOnCompletionScanListener(OnCompletionScanListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the camera now if the preview surface exists, else as soon as it is created.
     */
    public void onResume(Activity activity, SurfaceView surfaceView) {
        this.activity = activity;
        holder = surfaceView.getHolder();
        holder.addCallback(surfaceCallback);
        resumed = true;
        if (hasSurface) {
            openCamera();
        }
    }

    public void onPause() {
        resumed = false;
        releaseCamera();
    }

    private void openCamera() {
        // Both surfaceCreated and onResume can reach here, so a second open is skipped.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() without an argument opens the first back-facing camera, or returns
            // null when there is none.
            camera = Camera.open();
            if (camera == null) {
                Log.e(TAG, "no back-facing camera");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The current preview size sizes the luminance source that every frame is decoded
            // with.
            Camera.Size size = parameters.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // The back camera's sensor is mounted at 90 degrees to the display's natural
            // orientation.
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // Rotation 0 gives 450 % 360 = 90, ROTATION_90 (1) gives 0, and ROTATION_270 (3) gives
            // 180.
            camera.setDisplayOrientation((450 - rotation * 90) % 360);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera could not be started", e);
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared first, so no frame arrives after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a 1080 x 1920 view, side is 1080 * 5 / 8 = 675, left is 202 and top is 622.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Four rectangles cover everything outside the frame: full-width bands above and below,
        // and side pieces level with the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(laserColor);
        // The laser is a fixed 2-pixel line across the frame's centre, inset by the stroke width.
        canvas.drawRect(frame.left + FRAME_STROKE, frame.centerY() - 1,
                frame.right - FRAME_STROKE, frame.centerY() + 1, paint);

        // Drawn last so the stroke covers the mask edges and the laser's ends.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(FRAME_STROKE);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
    }
}
