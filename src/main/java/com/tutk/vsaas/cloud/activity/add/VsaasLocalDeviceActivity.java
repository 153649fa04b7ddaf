/*
 * Lists the cameras known on the phone, lets the user mark one, and registers it with the cloud
 * account. The list comes from VsaasCloud.SVsaasCloudListener.getLocationList, which runs on a
 * one-thread executor. Save sends the marked camera to VS3Method.addDevice, and the callback moves
 * to the UI thread. On success the device details go back to the caller as the activity result.
 * Known error codes show a dialog, and any other failure empties the list and shows a tips panel
 * whose button reloads. cameraList and selectPosition are shared by the adapter, the Save button
 * and the reload path.
 */
package com.tutk.vsaas.cloud.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvoVo.VS3Method;
import com.SelvoVo.util.AddDeviceResult;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.base.BaseRecyclerViewAdapter;
import com.tutk.vsaas.cloud.base.ViewHolder;
import com.tutk.vsaas.cloud.base.VsaasCloud;
import com.tutk.vsaas.cloud.obj.VsaasCamera;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class VsaasLocalDeviceActivity
        extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initView and shut down in onDestroy; loadLocalDevices submits to it, so initView
     * has to run first.
     */
    private ScheduledThreadPoolExecutor loadExecutor;

    private final ArrayList<VsaasCamera> cameraList = new ArrayList<>();
    /**
     * Index into cameraList of the marked row, or -1 when no row is marked; the adapter shows the
     * mark only at this index and Save acts only when it is not -1.
     */
    private int selectPosition = -1;
    private RecyclerView recyclerView;
    private RelativeLayout tipsLayout;
    private ImageButton tipsButton;
    private TextView tipsText;

    private BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter(
            VsaasLocalDeviceActivity.this, R.layout.vsaas_item_local_list, cameraList) {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            VsaasCamera camera = cameraList.get(position);

            TextView textView = (TextView) holder.getView(R.id.tv_nick_name);
            textView.setText(camera.getNickName());

            ImageView imageView = (ImageView) holder.getView(R.id.image_view);
            // Only the row at selectPosition shows the image; with selectPosition 2 only the third
            // row has it, and with -1 none do.
            imageView.setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);

            // Devices already bound to the cloud account are greyed out and not selectable; others
            // get the normal colour and state back, as the row may have shown a bound one
            textView.setTextColor(VsaasLocalDeviceActivity.this.getResources().getColor(R.color.black));
            holder.itemView.setEnabled(true);
            // A linear scan of the bound cameras by UID is run for every row that is bound, so the
            // cost grows with both lists.
            for (VsaasCamera cloudCamera : VsaasMainActivity.VSAAS_CAMERAS) {
                if (cloudCamera.getUid().equals(camera.getUid())) {
                    textView.setTextColor(VsaasLocalDeviceActivity.this.getResources().getColor(R.color.color_gray));
                    holder.itemView.setEnabled(false);
                    break;
                }
            }
        }

        @Override
        public void onClick(int position) {
            VsaasLocalDeviceActivity.this.log("position == " + position + " selectPosition == " + selectPosition);
            // Works as a toggle: with selectPosition 1, tapping row 1 clears it to -1, and tapping
            // row 3 moves it to 3; the full notify redraws both the old and the new row.
            selectPosition = selectPosition == position ? -1 : position;
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first because it creates loadExecutor, which loadLocalDevices uses.
        initView();
        loadLocalDevices();
    }

    private void initView() {
        getBar_text().setText(getResources().getString(R.string.vsaas_txt_vsaas));
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(getString(R.string.vsaas_txt_save));
        getRightButton().setTextColor(getResources().getColor(R.color.white));

        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no row is marked, including after an empty load or after
                // showTips resets the selection.
                if (selectPosition != -1) {
                    VsaasCamera camera = cameraList.get(selectPosition);
                    String uid = camera.getUid();
                    String pwd = camera.getPassword();
                    String nick = camera.getNickName();
                    addCameraWithAdmin(uid, pwd, nick);
                    VsaasLogUtils.logI(TAG, "uuid = " + uid + "，nick = " + nick);
                }
            }
        });

        setContentView(R.layout.vsaas_activity_local_device);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One column in vertical orientation makes the staggered grid behave as a plain list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        tipsLayout = (RelativeLayout) this.findViewById(R.id.layout_tips);
        tipsButton = (ImageButton) this.findViewById(R.id.image_btn_tips);
        tipsText = (TextView) this.findViewById(R.id.tv_tips);

        tipsButton.setOnClickListener(this);

        // A single worker means loads run one at a time in submit order; its threads are named
        // with TAG and a counter starting at 0.
        loadExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            AtomicInteger threadCounter = new AtomicInteger(0);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(TAG + "_Thread " + threadCounter.getAndIncrement());
                return thread;
            }
        });
    }

    private void addCameraWithAdmin(final String uid, final String pwd, final String nick) {
        // The account name is always "admin", paired with the password stored on the local camera.
        addDevice(uid, "admin", pwd, nick);
    }

    private void addDevice(final String uid,
                           final String account,
                           final String pwd,
                           final String nick) {
        // The dialog stays up until one of the two callbacks dismisses it on the UI thread.
        showCustomProgressDialog();

        HashMap<String, String> args = new HashMap<>();
        args.put("nickname", nick);
        args.put("channel", "0");
        args.put("username", account);
        args.put("password", pwd);
        // The four settings are turned into a JSON string by stringsToJson and sent as extra_args;
        // channel is always "0".
        String extra_args = VS3Method.stringsToJson(args);
        int group_id = 1;

        AddDeviceResult mAddDeviceResult = new AddDeviceResult() {
            @Override
            public void onFailed(String message, final int error_ret) {
                log("addDevice onFailed code == " + error_ret + "，message = " + message);

                // UI changes are posted to the UI thread with runOnUiThread, since the callback is
                // not known to arrive there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCustomProgressDialog();
                        // A transport failure is handled like an unknown error code: the list is
                        // emptied and the tips panel is shown.
                        showTips();
                    }
                });
            }

            @Override
            public void onResult(final AddDeviceResult result) {
                log("addDevice onResult result == " + result.getError());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCustomProgressDialog();

                        // 0 means success, while 4001 and 4006 show the duplicate and
                        // wrong-password messages; any other code falls to the tips panel.
                        switch (result.getError()) {
                            case 0:
                                Toast.makeText(VsaasLocalDeviceActivity.this,
                                        VsaasLocalDeviceActivity.this.getResources().getString(R.string.vsaas_txt_upload_cloud_success),
                                        Toast.LENGTH_SHORT).show();
                                // The caller receives the nickname, UID, the "admin" account and
                                // the password under these keys before this activity finishes.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("dev_nickname", nick);
                                bundle.putString("dev_uid", uid);
                                bundle.putString("view_acc", account);
                                bundle.putString("view_pwd", pwd);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 4001:
                                showSingleDialog(getResources().getString(
                                        R.string.vsaas_txt_add_camera_duplicated));
                                break;
                            case 4006:
                                showSingleDialog(getString(R.string.vsaas_tips_wrong_password));
                                break;
                            default:
                                showTips();
                                break;
                        }
                    }
                });
            }
        };
        VS3Method.addDevice(VsaasMainActivity.getToken(), uid, extra_args, group_id, mAddDeviceResult);
    }

    private void loadLocalDevices() {
        // Without a listener nothing is loaded, and the list keeps whatever it held.
        if (VsaasCloud.SVsaasCloudListener != null) {
            // Clearing first makes a reload replace the rows instead of appending a second copy.
            cameraList.clear();
            loadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so a slow lookup does not block the UI.
                    ArrayList<VsaasCamera> locationList =
                            VsaasCloud.SVsaasCloudListener.getLocationList();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cameraList is filled here on the UI thread, where the adapter reads
                            // it, and the adapter is told.
                            cameraList.addAll(locationList);
                            adapter.notifyDataSetChanged();
                            // An empty result greys the Save text; with no rows no selection can
                            // be made, so Save does nothing.
                            if (cameraList.size() == 0) {
                                getRightButton().setTextColor(getResources().
                                        getColor(R.color.color_gray));
                            }
                        }
                    });
                }
            });
        } else {
            log("VsaasCloud.SVsaasCloudListener = null !!");
        }
    }

    private void showTips() {
        // The selection is reset together with the clear, and the adapter is told, so neither Save
        // nor a layout indexes past the end of an empty list.
        selectPosition = -1;
        cameraList.clear();
        adapter.notifyDataSetChanged();
        tipsLayout.setVisibility(View.VISIBLE);
    }

    private void hideTipsAndReload() {
        tipsLayout.setVisibility(View.GONE);
        loadLocalDevices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a child started with request code 2 returns OK, its extras are merged into this
        // activity's launch intent and handed on as this activity's result.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Intent intent = getIntent();
            intent.putExtras(data);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the tips button is registered with this listener, in initView.
        if (v.getId() == R.id.image_btn_tips) {
            hideTipsAndReload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued loads and interrupts a running one once the activity is gone.
        loadExecutor.shutdownNow();
    }
}
