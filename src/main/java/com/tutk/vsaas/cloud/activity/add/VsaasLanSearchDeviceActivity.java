/*
 * Lists devices found by a LAN scan and lets the user pick one, scan a QR code or enter details by
 * hand. Each choice opens a child screen with request code 2. The scan runs through
 * VsaasCloud.SVsaasCloudListener on a one-thread executor, and its results replace the list on the
 * UI thread. Rows whose UID is already in VsaasMainActivity.VSAAS_CAMERAS are greyed out and
 * disabled. When a child returns RESULT_OK, its extras are copied into this screen's intent and
 * returned to the caller. initView must create the executor before the first scan in onCreate, and
 * onDestroy shuts it down.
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
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.base.BaseRecyclerViewAdapter;
import com.tutk.vsaas.cloud.base.ViewHolder;
import com.tutk.vsaas.cloud.base.VsaasCloud;
import com.tutk.vsaas.cloud.obj.VsaasCamera;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class VsaasLanSearchDeviceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. It is cleared and filled only on the UI thread:
     * directly in searchLanDevices, and in the runnable that scan posts back.
     */
    private final ArrayList<VsaasCamera> cameras = new ArrayList<>();

    /**
     * Created during field initialisation with this activity as context; each row shows a camera's
     * UID and IP.
     */
    private BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter(this, R.layout.vsaas_item_lansearch_list, cameras) {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            VsaasCamera camera = cameras.get(position);
            TextView tvUid = (TextView) holder.getView(R.id.tv_uid);
            tvUid.setText(camera.getUid());

            TextView tvIp = (TextView) holder.getView(R.id.tv_ip);
            tvIp.setText(camera.getIp());

            // Devices whose UID is already in the account list are greyed out and disabled; any
            // other device gets the normal colour and state back, as the row may have shown a
            // known one. The loop stops at the first match.
            tvUid.setTextColor(getResources().getColor(R.color.black));
            tvIp.setTextColor(getResources().getColor(R.color.black));
            holder.itemView.setEnabled(true);
            for (VsaasCamera data : VsaasMainActivity.VSAAS_CAMERAS) {
                if (data.getUid().equals(camera.getUid())) {
                    tvUid.setTextColor(getResources().getColor(R.color.color_gray));
                    tvIp.setTextColor(getResources().getColor(R.color.color_gray));
                    holder.itemView.setEnabled(false);
                    break;
                }
            }
        }

        @Override
        public void onClick(int position) {
            //到手動輸入裝置資訊頁面
            openAddDevice(cameras.get(position).getUid());
        }
    };
    /**
     * Created in initView and shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor executor;

    private void initView() {
        getBar_text().setText(getResources().getString(R.string.vsaas_txt_lan_search));
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setBackgroundResource(R.drawable.vsaas_btn_refresh_selector);
        getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLanDevices();
            }
        });
        setContentView(R.layout.vsaas_activity_lansearch_device);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        ImageButton btnQrCode = (ImageButton) findViewById(R.id.btn_qrcode);
        btnQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQrCode();
            }
        });

        ImageButton btnManual = (ImageButton) findViewById(R.id.btn_manual);
        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddDevice(null);
            }
        });


        // One core thread runs scans one after another, in the order they are submitted. Threads
        // are named from TAG plus a counter, so the first is "<TAG>_Thread 0" and the next
        // "<TAG>_Thread 1".
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            AtomicInteger counter = new AtomicInteger(0);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(TAG + "_Thread " + counter.getAndIncrement());
                return thread;
            }
        });

    }


    /**
     * A null UID comes from the manual button; the add screen then reads it as "" and leaves the
     * UID field blank.
     */
    private void openAddDevice(String uid) {
        Intent intent = new Intent(this, VsaasAddDeviceActivity.class);
        Bundle bundle = new Bundle();
        // 要新增的UID
        bundle.putString("uid", uid);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * Uses the same request code 2 as the add screen, so both results take the same path in
     * onActivityResult.
     */
    private void openQrCode() {
        Intent intent = new Intent(this, VsaasQRCodeActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * With no listener set, the method only logs: no dialog appears and the list is left as it
     * was. Otherwise the list is emptied and redrawn at once, so old rows vanish while the scan
     * runs.
     */
    private void searchLanDevices() {
        if (VsaasCloud.SVsaasCloudListener != null) {
            showCustomProgressDialog();
            cameras.clear();
            adapter.notifyDataSetChanged();
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    //執行內網掃描的方法，并拿到返回值
                    ArrayList<VsaasCamera> lanSearchList = VsaasCloud.SVsaasCloudListener.getLanSearchList();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list changes on the UI thread, where the adapter reads it, and a
                            // scan queued behind another replaces its results.
                            cameras.clear();
                            cameras.addAll(lanSearchList);
                            dismissCustomProgressDialog();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } else {
            log("VsaasCloud.SVsaasCloudListener = null !!");
        }
    }

    /**
     * A cancelled child leaves this screen open for another pick. Success forwards the child's
     * extras to whoever started this screen.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    Intent intent = getIntent();
                    intent.putExtras(data);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // A scan starts as soon as the views and the executor exist.
        searchLanDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued scans and interrupts the one that is running.
        executor.shutdownNow();
    }
}
