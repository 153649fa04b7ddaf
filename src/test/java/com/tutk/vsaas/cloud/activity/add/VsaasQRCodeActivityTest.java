/*
 * Tests the QR scan screen reached from the LAN search screen. A code read from the camera preview
 * or from an album picture opens VsaasAddDeviceActivity, with the part of the text before the
 * slash as its uid. An image without a code starts nothing, and a successful add result is passed
 * up through both screens. Frames are fed by firing the preview surface callbacks and calling the
 * preview callback on the camera held in ViewfinderView's private field. Album picks go through a
 * registered media content provider that points at a temporary PNG.
 */
package com.tutk.vsaas.cloud.activity.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.base.VsaasCloud;
import com.tutk.zxing.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VsaasQRCodeActivityTest {

    /**
     * The uid the add screen must receive; scans encode it on its own or followed by "/admin".
     */
    private static final String UID = "ABCDEFGHIJKLMNOPQRST";

    /**
     * Kept so the last test can deliver the QR screen's result to the LAN screen, using the intent
     * that opened the QR screen.
     */
    private VsaasLanSearchDeviceActivity lan;
    private Intent qrIntent;

    /** Opens the QR screen with the LAN search screen's QR button. */
    private VsaasQRCodeActivity openQrScreen() {
        // Each opening starts with no static cloud listener set.
        VsaasCloud.SVsaasCloudListener = null;
        lan = Robolectric.setupActivity(VsaasLanSearchDeviceActivity.class);
        lan.findViewById(R.id.btn_qrcode).performClick();
        qrIntent = shadowOf(lan).getNextStartedActivity();
        return Robolectric.buildActivity(VsaasQRCodeActivity.class, qrIntent).setup().get();
    }

    /**
     * Encodes the text as a 400x400 BitMatrix, where get(x, y) is true for dark modules.
     */
    private static BitMatrix qrCode(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
    }

    /** The preview surface comes up, and the camera hands over one 640x480 NV21 frame. */
    private static void showToCamera(VsaasQRCodeActivity qr, BitMatrix code) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
                qr.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
        // Fires surfaceCreated on every registered callback, so the screen starts its preview
        // before a frame is delivered.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // ViewfinderView keeps the Camera in a private field, so it is read by reflection.
        // Renaming that field breaks this helper.
        Field field = ViewfinderView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(qr.findViewById(R.id.viewfinder_view));
        // An NV21 frame at 640x480 holds 307200 luma bytes followed by 153600 chroma bytes, 460800
        // bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            int x = i % 640 - 120;
            int y = i / 640 - 40;
            // The code sits at offset (120, 40) in the luma plane, so index 640 * 40 + 120 is its
            // top-left module. Dark modules are 0 and everything else is 255.
            boolean dark = i < 640 * 480 && x >= 0 && x < 400 && y >= 0 && y < 400 && code.get(x, y);
            // Every chroma byte is 128, which leaves the frame grey.
            frame[i] = (byte) (i >= 640 * 480 ? 128 : dark ? 0 : 255);
        }
        // Hands the single frame to the preview callback registered on the shadow camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The album hands back a content URI whose DATA column names the picture file. */
    private static void pickFromAlbum(VsaasQRCodeActivity qr, BitMatrix picture) throws Exception {
        // Draws the matrix black on white, then writes it as a PNG into the app's cache directory.
        BufferedImage image = new BufferedImage(picture.getWidth(), picture.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                image.setRGB(x, y, picture.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        final File file = File.createTempFile("album", ".png",
                RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(image, "png", file);
        // Every query on the media authority returns one row holding the PNG's path.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection,
                                String[] args, String order) {
                // The cursor uses the caller's projection, so the path lands in whichever column
                // the screen asks for.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{file.getPath()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // The album button starts a pick intent. Its result comes back as a content URI under the
        // registered media authority.
        qr.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(qr).getNextStartedActivity();
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void cameraScanOpensAddDeviceWithTheUidBeforeTheSlash() throws Exception {
        VsaasQRCodeActivity qr = openQrScreen();
        // A blank 400x400 matrix holds no code, so nothing is started.
        showToCamera(qr, new BitMatrix(400));
        assertNull(shadowOf(qr).getNextStartedActivity());

        // The text after the slash is dropped, and the uid extra holds only the 20 characters
        // before it.
        showToCamera(qr, qrCode(UID + "/admin"));
        Intent add = shadowOf(qr).getNextStartedActivity();
        assertEquals(VsaasAddDeviceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(UID, add.getStringExtra("uid"));
    }

    @Test
    public void albumPictureOpensAddDeviceWithTheUidBeforeTheSlashOrToastsNoQrCode() throws Exception {
        VsaasQRCodeActivity qr = openQrScreen();
        pickFromAlbum(qr, qrCode(UID + "/admin"));
        assertEquals(UID, shadowOf(qr).getNextStartedActivity().getStringExtra("uid"));

        // A blank 300x300 picture starts no activity and shows the no-QR-code toast.
        pickFromAlbum(qr, new BitMatrix(300));
        assertNull(shadowOf(qr).getNextStartedActivity());
        assertEquals(qr.getString(R.string.vsaas_tips_no_qrcode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addDeviceOkIsPassedUpThroughQrAndLanSearch() throws Exception {
        VsaasQRCodeActivity qr = openQrScreen();
        showToCamera(qr, qrCode(UID));
        Intent add = shadowOf(qr).getNextStartedActivity();
        // A cancelled add leaves the QR screen open.
        shadowOf(qr).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertFalse(qr.isFinishing());

        // RESULT_OK with dev_uid finishes the QR screen. Its result code and intent are then
        // handed to the LAN screen, which finishes with RESULT_OK and the same uid.
        shadowOf(qr).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("dev_uid", UID));
        assertTrue(qr.isFinishing());
        shadowOf(lan).receiveResult(qrIntent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertTrue(lan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lan).getResultCode());
        assertEquals(UID, shadowOf(lan).getResultIntent().getStringExtra("dev_uid"));
    }
}
