/*
 * Shows one camera's cloud recordings for a chosen period and opens the playback page for the one
 * tapped. onCreate reads the camera from the intent extras, builds the views, then calls
 * loadEvents. loadEvents sets pendingLists to the number of answers it waits for, and every answer
 * goes through the synchronized onListed. The last answer hands the merged, sorted result to the
 * UI thread. The search button shows the period wheel; its OK button reloads with the picked
 * period, and a RESULT_OK from playback also reloads.
 */
package com.tutk.vsaas.cloud.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.base.BaseRecyclerViewAdapter;
import com.tutk.vsaas.cloud.base.ViewHolder;
import com.tutk.vsaas.cloud.obj.CloudInfo;
import com.tutk.vsaas.cloud.obj.EventInfo;
import com.tutk.vsaas.cloud.utils.PlanUtils;
import com.tutk.vsaas.cloud.view.WheelView;
import com.tutk.vsaas.cloud.view.WheelViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The recordings of one camera within the chosen period, newest first. Mode 1 (event button) lists
 * the recordings of the camera's plan: event recordings for category 2, full-time tags otherwise.
 * Mode 2 (archive button) lists its archived event recordings and archived full-time tags. Event
 * recordings get EventType 1 and full-time tags EventType 0, the types the playback page deletes by.
 */
