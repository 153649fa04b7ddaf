/*
 * Reads a device UID from a QR code, either from the live camera scanner or from a picture picked
 * from the album. The UID is the code's text before the first "/". It is passed to
 * VsaasAddDeviceActivity, which is started with request code 2. When that activity returns OK, its
 * extras are forwarded as this activity's result and this activity finishes. Scanning runs between
 * onResume and onPause through the ViewfinderView.
 */
package com.tutk.vsaas.cloud.activity.add;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.zxing.CodeUtils;
import com.tutk.zxing.ViewfinderView;

public class VsaasQRCodeActivity extends BaseActivity {
    private SurfaceView previewView;
    private ViewfinderView viewfinderView;

    private TextView albumTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private String getPicturePath(Uri uri) {
        // Turns a picked image's content URI into a file path by reading the DATA column of the
        // first row of an activity-managed cursor.
        Cursor cursor = managedQuery(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(index);
    }

    private void initView() {
        setContentView(R.layout.vsaas_activity_qr_code);

        albumTextView = (TextView) findViewById(R.id.tv_album);
        // setFlags replaces all paint flags with the underline flag, so the album text reads like
        // a link.
        albumTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        albumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbum();
            }
        });

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setOnCompletionScanListener(new ViewfinderView.OnCompletionScanListener() {
            @Override
            public void onCompletion(Result rawResult, Bitmap barcode) {
                // For "ABC123/xyz" the UID is "ABC123"; text without a "/" is used whole.
                String[] split = rawResult.getText().split("/");
                String uid = split[0];
                openAddDevice(uid);
            }
        });
    }

    private void openAddDevice(String uid) {
        Intent intent = new Intent(this, VsaasAddDeviceActivity.class);
        log("qrcode uid == " + uid);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        intent.putExtras(bundle);
        // Request code 2 is the one onActivityResult checks to forward the add-device result.
        startActivityForResult(intent, 2);
    }

    private void openAlbum() {
        // Below API 19 a generic openable-image chooser is used, and from 19 the MediaStore
        // external image picker is used; both reply with request code 10.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 10);
        } else {
            Intent intent = new Intent(
                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Intent intent = getIntent();
            intent.putExtras(data);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The picked image is decoded from its file path, not from the URI.
            String filePath = getPicturePath(uri);
            log("picturePath = " + filePath);
            // As for camera scans, only the text before the first "/" of an album picture's code is
            // taken as the UID.
            CodeUtils.syncDecodeQRCode(filePath, new CodeUtils.AnalyzeCallback() {
                @Override
                public void onAnalyzeSuccess(String uid) {
                    openAddDevice(uid.split("/")[0]);
                }

                @Override
                public void onAnalyzeFailed() {
                    Toast.makeText(VsaasQRCodeActivity.this, getResources().
                                    getString(R.string.vsaas_tips_no_qrcode),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewfinderView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner gets the preview surface each time the activity resumes, and onPause stops
        // it.
        viewfinderView.onResume(this, previewView);
    }
}
