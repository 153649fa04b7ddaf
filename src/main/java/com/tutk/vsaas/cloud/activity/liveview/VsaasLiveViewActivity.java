/*
 * Plays a cloud camera's live stream, or a recorded stretch picked on a scrollable timeline.
 * onCreate starts a live-URL fetch and asks the cloud for either event recordings or full-time
 * recordings. Those callbacks draw blocks on the timeline and reset it to span from the cloud
 * start time to now. Timeline callbacks stop the player and then either go back to live or
 * schedule a recorded-stream fetch one second later. Network fetches, the pending seek, the minute
 * ticker and the playback poll all run on one scheduled executor, and results reach the player
 * through playerHandler on the main thread; onDestroy shuts the executor down and releases the
 * player.
 */
package com.tutk.vsaas.cloud.activity.liveview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.activity.setting.VsaasSettingActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.obj.CloudInfo;
import com.tutk.vsaas.cloud.obj.EventInfo;
import com.tutk.vsaas.cloud.obj.FullTimeRecInfo;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;
import com.tutk.vsaas.cloud.utils.WindowUtils;
import com.tutk.vsaas.cloud.view.Timeline;
import com.tutk.vsaas.cloud.view.TimelineListener;
import com.tutk.vsaas.cloud.view.TimelinePicker;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VsaasLiveViewActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Asks the playback server for a recorded stream. The two %s slots take the uid and the start
	 * time, which startStreamPlayback fills with the long millisecond value, so uid ABC at 90000
	 * gives ...uid=ABC&time=90000&length=30&mode=0&role=0.
	 */
	private static final String PLAYBACK_TIME_URL_FORMAT =
			VsaasMainActivity.PLAYBACK_DOMAIN + ":8080/index3.php?uid=%s&time=%s&length=30&mode=0&role=0";

	/**
	 * Same endpoint for the live stream: only the uid is filled in, time is fixed to now, and role
	 * is 1 instead of 0.
	 */
	private static final String LIVE_URL_FORMAT =
			VsaasMainActivity.PLAYBACK_DOMAIN + ":8080/index3.php?uid=%s&time=now&length=30&mode=0&role=1";

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on the search result.
	 */
	private final int REQUEST_SEARCH_DATE = 100;
	private final int REQUEST_SETTING = 101;

	private String uid;
	private String deviceName;
	/**
	 * Whether the top bar and time bar are shown in landscape. onClick flips it on each video tap,
	 * and updateLayoutForOrientation sets it back to true.
	 */
	private boolean controlsVisible = true;

	/**
	 * Replaced by startPlayer and set to null by onDestroy, so code reads the field again each
	 * time rather than keeping its own reference.
	 */
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private ScheduledThreadPoolExecutor executor;
	/**
	 * Pending delayed seek from onPointTimeChanged; it is cancelled before a new one is scheduled
	 * and when the timeline end is reached.
	 */
	private Future playbackFuture;
	/**
	 * Repeating task from startTimelineTicker; stopTimelineTicker cancels it before each restart,
	 * so only one ticker runs at a time.
	 */
	private Future timelineFuture;
	private TimerTask timelineTask;
	private TimerTask streamTask;

	private Timeline timeline;

	private TextView titleText;
	private TextView playbackTimeText;
	private TextView moveTimeText;
	private TextView tipsText;

	private ImageButton btnBack;
	private ImageButton btnSearch;
	private ImageButton btnFullscreen;
	private ImageButton btnSetting;

	private ProgressBar loadingProgress;
	private ImageView loadingImage;

	private RelativeLayout topBarLayout;
	private RelativeLayout videoLayout;
	private RelativeLayout timeLayout;
	private RelativeLayout searchLayout;
	private RelativeLayout noRecordLayout;
	private LinearLayout loadingLayout;
	private LinearLayout moveTimeLayout;

	private TimelinePicker timelinePicker;

	private CloudInfo cloudInfo;
	/**
	 * Each event and tag is drawn as a one-minute block (60000 ms), and the ticker moves the
	 * cursor by the same minute.
	 */
	private final long EVENT_DURATION_MS = 1 * 60 * 1000;
	private final long TIMELINE_STEP_MS = 1 * 60 * 1000;
	private final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
	private final long ONE_SECOND_MS = 1000;
	private final long INVALID_TIME = -1;
	private final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private final String TIME_PATTERN = "HH:mm:ss";
	/**
	 * Bundle keys shared by the worker tasks that build messages and by playerHandler, which reads
	 * them.
	 */
	private final String TIME_KEY = "tmie";
	private final String URL_KEY = "liveView_URL";
	/**
	 * Filled by the recording callbacks and handed to the search screen; which list is sent
	 * depends on the cloud category.
	 */
	private ArrayList<EventInfo> eventList = new ArrayList<>();
	private ArrayList<FullTimeRecInfo> fullTimeList = new ArrayList<>();
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
	private SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_PATTERN);

	/**
	 * Message codes for playerHandler: the seek carries a time, the two ready codes carry a stream
	 * URL, and the error code carries a view tag in obj.
	 */
	private final int MSG_SEEK = 0;
	private final int MSG_STREAM_READY = 1;
	private final int MSG_LIVE_READY = 2;
	private final int MSG_SHOW_ERROR = 3;

	/**
	 * Tags carried in the error message's obj, so the retry click knows whether to fetch the live
	 * URL again or the recorded stream for the saved time.
	 */
	private final String LIVE_VIEW_TAG = "live_view";
	private final String STREAM_VIEW_TAG = "stream_view";

	/**
	 * Runs once after the timeline's first layout, removing itself first so later layout passes do
	 * not reset the timeline again.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			timeline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			initTimeline();
		}
	};

	/**
	 * Result of the event-recording query. On success each event is stored and drawn as a
	 * one-minute motion block, then the timeline is made touchable and rebuilt; these last two
	 * steps run even when the recording is null. A failure is only logged, and the timeline keeps
	 * its current state.
	 */
	private EventRecording.OnRecordingsResp recordingsCallback = new EventRecording.OnRecordingsResp() {

		@Override
		public void OnFail(String result, int code) {
			log("listEventRecordings OnFail: " + code + " error: " + result);

		}

		@Override
		public void OnRecordings(final EventRecording.Recording recording, int code) {
			log("listEventRecordings OnRecordings: " + code);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (recording != null) {
						for (EventRecording.RecordingData event : recording.EventList) {
							eventList.add(new EventInfo(0, event.Eventtype, event.StartTime, 0, ""));
							timeline.addEventBlock(event.StartTime, EVENT_DURATION_MS, Timeline.BLOCK_TYPE_MOTION);
						}
					}
					timeline.setTouchable(true);
					initTimeline();
				}
			});
		}
	};

	/**
	 * Result of the full-time query. Each stretch becomes a block from its start to its end, so a
	 * recording from 60000 to 180000 is drawn 120000 ms long. The timeline is made touchable,
	 * rebuilt and the tag query started only when a list arrives.
	 */
	private FullTimeRecording.OnFullTimesResp fullTimesCallback = new FullTimeRecording.OnFullTimesResp() {

		@Override
		public void OnFail(String result, int code) {
			log("listFullTimeRecordings OnFail: " + code + " error: " + result);

		}

		@Override
		public void OnFullTimes(final FullTimeRecording.FullTime fullTime, int code) {
			log("listFullTimeRecordings OnFullTimes: " + code);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (fullTime != null) {
						for (FullTimeRecording.FullTimeData time : fullTime.FullTimeDataList) {
							fullTimeList
									.add(new FullTimeRecInfo(time.StartTime, time.EndTime));
							timeline.addEventBlock(time.StartTime, time.EndTime - time.StartTime, Timeline.BLOCK_TYPE_FULLTIME);
						}
						timeline.setTouchable(true);
						initTimeline();

						loadFullTimeTags();
					}
				}
			});
		}
	};

	/**
	 * Tags that arrive after the full-time list; each is drawn as a one-minute block through the
	 * addEventBlock overload that takes no block type.
	 */
	private FullTimeRecording.OnFullTimesResp fullTagsCallback = new FullTimeRecording.OnFullTimesResp() {

		@Override
		public void OnFail(String result, int code) {
			log("listFullTimeTags OnFail: " + code);
		}

		@Override
		public void OnFullTimes(final FullTimeRecording.FullTime fullTime, int code) {
			log("listFullTimeTags OnFullTimes: " + code);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (fullTime != null) {
						for (FullTimeRecording.FullTimeData time : fullTime.FullTimeDataList) {
							timeline.addEventBlock(time.StartTime, EVENT_DURATION_MS);
						}
					}
				}
			});
		}
	};

	/**
	 * Each callback switches to the UI thread with runOnUiThread before it touches views or the
	 * player.
	 */
	private TimelineListener timelineListener = new TimelineListener() {

		@Override
		public void onEndReached(final long time) {
			log("mTimelineListener onEndReached: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
			startTimelineTicker();

			if (playbackFuture != null) {
				playbackFuture.cancel(true);
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mediaPlayer.stop();
					mediaPlayer.reset();
					playbackTimeText.setText(dateTimeFormat.format(new Date(time)));
					noRecordLayout.setVisibility(View.GONE);
					moveTimeLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					startLivePlayback();
				}
			});
		}

		@Override
		public void onMovingTime(final long time) {
			log("mTimelineListener onMovingTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
					noRecordLayout.setVisibility(View.GONE);
					moveTimeLayout.setVisibility(View.VISIBLE);
					moveTimeText.setText(timeFormat.format(new Date(time)));
					playbackTimeText.setText(dateTimeFormat.format(new Date(time)));
				}
			});
		}

		@Override
		public void onPointTimeChanged(final long time, final boolean timeValid,
				long blockStartTime) {
			log("mTimelineListener onPointTimeChanged: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
			startTimelineTicker();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mediaPlayer.stop();
					mediaPlayer.reset();

					moveTimeLayout.setVisibility(View.GONE);
					playbackTimeText.setText(dateTimeFormat.format(new Date(time)));
					btnSetting.setEnabled(true);
					if (playbackFuture != null) {
						playbackFuture.cancel(true);
					}

					if (timeValid) {
						loadingLayout.setVisibility(View.VISIBLE);
						noRecordLayout.setVisibility(View.GONE);

						// The task only posts MSG_SEEK; the fetch itself starts from playerHandler
						// on the main thread.
						streamTask = new TimerTask() {

							@Override
							public void run() {
								Bundle bundle = new Bundle();
								bundle.putLong(TIME_KEY, time);
								Message msg = playerHandler.obtainMessage();
								msg.what = MSG_SEEK;
								msg.setData(bundle);
								playerHandler.sendMessage(msg);
							}
						};
						playbackFuture = executor.schedule(streamTask, ONE_SECOND_MS, TimeUnit.MILLISECONDS);
					} else {
						loadingLayout.setVisibility(View.GONE);
						noRecordLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	};

	/**
	 * Bound to the main looper, so every message here runs on the UI thread, which is where the
	 * player calls are made.
	 */
	private Handler playerHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// onDestroy released the player and shut the executor down; a late reply is dropped.
			if (mediaPlayer == null) {
				return;
			}
			Bundle data = msg.getData();

			switch (msg.what) {
				case MSG_SEEK:
					long time = data.getLong(TIME_KEY);
					startStreamPlayback(time);
					break;

				case MSG_STREAM_READY:
					String streamURL = data.getString(URL_KEY);
					log("handleMessage: streamURL = " + streamURL);
					// setDataSource needs an idle player, which the stop and reset in the timeline
					// callbacks provide. If the player is in another state, the
					// IllegalStateException branch builds a fresh player through startPlayer with
					// the same URL.
					try {
						mediaPlayer.setDataSource(streamURL);
						mediaPlayer.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						logE("streamURL IllegalStateException : " + e.getMessage());
						startPlayer(streamURL);
					}
					break;

				case MSG_LIVE_READY:
					String liveViewURL = data.getString(URL_KEY);
					log("handleMessage: liveViewURL = " + liveViewURL);
					try {
						mediaPlayer.setDataSource(liveViewURL);
						mediaPlayer.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						logE("liveViewURL IllegalStateException : " + e.getMessage());
						startPlayer(liveViewURL);
					}
					break;

				case MSG_SHOW_ERROR:
					// The retry click is bound again on each error. For a stream it reads the time
					// from this message's bundle, so it retries the same moment.
					final String viewTag = (String) msg.obj;
					showErrorState();
					loadingImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (LIVE_VIEW_TAG.equals(viewTag)) {
								startLivePlayback();
							} else if (STREAM_VIEW_TAG.equals(viewTag)) {
								startStreamPlayback(data.getLong(TIME_KEY));
							}
						}
					});
					break;
			}
		}
	};

	/**
	 * Starts the player once it is prepared, then waits on an executor thread for playback to
	 * begin before hiding the loading panel.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer player) {
			log("======onPrepared====== ");
			noRecordLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
			hideLoadingWhenPlaying();
		}
	};

	/**
	 * Completion needs no handling here, since no follow-up action is taken when a stream ends.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {

		}
	};

	/**
	 * Returning false lets MediaPlayer go on to call the completion listener, which here does
	 * nothing.
	 */
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

			return false;
		}
	};

	/**
	 * Builds the HTTP request. With no token it gets no headers, and with an empty token only the
	 * JSON Content-Type and Accept headers. Otherwise a Bearer authorization header is added as
	 * well.
	 */
	private Request buildRequest(String url, String methodType, RequestBody body) {
		Request.Builder builder = new Request.Builder().method(methodType, body);
		builder.url(url);
		Request request = null;
		if (VsaasMainActivity.getToken() == null) {
			request = builder.build();
		} else {
			if (VsaasMainActivity.getToken().length() > 0) {
				builder.addHeader("authorization",
						"Bearer " + VsaasMainActivity.getToken());
			}
			builder.addHeader("Content-Type", "application/json");
			builder.addHeader("Accept", "application/json");
			request = builder.build();
		}
		return request;
	}

	/**
	 * Shows the loading panel, then asks the playback server for the m3u8 URL of the given time on
	 * an executor thread, because the blocking call must not run on the UI thread. The outcome
	 * returns to playerHandler as MSG_STREAM_READY or MSG_SHOW_ERROR.
	 */
	private void startStreamPlayback(final long time) {
		showLoadingState();
		executor.submit(new Runnable() {

			@Override
			public void run() {
				String streamURL = String.format(getPlaybackUrlFormat(), uid, time);
				OkHttpClient httpClient = new OkHttpClient();
				log("doStreamingURL: " + streamURL);
				Call call = httpClient.newCall(buildRequest(streamURL, "GET", null));
				Response response;
				try {
					response = call.execute();
					JSONObject jsonObject = new JSONObject(response.body().string());
					int code = jsonObject.getInt("code");
					log("doStreamingURL jsonObject: " + jsonObject.toString());
					// Only code 1 carries m3u8_URL. Any other code, an IOException or a
					// JSONException shows the error state with a retry for this time.
					if (code == 1) {
						String m3u8Url = jsonObject.getString("m3u8_URL");
						// The URL is decoded before use; %2F, for example, becomes /.
						m3u8Url = URLDecoder.decode(m3u8Url);
						Bundle bundle = new Bundle();
						bundle.putString(URL_KEY, m3u8Url);
						Message msg = playerHandler.obtainMessage();
						msg.what = MSG_STREAM_READY;
						msg.setData(bundle);
						playerHandler.sendMessage(msg);
					} else {
						Bundle bundle = new Bundle();
						bundle.putLong(TIME_KEY, time);
						Message msg = playerHandler.obtainMessage();
						msg.what = MSG_SHOW_ERROR;
						msg.obj = STREAM_VIEW_TAG;
						msg.setData(bundle);
						playerHandler.sendMessage(msg);
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					Message msg = playerHandler.obtainMessage(MSG_SHOW_ERROR, STREAM_VIEW_TAG);
					// getData creates an empty bundle when the message has none, so the time can
					// be put straight into it for the retry.
					msg.getData().putLong(TIME_KEY, time);
					playerHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Discards the current player and builds a new one in the idle state. It repeats the display
	 * and listener setup done in surfaceCreated, because a new instance has none of it.
	 */
	private void startPlayer(String url) {
		mediaPlayer.release();
		mediaPlayer = null;
		mediaPlayer = new MediaPlayer();
		SurfaceHolder holder = surfaceView.getHolder();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static String getPlaybackUrlFormat() {
		return PLAYBACK_TIME_URL_FORMAT;
	}

	/**
	 * Connecting look: gray background, spinner, connecting text and settings enabled.
	 * showErrorState is its opposite, with a black background, a tappable retry image, error text
	 * and settings disabled.
	 */
	private void showLoadingState() {
		moveTimeLayout.setVisibility(View.GONE);
		noRecordLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.color_gray));
		loadingProgress.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.GONE);
		tipsText.setText(getResources().getString(R.string.vsaas_txt_connstus_connecting));
		btnSetting.setEnabled(true);
	}

	private void showErrorState() {
		moveTimeLayout.setVisibility(View.GONE);
		noRecordLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.black));
		loadingProgress.setVisibility(View.GONE);
		loadingImage.setVisibility(View.VISIBLE);
		tipsText.setText(getResources().getString(R.string.vsaas_txt_wrong));
		btnSetting.setEnabled(false);
	}

	/**
	 * Portrait gives the video a height of 270 dp with a 16 dp top margin and shows the
	 * fullscreen, search, picker and settings controls. Landscape lets the video fill the parent,
	 * makes the top bar transparent and hides those controls. Both bars are shown again and
	 * controlsVisible is reset, so the landscape tap toggle starts from shown.
	 */
	private void updateLayoutForOrientation() {
		RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
		boolean portrait =
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		if (portrait) {
			videoParams.height = WindowUtils.dp2Px(this, 270);
			topBarLayout.measure(0, 0);
			videoParams.topMargin = WindowUtils.dp2Px(this, 16);
			topBarLayout.setBackgroundColor(getResources().getColor(R.color.color_actionbar));
			btnFullscreen.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			timelinePicker.setVisibility(View.VISIBLE);
			btnSetting.setVisibility(View.VISIBLE);
		} else {
			videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			videoParams.topMargin = 0;
			topBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			btnFullscreen.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			timelinePicker.setVisibility(View.GONE);
			btnSetting.setVisibility(View.GONE);
		}

		videoLayout.setLayoutParams(videoParams);
		topBarLayout.setVisibility(View.VISIBLE);
		timeLayout.setVisibility(View.VISIBLE);
		controlsVisible = true;

		timeline.checkTime();
	}

	/**
	 * Links the picker and the timeline both ways, sets the span from the cloud start time to now
	 * and moves the cursor to now. It runs after the first layout and again after each recording
	 * list arrives, and each run moves the cursor back to now.
	 */
	private void initTimeline() {
		long endTime = System.currentTimeMillis();

		timelinePicker.setStartTime(cloudInfo.getStartTime());

		timelinePicker.setTimeline(timeline);
		timeline.setTimelinePicker(timelinePicker);
		timeline.setStart(cloudInfo.getStartTime());
		timeline.setEnd(endTime);
		timeline.setTime(endTime, true);

		playbackTimeText.setText(dateTimeFormat.format(new Date(timeline.getTime())));
		VsaasLogUtils.logI(TAG, "initTimeLine: " + "startTime = "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cloudInfo.getStartTime())
				+ " endTime = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(endTime));
	}

	/**
	 * Stops the player if it is playing, then opens the date search with the event list when the
	 * category is 2 and the full-time list otherwise. The chosen time comes back in
	 * onActivityResult.
	 */
	private void openSearchDate() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		Intent intent = new Intent(this, VsaasSearchDateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("list",
				cloudInfo.getCategory() == 2 ? eventList : fullTimeList);
		bundle.putInt("category", cloudInfo.getCategory());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SEARCH_DATE);
	}

	/**
	 * Stops the player the same way, then opens the settings screen with the uid and the device
	 * name; its result is not used.
	 */
	private void openSettings() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		Intent intent = new Intent(this, VsaasSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putString("deviceName", deviceName);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SETTING);
	}

	/**
	 * Clears the list first so a reload does not add duplicates. The query ends one minute before
	 * now, so with now at 600000 it covers the cloud start time up to 540000.
	 */
	private void loadEventRecordings() {
		eventList.clear();

		long endTime = System.currentTimeMillis() - EVENT_DURATION_MS;
		long startTime = cloudInfo.getStartTime();
		VsaasLogUtils.logI(TAG, "--getEvents--" + "startTime："
				+ timeline.getTimes(startTime) + "，" + "endTime："
				+ timeline.getTimes(endTime));
		VS3Method.listEventRecordings(VsaasMainActivity.getToken(), uid, startTime, endTime,
				recordingsCallback);
	}

	/**
	 * Clears the full-time list, then queries the same window as the event query, ending one
	 * minute before now; the answer arrives in fullTimesCallback.
	 */
	private void loadFullTimeRecordings() {
		fullTimeList.clear();

		long endTime = System.currentTimeMillis() - TIMELINE_STEP_MS;
		long startTime = cloudInfo.getStartTime();
		VS3Method.listFullTimeRecordings(VsaasMainActivity.getToken(), uid, startTime, endTime,
				fullTimesCallback);
	}

	/**
	 * Called only from fullTimesCallback after a list arrives, over the same window as the
	 * full-time query.
	 */
	private void loadFullTimeTags() {
		long endTime = System.currentTimeMillis() - TIMELINE_STEP_MS;
		long startTime = cloudInfo.getStartTime();
		VS3Method.listFullTimeTags(VsaasMainActivity.getToken(), uid, startTime, endTime,
				fullTagsCallback);
	}

	/**
	 * Cancels any running ticker, then schedules one that first fires after a minute and then
	 * every minute. Each tick moves the cursor forward a minute and stretches the end to now, so a
	 * cursor at 10:00:00 reads 10:01:00 after the first tick.
	 */
	private void startTimelineTicker() {
		stopTimelineTicker();
		timelineTask = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						timeline.setTime(timeline.getTime() + TIMELINE_STEP_MS, true);
						timeline.setEnd(System.currentTimeMillis());
						playbackTimeText.setText(dateTimeFormat.format(new Date(timeline.getTime())));
					}
				});
			}
		};
		timelineFuture = executor.scheduleAtFixedRate(timelineTask, TIMELINE_STEP_MS,
				TIMELINE_STEP_MS, TimeUnit.MILLISECONDS);
	}

	private void stopTimelineTicker() {
		if (timelineFuture != null) {
			timelineFuture.cancel(true);
		}
	}

	/**
	 * Same flow as startStreamPlayback but for the live URL. An error message carries
	 * LIVE_VIEW_TAG and no time, so its retry fetches live again.
	 */
	private void startLivePlayback() {
		showLoadingState();
		executor.submit(new Runnable() {

			@Override
			public void run() {
				String liveURL = String.format(LIVE_URL_FORMAT, uid);
				OkHttpClient httpClient = new OkHttpClient();
				log("doLiveViewURL: " + liveURL);
				Call call = httpClient.newCall(buildRequest(liveURL, "GET", null));
				Response response;
				try {
					response = call.execute();
					JSONObject jsonObject = new JSONObject(response.body().string());
					int code = jsonObject.getInt("code");
					log("doLiveViewURL jsonObject: " + jsonObject.toString());
					if (code == 1) {
						String m3u8Url = jsonObject.getString("m3u8_URL");
						m3u8Url = URLDecoder.decode(m3u8Url);
						Bundle bundle = new Bundle();
						bundle.putString(URL_KEY, m3u8Url);

						Message msg = playerHandler.obtainMessage();
						msg.what = MSG_LIVE_READY;
						msg.setData(bundle);
						playerHandler.sendMessage(msg);
					} else {
						Message msg = playerHandler.obtainMessage();
						msg.what = MSG_SHOW_ERROR;
						msg.obj = LIVE_VIEW_TAG;
						playerHandler.sendMessage(msg);
					}

				} catch (IOException | JSONException e) {
					e.printStackTrace();
					playerHandler.obtainMessage(MSG_SHOW_ERROR, LIVE_VIEW_TAG).sendToTarget();
				}
			}
		});
	}

	/**
	 * Keeps the loading panel up until playback actually begins, then hides it on the UI thread.
	 */
	private void hideLoadingWhenPlaying() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// This runs on an executor thread and checks once a second. It returns only after
				// the player reports playing, or when onDestroy's shutdownNow interrupts it.
				while (!mediaPlayer.isPlaying()) {
					try {
						Thread.sleep(ONE_SECOND_MS);
					} catch (InterruptedException e) {
						return;
					}
				}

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
	 * The search screen returns the chosen time under "time"; it is applied with
	 * setTimeWithListener and the label is updated. Other results, including the one from
	 * settings, are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == REQUEST_SEARCH_DATE) && (resultCode == RESULT_OK)) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				long time = bundle.getLong("time");
				timeline.setTimeWithListener(time, true);
				playbackTimeText.setText(dateTimeFormat.format(new Date(timeline.getTime())));
			}
		}
	}

	/**
	 * Routes clicks by view id. The fullscreen button only requests landscape, and the back key
	 * returns to portrait. A video tap toggles the bars with slide animations in landscape only,
	 * and does nothing in portrait.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == btnBack.getId()) {
			finish();

		} else if (id == btnSearch.getId()) {
			openSearchDate();

		} else if (id == btnFullscreen.getId()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else if (id == btnSetting.getId()) {
			openSettings();

		} else if (id == videoLayout.getId() && getResources()
				.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			if (controlsVisible) {
				topBarLayout.setVisibility(View.GONE);
				topBarLayout.startAnimation(
						AnimationUtils.loadAnimation(this, R.anim.vsaas_topbar_slide_hide));
				timeLayout.setVisibility(View.GONE);
				timeLayout.startAnimation(
						AnimationUtils.loadAnimation(this, R.anim.vsaas_bottombar_slide_hide));
			} else {
				topBarLayout.setVisibility(View.VISIBLE);
				topBarLayout.startAnimation(
						AnimationUtils.loadAnimation(this, R.anim.vsaas_topbar_slide_show));
				timeLayout.setVisibility(View.VISIBLE);
				timeLayout.startAnimation(
						AnimationUtils.loadAnimation(this, R.anim.vsaas_bottombar_slide_show));
			}
			controlsVisible = !controlsVisible;
		}
	}

	/**
	 * Applies the layout again for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutForOrientation();
	}

	/**
	 * Reads the cloud info, uid and device name from the extras, binds the views and click
	 * handlers, and creates the player and the executor. It then starts the live fetch and the
	 * recording query chosen by category: 2 means events, any other value means full-time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();

		setContentView(R.layout.vsaas_activity_liveview);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cloudInfo = extras.getParcelable("cloudInfo");
			uid = extras.getString("UID");
			deviceName = extras.getString("name");
		}

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(deviceName);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(VsaasLiveViewActivity.this);

		btnSearch = (ImageButton) findViewById(R.id.btn_serach);
		btnSearch.setOnClickListener(VsaasLiveViewActivity.this);

		btnFullscreen = (ImageButton) findViewById(R.id.btn_fullscreen);
		btnFullscreen.setOnClickListener(VsaasLiveViewActivity.this);

		btnSetting = (ImageButton) findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(VsaasLiveViewActivity.this);

		mediaPlayer = new MediaPlayer();

		surfaceView = (SurfaceView) findViewById(R.id.videoView);
		// The player gets its display and listeners only once the surface exists; the orientation
		// layout is applied at the same moment.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				mediaPlayer.setDisplay(surfaceholder);
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.setOnErrorListener(errorListener);
				mediaPlayer.setOnCompletionListener(completionListener);
				updateLayoutForOrientation();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {

			}
		});

		// Five core threads, each named after TAG with a running count, such as TAG_Thread 0, so
		// fetches, the seek, the ticker and the poll can overlap.
		executor = new ScheduledThreadPoolExecutor(5, new ThreadFactory() {
			AtomicInteger threadCount = new AtomicInteger(0);

			@Override
			public Thread newThread(@NonNull Runnable runnable) {
				Thread thread = new Thread(runnable);
				thread.setName(TAG + "_Thread " + threadCount.getAndIncrement());
				return thread;
			}
		});

		topBarLayout = (RelativeLayout) findViewById(R.id.layout_top_bar);
		timeLayout = (RelativeLayout) findViewById(R.id.layout_time);
		searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
		videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
		videoLayout.setOnClickListener(VsaasLiveViewActivity.this);
		playbackTimeText = (TextView) findViewById(R.id.tv_playback_time);
		moveTimeText = (TextView) findViewById(R.id.tv_movetime);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress = (ProgressBar) findViewById(R.id.pbar_loading);
		loadingImage = (ImageView) findViewById(R.id.image_loading);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		moveTimeLayout = (LinearLayout) findViewById(R.id.layout_movetime);
		noRecordLayout = (RelativeLayout) findViewById(R.id.layout_no_record);

		timelinePicker = (TimelinePicker) findViewById(R.id.picker);
		timeline = (Timeline) findViewById(R.id.timeline);
		timeline.setTimelineListener(timelineListener);
		// initTimeline first runs through layoutListener, after the timeline has been laid out.
		timeline.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		startLivePlayback();

		if (cloudInfo.getCategory() == 2) {
			loadEventRecordings();
		} else {
			loadFullTimeRecordings();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The fetches, the pending seek, the ticker and the poll end with the screen.
		executor.shutdownNow();
		// The player is stopped when it is playing, and released in every state.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * In landscape the back key switches to portrait and is consumed; in portrait it falls through
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (getResources().getConfiguration().orientation
						== Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
