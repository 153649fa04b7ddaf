/*
 * Plays one cloud recording, chosen by the intent extras, in a VideoView and lets the user
 * download or delete it. onCreate reads the extras into eventInfo and the mode fields, builds the
 * views and one shared scheduled pool, then asks the playback service for an HLS address on a pool
 * thread. Once that address is set, a 180-second countdown runs until the MediaPlayer reports
 * prepared. Prepare starts playback, a 500 ms progress ticker and a poller that lifts the loading
 * cover once the video is playing. Failures from the request or the countdown reach the main
 * thread through messageHandler and turn the cover into an error screen whose image retries the
 * request.
 */
package com.tutk.vsaas.cloud.activity.event;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.dialog.CustomAlertDialog;
import com.tutk.vsaas.cloud.obj.EventInfo;
import com.tutk.vsaas.cloud.utils.DownloadUtils;
import com.tutk.vsaas.cloud.utils.PermissionUtils;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;
import com.tutk.vsaas.cloud.utils.WindowUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video playback page for cloud recordings
 */
public class VsaasPlaybackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * View references are assigned in initViews, and every listener, task and click path below
     * reads them, so nothing here may run before initViews.
     */
    private RelativeLayout videoLayout;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private LinearLayout loadingLayout;
    private VideoView videoView;
    private TextView currentTimeView;
    private TextView endTimeView;
    private RelativeLayout cloudLayout;
    private TextView cloudMsgView;
    private SeekBar seekBar;
    private ImageButton downloadButton;
    private ImageButton playButton;
    private ImageButton deleteButton;
    private ImageButton fullscreenButton;
    private ProgressBar loadingProgress;
    private ImageView loadingImage;
    private TextView tipsView;

    /**
     * Device id from the "dev_uid" extra; it fills the first placeholder of both URL templates and
     * is passed to the downloader.
     */
    private String uid;
    private String nickname;

    /**
     * Each Future is the handle of a task on executor, and each stop path calls cancel(true) on
     * it, which also interrupts a run in progress.
     */
    private CountdownTask countdownTask;
    private Future countdownFuture;
    private ProgressTask progressTask;
    private Future progressFuture;
    private ToastCancelTask toastCancelTask;
    private Future toastCancelFuture;
    /**
     * Handle of the latest hide-loading poller; hideLoadingWhenPlaying and onDestroy cancel it.
     */
    private Future loadingFuture;

    /**
     * Built in initViews and shut down in onDestroy; every background job below goes through it.
     */
    private ScheduledThreadPoolExecutor executor;

    /**
     * Built in onCreate from the extras: EventTime fills the URLs and the time label, EventID
     * names the recording to delete, and EventType picks the delete call in mode 2.
     */
    private EventInfo eventInfo;

    /**
     * Matches the requestCode of 100 on the PermissionHelper annotation of download, and it is the
     * code checkAndDownload passes to checkPermission.
     */
    private final int permissionRequestCode = 100;
    /**
     * Format template with two %s placeholders, filled with uid and then the event time.
     * startPlayback overwrites it with the formatted text, so it must be formatted only once.
     */
    private String streamUrl = VsaasMainActivity.PLAYBACK_DOMAIN + ":8080/index3.php?uid=%s&time=%s&length=30&mode=0&role=0";
    /**
     * Same shape as streamUrl except for the mode and role query values. After startPlayback it
     * holds the full address handed to downloadVideo.
     */
    private String downloadUrlTemplate = VsaasMainActivity.PLAYBACK_DOMAIN + ":8080/index3.php?uid=%s&time=%s&length=30&mode=1&role=1";
    private DownloadUtils downloader;
    /**
     * True while both bars are shown. A landscape tap on the video flips it, and
     * updateLayoutForOrientation sets it back to true.
     */
    private boolean controlsVisible = true;
    /**
     * From the "mode" extra; deleteRecording only acts on the values 2 and 1.
     */
    private int mode;
    /**
     * From the "mGetCloudType" extra. It is read only in mode 1, where 2 picks event-recording
     * deletion and any other value picks full-time tag deletion.
     */
    private int cloudType;
    private NetworkChangeReceiver networkReceiver;

    private final int modeEventRecording = 0;
    private final int modeFullTimeRecording = 1;

    /**
     * Each callback moves to the main thread with runOnUiThread before hiding the "download
     * started" overlay and toasting, so view work happens there whichever thread DownloadUtils
     * calls back on.
     */
    private DownloadUtils.OnDownloadVideoListener downloadListener = new DownloadUtils.OnDownloadVideoListener() {
        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCloudMessage();
                    Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDownloadFinish), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCloudMessage();
                    Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDownloadWrong), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Only user drags reach seekTo. The setProgress calls from ProgressTask and onCompletion
     * arrive with fromUser false, so they never feed back into a seek.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each drag step seeks, shows the cover and restarts the poller. The buttons
            // showLoading disabled stay off until the drag ends.
            if (fromUser) {
                showLoading();
                // onPrepared sets the bar's max to the duration in milliseconds, so progress here
                // is already a millisecond position.
                videoView.seekTo(progress);
                hideLoadingWhenPlaying();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The drag is over, so the buttons that showLoading disabled come back, as in onPrepared.
            setControlsEnabled(true);
        }
    };
    /**
     * Returning true marks the error as handled, so VideoView does not go on to call
     * completionListener for it.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            VsaasLogUtils.logI(TAG, "--MediaPlayer 播放视频失败--");
            // The buttons stay disabled until a later prepare or the end of a seek-bar drag turns
            // them back on.
            setControlsEnabled(false);
            showToast(getResources().getString(R.string.vsaas_tips_play_record_failed));
            // ToastCancelTask runs once, one second after the failure toast.
            scheduleToastCancel();
            return true;
        }
    };
    /**
     * Fires once setVideoPath has loaded the stream. The steps start playback, size the bar,
     * enable the buttons, start the ticker and poller, and last stop the 180-second countdown.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            VsaasLogUtils.logI(TAG, "--MediaPlayer 准备播放视频--");
            videoView.start();
            playButton.setImageResource(R.drawable.vsaas_btn_pause_selector);
            // For example, a duration of 30000 ms is shown as "00:30".
            endTimeView.setText(formatTime(player.getDuration()));
            // Using the millisecond duration as the max keeps the bar's scale equal to the
            // getCurrentPosition values ProgressTask writes.
            seekBar.setMax(videoView.getDuration());
            setControlsEnabled(true);
            startProgressUpdates();
            hideLoadingWhenPlaying();
            // Stopping here is what keeps the case 1 "server no response" screen from appearing
            // for a stream that did load.
            stopCountdown();
        }
    };
    /**
     * The bar and time are pinned to the full length because the last tick can lag the real end by
     * up to 500 ms. Stopping the ticker lets a later play press restart it through onClick.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_tips_play_record_end), Toast.LENGTH_SHORT).show();
            seekBar.setProgress(videoView.getDuration());
            currentTimeView.setText(formatTime(videoView.getDuration()));
            playButton.setImageResource(R.drawable.vsaas_btn_play_selector);
            stopProgressUpdates();
        }
    };
    /**
     * Bound to the main looper so showError can touch views when a pool thread sends a message.
     * what 0 covers a failed request, a bad reply or a code other than 1; what 1 is the countdown
     * running out.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showError(getResources().getString(R.string.vsaas_txt_wrong));
                    break;
                // Falling through into default adds nothing, since default only breaks.
                case 1:
                    showError(getResources().getString(R.string.vsaas_txt_server_no_response));
                default:
                    break;
            }
        }
    };

    /**
     * Turns milliseconds into mm:ss. For example, 95000 gives 95 s, so min 1 and sec 35, shown as
     * "01:35". Minutes are taken modulo 60, so 3725000 gives 62 minutes and shows "02:05".
     */
    private String formatTime(int time) {
        int seconds = time / 1000;
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format("%02d:%02d", min % 60, sec);
    }

    /**
     * With a null token the request carries only method and URL. A non-empty token adds a Bearer
     * authorization header. Any non-null token, even an empty one, adds the two JSON headers.
     */
    private Request buildRequest(String url, String method, RequestBody requestBody) {
        // OkHttp rejects a body on GET, so requestStreamUrl passes null as requestBody.
        Request.Builder requestBuilder = new Request.Builder().method(method, requestBody);
        requestBuilder.url(url);
        if (VsaasMainActivity.getToken() == null) {
            return requestBuilder.build();
        }
        if (VsaasMainActivity.getToken().length() > 0) {
            requestBuilder.addHeader("authorization", "Bearer " + VsaasMainActivity.getToken());
        }
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Accept", "application/json");
        return requestBuilder.build();
    }

    /**
     * 根据屏幕方向调整视频区域，并显示上下栏
     */
    private void updateLayoutForOrientation() {
        // The cast requires videoLayout to sit in a RelativeLayout, as the layout file places it.
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait gives the video a fixed 270 dp height and a 16 dp top margin, puts the
            // action-bar colour on the top bar and shows the fullscreen button.
            videoLayoutParams.height = WindowUtils.dp2Px(this, 270);
            topBar.measure(0, 0);
            videoLayoutParams.topMargin = WindowUtils.dp2Px(this, 16);
            topBar.setBackgroundColor(getResources().getColor(R.color.color_actionbar));
            fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            // Landscape lets the video fill the parent under a transparent top bar. The fullscreen
            // button is hidden because the page is already landscape, and the back key returns to
            // portrait.
            videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayoutParams.topMargin = 0;
            topBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            fullscreenButton.setVisibility(View.GONE);
        }
        videoLayout.setLayoutParams(videoLayoutParams);
        // Both bars are forced visible on every layout pass, and controlsVisible is reset to
        // match, so the next landscape tap hides them.
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    /**
     * showLoading runs on the caller's thread, which is the main thread for both callers. The
     * blocking HTTP call then runs on a pool thread. A reply counts only if it is JSON with an
     * integer code of 1 and an m3u8_URL string. Anything else, an IO error or a parse error sends
     * message 0.
     */
    private void requestStreamUrl(final String url) {
        log("doStreamingURL: " + url);
        showLoading();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = buildRequest(url, "GET", null);
                Call call = client.newCall(request);
                Response response;
                try {
                    // execute blocks, so this pool thread is held until the server answers or
                    // OkHttp gives up.
                    response = call.execute();
                    // string() reads the whole body, and a body that is not a JSON object throws
                    // JSONException, which ends on the error screen.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A reply without an integer "code" throws JSONException here and is handled
                    // as message 0.
                    int code = jsonObject.getInt("code");
                    log("doStreamingURL jsonObject: " + jsonObject.toString());
                    if (code == 1) {
                        // The m3u8_URL value comes back URL-encoded and must be decoded before
                        // VideoView can open it. streamUrl keeps the service request for a retry.
                        final String videoUrl = URLDecoder.decode(jsonObject.getString("m3u8_URL"));
                        // setVideoPath must run on the main thread. The countdown starts only
                        // after the path is set, so its 180 seconds measure the prepare alone.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VsaasLogUtils.logI(TAG, "--STREAMING_URL--" + videoUrl);
                                videoView.setVideoPath(videoUrl);
                                videoView.requestFocus();
                                startCountdown();
                            }
                        });
                    } else {
                        messageHandler.sendEmptyMessage(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Only the download, play and delete buttons are switched. The seek bar and fullscreen button
     * stay live while loading.
     */
    private void setControlsEnabled(boolean enabled) {
        downloadButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * Must run after onCreate has set nickname and eventInfo, because the title and time labels
     * are filled from them here.
     */
    private void initViews() {
        setContentView(R.layout.vsaas_activity_playback);
        ((TextView) findViewById(R.id.tv_title)).setText(nickname);
        ((TextView) findViewById(R.id.tv_time)).setText(VsaasEventListActivity.formatEventTime(eventInfo.EventTime));
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        // Taps on the video area toggle the bars in landscape. The loading image doubles as the
        // retry button on the error screen.
        videoLayout.setOnClickListener(this);
        topBar = (RelativeLayout) findViewById(R.id.layout_top_bar);
        topBar.setVisibility(View.VISIBLE);
        bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
        bottomBar.setVisibility(View.VISIBLE);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        loadingProgress = (ProgressBar) findViewById(R.id.pbar_loading);
        loadingImage = (ImageView) findViewById(R.id.image_loading);
        loadingImage.setOnClickListener(this);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        cloudLayout = (RelativeLayout) findViewById(R.id.layout_cloud);
        cloudMsgView = (TextView) findViewById(R.id.tv_cloud_msg);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        currentTimeView = (TextView) findViewById(R.id.tv_current_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        downloadButton = (ImageButton) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        playButton = (ImageButton) findViewById(R.id.btn_play_ctrl);
        playButton.setOnClickListener(this);
        deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        fullscreenButton = (ImageButton) findViewById(R.id.btn_fullscreen);
        fullscreenButton.setOnClickListener(this);
        // Runs only after topBar, bottomBar and fullscreenButton are assigned above, because it
        // sizes and styles them.
        updateLayoutForOrientation();
        // This is the single pool for every background job: the stream request, the countdown,
        // progress ticks, load pollers, toast cancel and download. It keeps 5 core threads, named
        // TAG_Thread 0, 1, and so on. Work handed to it after onDestroy shuts it down is dropped.
        executor = new ScheduledThreadPoolExecutor(5, new ThreadFactory() {
            AtomicInteger threadCounter = new AtomicInteger(0);
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r);
                // Thread names count up from 0 across every thread this pool ever creates.
                t.setName(TAG + "_Thread " + threadCounter.getAndIncrement());
                return t;
            }
        }, new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Reuses the loading cover as an error screen: a black background, no spinner, the retry image
     * and the message, with the buttons disabled. Tapping the image calls
     * requestStreamUrl(streamUrl) again.
     */
    private void showError(String msg) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.black));
        loadingProgress.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        tipsView.setText(msg);
        setControlsEnabled(false);
    }

    private void startPlayback() {
        // This formats the template fields in place, so afterwards they hold concrete URLs, not
        // templates. The retry button requests streamUrl again, as this first load does.
        streamUrl = String.format(streamUrl, uid, eventInfo.EventTime);
        // The download URL is formatted from the same uid and EventTime here. download later hands
        // it to the downloader unchanged.
        downloadUrlTemplate = String.format(downloadUrlTemplate, uid, eventInfo.EventTime);
        requestStreamUrl(streamUrl);
    }

    /**
     * Shared overlay for "download started" and "deleting". It is hidden on a download result, on
     * a failed delete or when the network drops.
     */
    private void showCloudMessage(String msg) {
        cloudLayout.setVisibility(View.VISIBLE);
        cloudMsgView.setText(msg);
    }

    /**
     * Registered at the end of onCreate and released in onDestroy, so the receiver lives exactly
     * as long as the page.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on the registration in onCreate.
        unregisterReceiver(networkReceiver);
    }

    /**
     * One-shot: ToastCancelTask runs once, one second after this call.
     */
    private void scheduleToastCancel() {
        toastCancelTask = new ToastCancelTask();
        toastCancelFuture = executor.schedule(toastCancelTask, 1, TimeUnit.SECONDS);
    }

    /**
     * Any earlier ticker is stopped first, so prepare and play presses never leave two tickers
     * running. A tick runs at once and then every 500 ms.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        progressTask = new ProgressTask();
        progressFuture = executor.scheduleAtFixedRate(progressTask, 0, 500, TimeUnit.MILLISECONDS);
    }

    private void stopProgressUpdates() {
        if (progressFuture != null) {
            // cancel(true) stops future ticks. A UI update already posted by runOnUiThread may
            // still run once after it.
            progressFuture.cancel(true);
        }
    }

    /**
     * "No" only dismisses; "Yes" goes on to the permission check and the download.
     */
    private void showDownloadDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this, null, getString(R.string.vsaas_txtDownloadVideo), getString(R.string.vsaas_txt_no), getString(R.string.vsaas_txt_yes));
        dialog.show();
        dialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickLister() {
            @Override
            public void leftClick(DialogInterface dialogInterface) {
                dialog.dismiss();
            }

            @Override
            public void rightClick(DialogInterface dialogInterface) {
                checkAndDownload();
            }
        });
    }

    /**
     * When the permission is already held, the download starts at once; otherwise this only logs.
     * download carries a PermissionHelper annotation with the same request code, 100.
     */
    private void checkAndDownload() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionRequestCode)) {
            VsaasLogUtils.logI(TAG, "--准备下载--");
            download();
        } else {
            VsaasLogUtils.logI(TAG, "--没有下载权限--");
        }
    }

    /**
     * "No" only dismisses; "Yes" runs deleteRecording.
     */
    private void showDeleteDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this, null, getString(R.string.vsaas_txtDeleteVideo), getString(R.string.vsaas_txt_no), getString(R.string.vsaas_txt_yes));
        dialog.show();
        dialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickLister() {
            @Override
            public void leftClick(DialogInterface dialogInterface) {
                dialog.dismiss();
            }

            @Override
            public void rightClick(DialogInterface dialogInterface) {
                deleteRecording();
            }
        });
    }

    /**
     * Stops playback and the ticker and shows the deleting overlay before choosing one of four
     * VS3Method deletes by mode and type. Each success path toasts, sets RESULT_OK and finishes so
     * the caller can tell a recording was removed. Each failure toasts and hides the overlay,
     * leaving the video stopped.
     */
    private void deleteRecording() {
        videoView.stopPlayback();
        playButton.setImageResource(R.drawable.vsaas_btn_play_selector);
        stopProgressUpdates();
        showCloudMessage(getResources().getString(R.string.vsaas_txt_deleting));
        log("btn_delete : mEventInfo.EventID = " + eventInfo.EventID + " mEventInfo.EventType = " + eventInfo.EventType);

        // In mode 2 the event type decides: type 1 deletes an archived event recording, and every
        // other type deletes archived full-time tags.
        if (mode == 2) {
            switch (eventInfo.EventType) {
                case 1:
                    VS3Method.deleteEventArchivedRecording(VsaasMainActivity.getToken(), String.valueOf(
                            eventInfo.EventID), new EventRecording.OnRecordingResp() {
                        @Override
                        public void OnFail(String s, final int i) {
                            log("deleteEventArchivedRecording OnFail: " + i + " error:" + s);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A 204 status that arrives through OnFail counts as a
                                    // successful delete, just like the OnRecording path; any other
                                    // code is a failure.
                                    if (i == 204) {
                                        Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoSuccessful), Toast
                                                .LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoFail), Toast.LENGTH_SHORT)
                                                .show();
                                        hideCloudMessage();
                                    }
                                }
                            });
                        }

                        @Override
                        public void OnRecording(EventRecording.Recording recording, final int i) {
                            log("deleteEventArchivedRecording OnRecording: " + i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoSuccessful), Toast.LENGTH_SHORT)
                                            .show();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    });
                    break;
                default:
                    VS3Method.deleteArchivsFullTimeTags(VsaasMainActivity.getToken(), String.valueOf(eventInfo.EventID), new FullTimeRecording.OnFullTimeResp() {
                        @Override
                        public void OnFail(String s, final int i) {
                            log("deleteArchivsFullTimeTags OnFail: " + i + " error:" + s);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same 204 rule applies to the archived full-time tag
                                    // call.
                                    if (i == 204) {
                                        Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoSuccessful), Toast
                                                .LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoFail), Toast.LENGTH_SHORT)
                                                .show();
                                        hideCloudMessage();
                                    }
                                }
                            });
                        }

                        @Override
                        public void OnFullTime(FullTimeRecording.FullTime fullTime, final int statusCode) {
                            log("deleteArchivsFullTimeTags OnFullTime: " + statusCode);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoSuccessful), Toast.LENGTH_SHORT)
                                            .show();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    });
                    break;
            }
        } else if (mode == 1) {
            // In mode 1 the cloud type picks the call: 2 deletes an event recording, and any other
            // value deletes full-time tags.
            switch (cloudType) {
                case 2:
                    VS3Method.deleteEventRecording(VsaasMainActivity.getToken(), String.valueOf(eventInfo.EventID), new EventRecording.OnRecordingResp() {
                        @Override
                        public void OnRecording(EventRecording.Recording recording, final int i) {
                            log("deleteEventRecording OnRecording: " + i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoSuccessful), Toast.LENGTH_SHORT)
                                            .show();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void OnFail(String s, final int i) {
                            log("deleteEventRecording OnFail: " + i + " error:" + s);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A 204 status that arrives here is again treated as success.
                                    if (204 == i) {
                                        Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoSuccessful), Toast
                                                .LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoFail), Toast.LENGTH_SHORT)
                                                .show();
                                        hideCloudMessage();
                                    }
                                }
                            });
                        }
                    });
                    break;
                default:
                    VS3Method.deleteFullTimeTags(VsaasMainActivity.getToken(), String.valueOf(eventInfo.EventID), new FullTimeRecording.OnFullTimeResp() {
                        @Override
                        public void OnFullTime(FullTimeRecording.FullTime fullTime, final int i) {
                            log("deleteFullTimeTags OnFullTime: " + i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoSuccessful), Toast.LENGTH_SHORT)
                                            .show();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void OnFail(String s, final int i) {
                            log("deleteFullTimeTags OnFail: " + i + " error:" + s);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same 204 rule for the full-time tag delete.
                                    if (i == 204) {
                                        Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoSuccessful), Toast
                                                .LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txtDeleteVideoFail), Toast.LENGTH_SHORT)
                                                .show();
                                        hideCloudMessage();
                                    }
                                }
                            });
                        }
                    });
                    break;
            }
        }
    }

    /**
     * The connecting state covers the video in gray and disables the controls until the video is
     * prepared or the seek-bar drag ends.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.color_gray));
        loadingProgress.setVisibility(View.VISIBLE);
        // Spinner shown and retry image hidden, the reverse of showError, so a retry tap cannot
        // fire again while a request is loading.
        loadingImage.setVisibility(View.GONE);
        tipsView.setText(getResources().getString(R.string.vsaas_txt_connstus_connecting));
        setControlsEnabled(false);
    }

    /**
     * Only hides the cloud overlay; the loading cover is separate.
     */
    private void hideCloudMessage() {
        cloudLayout.setVisibility(View.GONE);
    }

    /**
     * 视频开始播放后才隐藏加载界面
     */
    private void hideLoadingWhenPlaying() {
        // Only the latest poller runs, so seeks while paused hold one pool thread, not all five.
        if (loadingFuture != null) {
            loadingFuture.cancel(true);
        }
        // Runs on a pool thread because it blocks, and only the UI change is posted back below.
        loadingFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                // This polls every 100 ms and holds one pool thread until the video reports
                // playing, or until it is cancelled by the next seek or by onDestroy.
                while (!videoView.isPlaying()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Hiding happens on the main thread once isPlaying turns true.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The first tick runs at once, then one per second. Each start makes a new CountdownTask, so
     * each load gets a full 180.
     */
    private void startCountdown() {
        countdownTask = new CountdownTask();
        countdownFuture = executor.scheduleAtFixedRate(countdownTask, 0, 1, TimeUnit.SECONDS);
    }

    private void stopCountdown() {
        if (countdownFuture != null) {
            // cancel(true) stops further ticks of the countdown that was scheduled last.
            countdownFuture.cancel(true);
        }
    }

    /**
     * Shows the "download started" overlay on the main thread, then runs the download on a pool
     * thread. downloadListener hides the overlay when it reports success or failure.
     */
    @PermissionUtils.PermissionHelper(permissionResult = true, requestCode = 100)
    public void download() {
        showCloudMessage(getResources().getString(R.string.vsaas_txtDownloadStart));
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Uses the download URL startPlayback already formatted, plus the uid, event time
                // and channel for the downloader.
                downloader.downloadVideo(downloadUrlTemplate, uid, eventInfo.EventTime, eventInfo.mChannel);
            }
        });
    }

    // 等待视频准备，180 秒后仍未开始播放则提示服务器无响应
    private class CountdownTask implements Runnable {
        /**
         * Worked timing: the ticks at 0 to 179 s count this from 180 down to 0. The tick at 180 s
         * finds 0, stops the countdown and sends message 1.
         */
        int remainingSeconds = 180;

        @Override
        public void run() {
            if (remainingSeconds > 0) {
                remainingSeconds--;
            } else {
                // stopCountdown cancels the future held in countdownFuture, which is the one that
                // runs this task.
                stopCountdown();
                messageHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Extends TimerTask, but here it is only ever scheduled on executor as a plain Runnable. Each
     * tick moves to the main thread before reading the VideoView position.
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currentPosition = videoView.getCurrentPosition();
                    // The position is in milliseconds, matching the max set in onPrepared.
                    seekBar.setProgress(currentPosition);
                    currentTimeView.setText(formatTime(videoView.getCurrentPosition()));
                }
            });
        }
    }

    /**
     * Scheduled once by scheduleToastCancel; it calls cancelToast from a pool thread one second
     * after the error toast.
     */
    private class ToastCancelTask extends TimerTask {
        @Override
        public void run() {
            cancelToast();
            if (toastCancelFuture != null) {
                toastCancelFuture.cancel(true);
            }
        }
    }

    /**
     * Checks only the mobile and Wi-Fi networks. When neither is connected it hides the cloud
     * overlay and toasts; playback errors are left to errorListener.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo dataNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 无移动网络的设备上 getNetworkInfo 可能返回 null
            boolean dataConnected = dataNetwork != null && dataNetwork.isConnected();
            boolean wifiConnected = wifiNetwork != null && wifiNetwork.isConnected();
            // One connected network of either type counts as online, and that case only logs.
            if (!(dataConnected || wifiConnected)) {
                hideCloudMessage();
                Toast.makeText(VsaasPlaybackActivity.this, getResources().getString(R.string.vsaas_txt_connect_server_fail), Toast.LENGTH_SHORT).show();
                VsaasLogUtils.logI(TAG, "网络已断开");
            } else {
                VsaasLogUtils.logI(TAG, "网络已连接");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. Only the six views given this listener in initViews
        // arrive here.
        int id = view.getId();
        if (id == videoLayout.getId()) {
            // Portrait ignores taps, so the bars stay visible there.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            if (controlsVisible) {
                topBar.setVisibility(View.GONE);
                // Visibility changes first, and the slide animation then plays on the now hidden
                // view.
                topBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vsaas_topbar_slide_hide));
                bottomBar.setVisibility(View.GONE);
                bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vsaas_bottombar_slide_hide));
            } else {
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vsaas_topbar_slide_show));
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.vsaas_bottombar_slide_show));
            }
            // The flag flips after either branch, so it always matches the bars' new state.
            controlsVisible = !controlsVisible;
        } else if (id == downloadButton.getId()) {
            showDownloadDialog();
        } else if (id == playButton.getId()) {
            // Pausing also stops the ticker, and resuming restarts it, so the bar only moves while
            // the video plays.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.vsaas_btn_play_selector);
                stopProgressUpdates();
            } else {
                videoView.start();
                playButton.setImageResource(R.drawable.vsaas_btn_pause_selector);
                startProgressUpdates();
            }
        } else if (id == deleteButton.getId()) {
            showDeleteDialog();
        } else if (id == loadingImage.getId()) {
            // Retry reuses the already formatted streamUrl, so it asks for the same recording
            // again.
            requestStreamUrl(streamUrl);
        } else if (id == fullscreenButton.getId()) {
            // Forces landscape; the back key in landscape asks for portrait again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Reapplies the portrait or landscape sizing whenever the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    /**
     * Everything comes from the intent extras, which must be present. Missing int and long keys
     * read as 0 and missing strings as null. eventInfo and downloader are built before initViews,
     * and initViews runs before startPlayback because the views and executor are created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the platform action bar; the layout's own top bar takes its place.
        getActionBar().hide();
        Bundle bundle = getIntent().getExtras();
        int channel = bundle.getInt("mChannel");
        int eventType = bundle.getInt("EventType");
        long eventTime = bundle.getLong("EventTime");
        int eventId = bundle.getInt("EventID");
        String thumbnail = bundle.getString("EventThumbnail");
        mode = bundle.getInt("mode");
        uid = bundle.getString("dev_uid");
        nickname = bundle.getString("nickname");
        cloudType = bundle.getInt("mGetCloudType");
        VsaasLogUtils.logI(TAG, "Mode：" + mode + "，CloudType：" + cloudType);

        // EventInfo takes its arguments in the order channel, type, time, id, thumbnail.
        eventInfo = new EventInfo(channel, eventType, eventTime, eventId, thumbnail);
        downloader = new DownloadUtils(this);
        downloader.setOnDownloadVideoListener(downloadListener);
        initViews();
        startPlayback();
        registerNetworkReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker is stopped first so no more position updates are posted to views that are
        // going away.
        stopProgressUpdates();
        // The countdown and the load poller end with the page; a download under way still
        // finishes and reports.
        executor.shutdown();
        // cancel(true) interrupts the poller's sleep, so it returns without posting to the views.
        if (loadingFuture != null) {
            loadingFuture.cancel(true);
        }
        // stopPlayback runs only while the video is playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView = null;
        }
        // Pairs with the registration at the end of onCreate.
        unregisterNetworkReceiver();
    }

    /**
     * In landscape, back rotates to portrait and consumes the key. In portrait, back and every
     * other key go to the default handling, so a second back leaves the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
