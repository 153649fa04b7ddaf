/*
 * Starts the cloud module. onCreate hands VsaasCloud an AppCloudListener, opens the cloud main
 * list and closes itself, so the listener is in place before VsaasMainActivity starts. The
 * listener answers the cloud screens from DatabaseManager's device table and from the LAN search,
 * and writes accepted passwords back to that table. check_mapping_list separately ties stored
 * cameras to the push channel.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.base.VsaasCloud;
import com.tutk.vsaas.cloud.inner.VsaasCloudListener;
import com.tutk.vsaas.cloud.obj.VsaasCamera;

import java.util.ArrayList;

import stub.lan.LanCameras;

/**
 * Launcher: hands the cloud screens the app's listener and opens the cloud main list.
 */
public class InitCamActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity finishes at once below, so the listener gets the application context
        // rather than the activity.
        VsaasCloud.initVsaasCloud(new AppCloudListener(getApplicationContext()));
        startActivity(new Intent(this, VsaasMainActivity.class));
        finish();
    }

    public static void check_mapping_list(Context context) {
        // The first four local cameras, the ones the push receiver reads, get their events on this
        // install's push channel.
        SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
        // Orders by _id with a limit of 4, so with six stored cameras only the four added earliest
        // are mapped; fewer rows simply map fewer.
        Cursor c = db.query("device", new String[]{"dev_uid"}, null, null, null, null, "_id", "4");
        while (c.moveToNext()) {
            com.melvirex.baidu.BaiduPush.mapping(context, c.getString(0));
        }
        c.close();
        db.close();
    }

    /**
     * Local cameras come from the device table, a new password goes back to it, and the LAN
     * search asks the LAN.
     */
    static class AppCloudListener implements VsaasCloudListener {

        private final Context context;

        AppCloudListener(Context context) {
            this.context = context;
        }

        @Override
        public ArrayList<VsaasCamera> getLanSearchList() {
            ArrayList<VsaasCamera> cameras = new ArrayList<>();
            for (LanCameras.Camera lanCamera : LanCameras.search()) {
                // A LAN result carries only the UID, with password, nickname and account null; the
                // address is set separately.
                VsaasCamera camera = new VsaasCamera(lanCamera.uid, null, null, null);
                camera.setIp(lanCamera.ip);
                cameras.add(camera);
            }
            return cameras;
        }

        @Override
        public ArrayList<VsaasCamera> getLocationList() {
            ArrayList<VsaasCamera> cameras = new ArrayList<>();
            SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
            // The column order here fixes the constructor arguments below: uid, then view_pwd as
            // password, dev_nickname as nickname, view_acc as account. Rows come in insertion
            // order.
            Cursor c = db.query("device", new String[]{"dev_uid", "view_pwd", "dev_nickname", "view_acc"},
                    null, null, null, null, "_id");
            while (c.moveToNext()) {
                cameras.add(new VsaasCamera(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
            c.close();
            db.close();
            return cameras;
        }

        @Override
        public void changePassword(String uid, String password) {
            SQLiteDatabase db = new DatabaseManager(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("view_pwd", password);
            // Updates every row with that UID; an unknown UID changes nothing.
            db.update("device", values, "dev_uid = ?", new String[]{uid});
            db.close();
        }
    }
}