public class VsaasEventListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks to pick out the playback page's result.
     */
    private static final int REQUEST_PLAYBACK = 1;
    /**
     * The search periods of the wheel, in its order: within half a day, within a day.
     */
    private static final long[] PERIODS_MS = {12 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L};

    private String uid;
    private String nickname;
    private int channel;
    /**
     * Any value other than 2 takes the plan path in loadEvents.
     */
    private int mode;
    /**
     * Set only on the plan path and passed to playback as mGetCloudType; in mode 2 it stays 0.
     */
    private int category;
    /**
     * Index into PERIODS_MS and into the wheel's items; 0, the half day, is the default.
     */
    private int periodIndex = 0;

    private RecyclerView recyclerView;
    private View noResultLayout;
    private View connectFailLayout;
    private View wheelLayout;
    private WheelView wheelView;

    /**
     * What the adapter shows; changed only on the UI thread, by loadEvents and by the last step of
     * onListed.
     */
    private final ArrayList<EventInfo> events = new ArrayList<>();
    /**
     * Filled by the list answers off the UI thread; shown once pendingLists reaches 0.
     */
    private final ArrayList<EventInfo> loaded = new ArrayList<>();
    /**
     * Number of answers still awaited; onListed shows the result when it drops to 0.
     */
    private int pendingLists;
    /**
     * Set when any answer failed, so one failure shows the connect-fail view even if the other
     * list succeeded.
     */
    private boolean listFailed;

    /**
     * The time as the playback page's title shows it.
     */
    public static String formatEventTime(long time) {
        // Builds a new formatter on each call and formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * Bound to the events list itself, so calling notifyDataSetChanged after changing that list
     * refreshes the rows.
     */
    private BaseRecyclerViewAdapter<EventInfo> adapter = new BaseRecyclerViewAdapter<EventInfo>(this, R.layout.vsaas_item_event_list, events) {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            EventInfo info = events.get(position);
            ((TextView) holder.getView(R.id.tvType)).setText(info.EventType == 1 ? R.string.vsaas_txt_event : R.string.vsaas_txtFullTimeRecording);
            ((TextView) holder.getView(R.id.tvTime)).setText(formatEventTime(info.EventTime));
        }

        @Override
        public void onClick(int position) {
            openPlayback(events.get(position));
        }
    };

    private EventRecording.OnRecordingsResp recordingsListener = new EventRecording.OnRecordingsResp() {
        @Override
        public void OnRecordings(EventRecording.Recording recording, int code) {
            log("list event recordings OnRecordings: " + code);
            List<EventInfo> found = null;
            // Code 1 is success. Any other code counts as a failure, the same as OnFail. Success
            // with no recording data yields an empty list.
            if (code == 1) {
                found = new ArrayList<>();
                if (recording != null) {
                    for (EventRecording.RecordingData data : recording.EventList) {
                        // The answer gives only the start time and ID, so the channel comes from
                        // the intent and the thumbnail is empty.
                        found.add(new EventInfo(channel, 1, data.StartTime, data.ID, ""));
                    }
                }
            }
            onListed(found);
        }

        @Override
        public void OnFail(String msg, int code) {
            log("list event recordings OnFail: " + code + " error: " + msg);
            onListed(null);
        }
    };

    private FullTimeRecording.OnFullTimesResp tagsListener = new FullTimeRecording.OnFullTimesResp() {
        @Override
        public void OnFullTimes(FullTimeRecording.FullTime fullTime, int code) {
            log("list full-time tags OnFullTimes: " + code);
            List<EventInfo> found = null;
            if (code == 1) {
                found = new ArrayList<>();
                if (fullTime != null) {
                    for (FullTimeRecording.FullTimeData data : fullTime.FullTimeDataList) {
                        // Tags get type 0 and their start time as EventTime, so they sort in with
                        // event recordings.
                        found.add(new EventInfo(channel, 0, data.StartTime, data.ID, ""));
                    }
                }
            }
            onListed(found);
        }

        @Override
        public void OnFail(String msg, int code) {
            log("list full-time tags OnFail: " + code + " error: " + msg);
            onListed(null);
        }
    };

    private void initView() {
        getBar_text().setText(nickname);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setBackgroundResource(R.drawable.vsaas_btn_search_selector);
        getRightImageButton().setOnClickListener(this);
        setContentView(R.layout.vsaas_activity_event_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        noResultLayout = findViewById(R.id.layout_no_result);
        connectFailLayout = findViewById(R.id.layout_connect_fail);
        findViewById(R.id.image_retry).setOnClickListener(this);
        wheelLayout = findViewById(R.id.layout_wheelSearch);
        findViewById(R.id.btn_wheelSearch_cancel).setOnClickListener(this);
        findViewById(R.id.btn_wheelSearch_ok).setOnClickListener(this);
        wheelView = (WheelView) findViewById(R.id.customWheelView);
        WheelViewAdapter wheelAdapter = new WheelViewAdapter(this, new String[]{getString(R.string.vsaas_tips_search_within_half_a_day),
                getString(R.string.vsaas_tips_search_within_a_day)});
        wheelView.setAdapter(wheelAdapter);
        // setCurrentItem puts the item in the top row and highlights it; the wheel's three rows
        // centre the one below, so the period goes one row up and is highlighted by its index.
        wheelView.setCurrentItem(periodIndex - 1);
        wheelAdapter.setMiddlePos(periodIndex);
    }

    /**
     * Lists the recordings from the chosen period before now up to now.
     */
    private void loadEvents() {
        // Cleared and redrawn first so old rows disappear while the new lists load.
        events.clear();
        adapter.notifyDataSetChanged();
        noResultLayout.setVisibility(View.GONE);
        connectFailLayout.setVisibility(View.GONE);
        showCustomProgressDialog();
        // Reset before any request starts, since answers arrive off the UI thread and may come at
        // once.
        loaded.clear();
        listFailed = false;
        // Both times are fixed once, so the two archive lists in mode 2 cover the same window. For
        // example, with periodIndex 1 and end 100,000,000, start is 13,600,000.
        final String token = VsaasMainActivity.getToken();
        final long end = System.currentTimeMillis();
        final long start = end - PERIODS_MS[periodIndex];
        if (mode == 2) {
            // Set before either request starts, so an early first answer cannot bring the count to
            // 0 while the second is still out.
            pendingLists = 2;
            VS3Method.listEventArchivedRecordings(token, uid, start, end, recordingsListener);
            VS3Method.listArchivedFullTimeTags(token, uid, start, end, tagsListener);
            return;
        }
        // One answer is awaited: the plan lookup reports directly when it fails or finds no plan,
        // otherwise the one list it starts reports.
        pendingLists = 1;
        PlanUtils.doContract(token, uid, new PlanUtils.OnPlanListener() {
            @Override
            public void onNetSuccess(boolean isSuccess, CloudInfo cloudInfo) {
                if (!isSuccess) {
                    // No plan, so no recordings.
                    onListed(new ArrayList<EventInfo>());
                } else {
                    category = cloudInfo.getCategory();
                    if (category == 2) {
                        // Only the list matching the plan is requested, so its single answer
                        // completes the count of 1.
                        VS3Method.listEventRecordings(token, uid, start, end, recordingsListener);
                    } else {
                        VS3Method.listFullTimeTags(token, uid, start, end, tagsListener);
                    }
                }
            }

            @Override
            public void onNetFailed(int errorCode) {
                log("doContract onNetFailed: " + errorCode);
                onListed(null);
            }
        });
    }

    /**
     * found is null when a list failed. Called off the UI thread.
     */
    private synchronized void onListed(List<EventInfo> found) {
        if (found == null) {
            listFailed = true;
        } else {
            loaded.addAll(found);
        }
        // For example, in mode 2 the first answer takes the count from 2 to 1 and returns; the
        // second takes it to 0 and shows the result.
        if (--pendingLists > 0) {
            return;
        }
        // Views and the adapter's list are touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCustomProgressDialog();
                // A failure overrides any results, so partial lists are never shown.
                if (listFailed) {
                    connectFailLayout.setVisibility(View.VISIBLE);
                    return;
                }
                Collections.sort(loaded, new Comparator<EventInfo>() {
                    @Override
                    public int compare(EventInfo a, EventInfo b) {
                        // The reversed arguments give newest first; for example, times 500 and 900
                        // sort as 900, then 500.
                        return Long.compare(b.EventTime, a.EventTime);
                    }
                });
                events.addAll(loaded);
                adapter.notifyDataSetChanged();
                // The no-result view shows only after a successful search that found nothing.
                noResultLayout.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void openPlayback(EventInfo info) {
        Intent intent = new Intent(this, VsaasPlaybackActivity.class);
        Bundle bundle = new Bundle();
        // The playback page gets the recording's fields, plus the mode, the camera and the plan
        // category, under these keys.
        bundle.putInt("mChannel", info.mChannel);
        bundle.putInt("EventType", info.EventType);
        bundle.putLong("EventTime", info.EventTime);
        bundle.putInt("EventID", info.EventID);
        bundle.putString("EventThumbnail", info.EventThumbnail);
        bundle.putInt("mode", mode);
        bundle.putString("dev_uid", uid);
        bundle.putString("nickname", nickname);
        bundle.putInt("mGetCloudType", category);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PLAYBACK);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_retry) {
            // Retry repeats the search with the same period and mode.
            loadEvents();
        } else if (id == R.id.btn_wheelSearch_ok) {
            wheelLayout.setVisibility(View.GONE);
            // The picked wheel index becomes the period that loadEvents uses.
            periodIndex = wheelView.getCurrentItem();
            loadEvents();
        } else if (id == R.id.btn_wheelSearch_cancel) {
            wheelLayout.setVisibility(View.GONE);
        } else if (view == getRightImageButton()) {
            wheelLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras; a missing int key reads as 0 and a missing string
        // as null.
        uid = extras.getString("uid");
        nickname = extras.getString("nickname");
        channel = extras.getInt("channel");
        mode = extras.getInt("mode");
        initView();
        loadEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK: the playback page deleted the recording.
        if (requestCode == REQUEST_PLAYBACK && resultCode == RESULT_OK) {
            loadEvents();
        }
    }
}
