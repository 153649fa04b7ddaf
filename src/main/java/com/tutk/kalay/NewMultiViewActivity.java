/*
 * Lists the stored cameras by nickname and UID, and while in front turns push broadcasts into
 * toasts. onCreate rebuilds the shared static CameraList from the listener's getLocationList, so
 * its indexes match the rows shown. The receiver is registered in onResume and removed in onPause,
 * so it is active only while the screen is visible.
 */
package com.tutk.kalay;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tutk.kalay.camera.MyCamera;
import com.tutk.vsaas.cloud.obj.VsaasCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen of the local cameras that push notifications open; CameraList holds the cameras it
 * shows.
 */
public class NewMultiViewActivity extends ListActivity {

    public static final List<MyCamera> CameraList = new ArrayList<>();

    /** Shows the push receiver's in-app alert while this screen is in front. */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, getString(R.string.txt_push_alert, intent.getStringExtra("push_dev_alert"),
                    intent.getStringExtra("push_dev_uid")), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first so a recreated screen does not add every camera a second time.
        CameraList.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        // Reads the device table on the UI thread; the call opens and closes the database itself.
        for (VsaasCamera local : new InitCamActivity.AppCloudListener(getApplicationContext()).getLocationList()) {
            MyCamera camera = new MyCamera();
            camera.mUID = local.getUid();
            CameraList.add(camera);
            Map<String, String> row = new HashMap<>();
            row.put("nickname", local.getNickName());
            row.put("uid", camera.mUID);
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"nickname", "uid"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the action "pushReceiver"; the alert text and the UID come from its extras.
        IntentFilter filter = new IntentFilter("pushReceiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state whether it is exported; not exported
            // means only this app's broadcasts reach it.
            registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, which always runs before a pause.
        unregisterReceiver(pushReceiver);
        super.onPause();
    }
}
