/*
 * Runs the home screen: a single-column list of cloud cameras backed by the static VSAAS_CAMERAS
 * list, with pull-to-refresh, add-device entry points and a tips panel for the empty and
 * server-failure states. Each onResume calls refreshDevices, which clears the list and then
 * queries the devices and the playback domains side by side. The device callback builds the
 * cameras, requests each camera's plan and swaps the new list in on the UI thread. Tips changes go
 * through handler messages, and the currentState they set decides what onClick does. Static fields
 * share the token, the web domains and the camera list with other activities.
 */
package com.tutk.vsaas.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.SelvoVo.login.Login;
import com.SelvoVo.playback.Playback;
import com.SelvoVo.playback.PlaybackInfo;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.add.VsaasLanSearchDeviceActivity;
import com.tutk.vsaas.cloud.activity.add.VsaasLocalDeviceActivity;
import com.tutk.vsaas.cloud.activity.event.VsaasEventListActivity;
import com.tutk.vsaas.cloud.activity.liveview.VsaasLiveViewActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.base.BaseRecyclerViewAdapter;
import com.tutk.vsaas.cloud.base.ViewHolder;
import com.tutk.vsaas.cloud.base.WeakReferenceHandler;
import com.tutk.vsaas.cloud.dialog.AddDeviceDialog;
import com.tutk.vsaas.cloud.dialog.CustomAlertDialog;
import com.tutk.vsaas.cloud.obj.CloudInfo;
import com.tutk.vsaas.cloud.obj.VsaasCamera;
import com.tutk.vsaas.cloud.utils.PlanUtils;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;

import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * <p>文件描述：[VsaasMainActivity]</p>
 * 主页
 */
public class VsaasMainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for the screens started from here. onActivityResult acts only on
	 * REQUESTCODE_LOGIN and REQUESTCODE_ACCOUNT.
	 */
	public static final int REQUESTCODE_LOGIN = 1;
	public static final int REQUESTCODE_ADD = 2;
	public static final int REQUESTCODE_ACCOUNT = 0x03;
	public static final int REQUESTCODE_LIVEVIEW = 0x04;
	public static final int REQUESTCODE_PLAN = 0x05;
	public static final int REQUESTCODE_EVENT_LIST = 0x06;
	/**
	 * The result code VsaasAccountActivity returns when the user confirms log out.
	 */
	public static final int RESULTCODE_LOG_OUT = 10;
	public static String PLAYBACK_DOMAIN;
	public static String FRONTEND_DOMAIN;
	/**
	 * The what codes for handler. MSG_SHOW_TIPS carries one of the two state strings below in
	 * msg.obj.
	 */
	private final int MSG_HIDE_TIPS = 0;
	private final int MSG_SHOW_TIPS = 1;
	private final int MSG_DEVICE_REMOVED = 2;
	/**
	 * These strings are compared with equals, so handler messages and currentState must use these
	 * same constants.
	 */
	private final String noDeviceState = "NO_DEVICE";            //没有设备
	private final String serverFailedState = "SERVER_FAILED";    //获取设备列表失败，NetWork failed

	private RelativeLayout tipsLayout;
	private ImageButton addDeviceButton;
	private ImageButton tipsButton;
	private TextView tipsText;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * The last tips state shown, null until a tip is first shown. onClick reads it, and hiding the
	 * tips leaves it unchanged.
	 */
	private String currentState = null;
	private FrameLayout addLocalDeviceLayout;
	private FrameLayout addNewDeviceLayout;
	private RelativeLayout cancelLayout;
	/**
	 * Static and also the data of cameraAdapter, so each change must happen on the UI thread and
	 * be followed by a notify call on the adapter.
	 */
	public static final ArrayList<VsaasCamera> VSAAS_CAMERAS = new ArrayList<>();
	/**
	 * Holds the session whose user token getToken returns.
	 */
	public static Login login = new Login();

	private WeakReferenceHandler handler = new WeakReferenceHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj holds a state string only for MSG_SHOW_TIPS. sendEmptyMessage leaves it
			// null, which the cast accepts.
			String state = (String) msg.obj;
			switch (msg.what) {
				case MSG_HIDE_TIPS:
					tipsLayout.setVisibility(View.GONE);
					addDeviceButton.setEnabled(true);
					break;
				case MSG_SHOW_TIPS:
					// NO_DEVICE sets the add icon and enables the add button. SERVER_FAILED shows
					// the failure icon and disables the add button, leaving the tips button as the
					// way to retry. Any other string changes only the panel's visibility.
					if (noDeviceState.equals(state)) {
						currentState = state;
						tipsButton.setBackgroundResource(R.drawable.vsaas_ic_add_cloud);
						tipsText.setText(getResources().getString(R.string.vsaas_txt_no_device));
						addDeviceButton.setEnabled(true);
					} else if (serverFailedState.equals(state)) {
						currentState = state;
						tipsButton.setBackgroundResource(R.drawable.vsaas_ic_connectionfailed);
						tipsText.setText(getResources().getString(R.string.vsaas_txt_connect_server_fail));
						addDeviceButton.setEnabled(false);
					}
					tipsLayout.setVisibility(View.VISIBLE);

					break;
				case MSG_DEVICE_REMOVED:
					//删除列表中的设备
					Toast.makeText(VsaasMainActivity.this, getResources().getString(R.string.vsaas_tips_remove_camera_ok), Toast.LENGTH_SHORT).show();
					// When a deletion empties the list, the panel reappears with whatever icon and
					// text it last held.
					if (VSAAS_CAMERAS != null && VSAAS_CAMERAS.size() == 0) {
						tipsLayout.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};

	static {
		// Captured before the default is replaced, so the new verifier delegates to the platform
		// check rather than to itself.
		final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// Only the listed hosts pass hostname verification
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			// Hostnames are compared with this list ignoring case.
			final String[] hosts = new String[]{"s3.amazonaws.com", "storage-bucket.example", "media-playback.example"};

			@Override
			public boolean verify(String hostname, SSLSession session) {
				boolean isMatch = false;
				VsaasLogUtils.logI("DefaultHostnameVerifier", "verify: hostname = " + hostname);
				for (int i = 0; i < hosts.length; i++) {
					if (hosts[i].equalsIgnoreCase(hostname)) {
						isMatch = true;
						break;
					}
				}
				// Both checks must pass. A host outside the list fails without reaching the
				// platform check, and a listed host still fails if the platform rejects the
				// session for that name. The replacement applies to every HttpsURLConnection once
				// this class is initialized.
				return isMatch && platformVerifier.verify(hostname, session);
			}
		});
	}

	private void initView() {
		getBar_text().setText(getResources().getString(R.string.vsaas_txt_vsaas));
		// The right bar button opens the account page.
		getRightImageButton().setVisibility(View.VISIBLE);
		getRightImageButton().setBackgroundResource(R.drawable.vsaas_btn_account_selector);
		getRightImageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAccount();
			}
		});
		setContentView(R.layout.vsaas_activity_main);
		addDeviceButton = (ImageButton) findViewById(R.id.btn_add_device);
		addDeviceButton.setOnClickListener(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(refreshListener);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// One span in vertical orientation gives a single column.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		// The adapter reads VSAAS_CAMERAS directly, so the list is not copied.
		recyclerView.setAdapter(cameraAdapter);
		tipsLayout = (RelativeLayout) findViewById(R.id.layout_tips);
		tipsButton = (ImageButton) findViewById(R.id.image_btn_tips);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		tipsButton.setOnClickListener(this);
	}

	private Playback.OnPlaybackResp playbackListener = new Playback.OnPlaybackResp() {
		@Override
		public void OnSuccess(PlaybackInfo playback_info, int status_code) {
			if (playback_info != null && 1 == status_code) {
				PLAYBACK_DOMAIN = "https://" + playback_info.playback_domain;
				FRONTEND_DOMAIN = "https://" + playback_info.frontend_domain;
			}
		}

		// A failure is ignored, so the domains keep their last values.
		@Override
		public void OnFail(String error, int status_code) {

		}
	};

	/**
	 * webKey chooses the login or logout page, and the result comes back under REQUESTCODE_LOGIN.
	 */
	private void openLogin(final int webKey) {
		Intent intent = new Intent(this, VsaasWebLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("web_key", webKey);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE_LOGIN);
	}

	/**
	 * index is the adapter position at click time. channel is always 0; mode is 1 from the event
	 * button and 2 from the archive button.
	 */
	private void openEventList(final int index, final int mode) {
		VsaasCamera camera = VSAAS_CAMERAS.get(index);
		Intent intent = new Intent(this, VsaasEventListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", camera.getUid());
		bundle.putString("nickname", camera.getNickName());
		bundle.putString("account", camera.getAccount());
		bundle.putString("password", camera.getPassword());
		bundle.putInt("channel", 0);
		bundle.putInt("mode", mode);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE_EVENT_LIST);
	}

	//打开搜索设备页面
	private void openLanSearch() {
		// Uses REQUESTCODE_ADD, which onActivityResult ignores. The list is updated because
		// onResume refreshes it on return.
		Intent intent = new Intent(this, VsaasLanSearchDeviceActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE_ADD);
	}

	/**
	 * Reached only when the camera has CloudInfo, which is passed on as a Parcelable.
	 */
	private void openLiveView(int index) {
		VsaasCamera camera = VSAAS_CAMERAS.get(index);
		Intent intent = new Intent(this, VsaasLiveViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("UID", camera.getUid());
		bundle.putString("name", camera.getNickName());
		bundle.putParcelable("cloudInfo", camera.getCloudInfo());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE_LIVEVIEW);
	}

	/**
	 * Shares REQUESTCODE_ADD with the LAN search, and the onResume refresh picks up the new
	 * device.
	 */
	private void openLocalDevice() {
		Intent intent = new Intent(this, VsaasLocalDeviceActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE_ADD);
	}

	/**
	 * index is the position from the long click and is used both for the uid and for the removal.
	 */
	private void deleteCamera(final int index) {
		showCustomProgressDialog();
		VS3Method.deleteDevice(getToken(), VSAAS_CAMERAS.get(index).getUid(), new Device.OnDeviceResp() {
			@Override
			public void OnDev(final Device.Dev dev, final int statusCode) {
				log("taskDeleteDevice OnDevs status_code == " + statusCode);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissCustomProgressDialog();
						// Only 204 counts as deleted. Any other status, like OnFail, shows the
						// server-failed tips, which also disables the add button.
						if (204 == statusCode) {
							VSAAS_CAMERAS.remove(index);
							cameraAdapter.notifyItemRemoved(index);
							// The handler shows the toast and, if the list is now empty, the tips
							// panel.
							handler.sendEmptyMessage(MSG_DEVICE_REMOVED);
						} else {
							Message msg = new Message();
							msg.what = MSG_SHOW_TIPS;
							msg.obj = serverFailedState;
							handler.sendMessage(msg);
						}
					}
				});
			}

			@Override
			public void OnFail(String error, final int statusCode) {
				VsaasLogUtils.logI(TAG, "deleteDevice OnFail status_code = " + statusCode + "，error = " + error);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissCustomProgressDialog();
						Message msg = new Message();
						msg.what = MSG_SHOW_TIPS;
						msg.obj = serverFailedState;
						handler.sendMessage(msg);
					}
				});
			}
		});
	}

	private void openAccount() {
		Intent intent = new Intent(this, VsaasAccountActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE_ACCOUNT);
	}

	private void openFrontend() {
		Intent intent = new Intent(this, VsaasWebLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", FRONTEND_DOMAIN);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE_PLAN);
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The swipe spinner stops at once, because the progress dialog shows the progress
			// instead.
			swipeRefreshLayout.setRefreshing(false);
			refreshDevices();
		}
	};


	//刷新页面
	private void refreshDevices() {
		// Disabled so that a second pull cannot start while this request runs. Both device
		// callbacks turn it back on.
		swipeRefreshLayout.setEnabled(false);
		// Clearing and notifying before the request keeps the adapter in step with the emptied
		// shared list.
		VSAAS_CAMERAS.clear();
		handler.sendEmptyMessage(MSG_HIDE_TIPS);
		cameraAdapter.notifyDataSetChanged();
		showCustomProgressDialog();
		// The two queries run independently, and only the device query drives the dialog and the
		// swipe state.
		VS3Method.listDevices(getToken(), deviceListener);
		VS3Method.queryPlaybackDomain(getToken(), playbackListener);
	}

	private Device.OnDevicesResp deviceListener = new Device.OnDevicesResp() {
		@Override
		public void OnDevs(final Device.Dev[] devs, final int statusCode) {
			log("listDevices OnDevs status_code == " + statusCode);
			// Filled here and put into VSAAS_CAMERAS on the UI thread, in place of what an earlier
			// overlapping refresh put there.
			final ArrayList<VsaasCamera> cameras = new ArrayList<>();
			if (devs != null) {
				final int length = devs.length;
				VsaasLogUtils.logI(TAG, "设备数量：" + length);
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						Device.Dev dev = devs[i];
						log("listDevices name = " + dev.Nickname + " uid == " + dev.UUID);
						// Newlines are removed from the nickname before it is stored.
						final VsaasCamera camera = new VsaasCamera(dev.UUID, dev.Password, dev.Nickname.replace("\n", ""), dev.UserName);
						cameras.add(camera);
						// One plan request per camera. Its row stays disabled until the answer
						// marks the camera.
						PlanUtils.doContract(getToken(), camera.getUid(), new PlanUtils.OnPlanListener() {
							@Override
							public void onNetFailed(int errorCode) {
								// A failed plan request leaves the row disabled and requests no
								// redraw.
								camera.setRequestPlanSuccess(false);
								log("获取购买计划失败，errorCode = " + errorCode);
							}

							@Override
							public void onNetSuccess(boolean isSuccess, CloudInfo cloudInfo) {
								// requestPlanSuccess becomes true even when isSuccess is false,
								// but cloudInfo then stays null, so tapping that enabled row opens
								// the frontend page instead of live view.
								if (isSuccess) {
									camera.setCloudInfo(cloudInfo);
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										camera.setRequestPlanSuccess(true);
										// Skipped when a refresh has replaced the list in the
										// meantime.
										int index = VSAAS_CAMERAS.indexOf(camera);
										if (index >= 0) {
											cameraAdapter.notifyItemChanged(index);
										}
									}
								});
							}
						});
					}

				}
			} else if (1 == statusCode && devs == null) {
				Message msg = new Message();
				msg.what = MSG_SHOW_TIPS;
				msg.obj = noDeviceState;
				handler.sendMessage(msg);
				log("暂无设备，提示添加设备");
			}

			// Runs for every response, including a non-1 status with null devs. The list is
			// therefore always replaced, the dialog closed and refresh turned back on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VSAAS_CAMERAS.clear();
					VSAAS_CAMERAS.addAll(cameras);
					cameraAdapter.notifyDataSetChanged();
					dismissCustomProgressDialog();
					swipeRefreshLayout.setEnabled(true);
				}
			});
		}

		@Override
		public void OnFail(String error, int statusCode) {
			// refreshDevices has already cleared the list, so a failure shows the server-failed
			// tips over an empty list.
			log("listDevices OnFail status_code = " + statusCode + "，error = " + error);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = MSG_SHOW_TIPS;
					msg.obj = serverFailedState;
					handler.sendMessage(msg);
					dismissCustomProgressDialog();
					swipeRefreshLayout.setEnabled(true);
				}
			});
		}
	};

	private BaseRecyclerViewAdapter cameraAdapter = new BaseRecyclerViewAdapter(this, R.layout.vsaas_item_device_list, VSAAS_CAMERAS) {
		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			super.onBindViewHolder(holder, position);
			VsaasCamera camera = VSAAS_CAMERAS.get(position);
			TextView nickName = (TextView) holder.getView(R.id.tv_nick_name);
			nickName.setText(camera.getNickName());
			// A row stays disabled and greyed until the plan answer for its camera arrives.
			if (camera.isRequestPlanSuccess()) {
				holder.itemView.setEnabled(true);
				nickName.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.itemView.setEnabled(false);
				nickName.setTextColor(getResources().getColor(R.color.color_hint_white));
			}
			ImageButton eventButton = (ImageButton) holder.getView(R.id.btn_event);
			eventButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition is read at click time, so removals made since binding are
					// taken into account.
					openEventList(holder.getAdapterPosition(), 1);
				}
			});
			ImageButton archiveButton = (ImageButton) holder.getView(R.id.btn_archive);
			archiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openEventList(holder.getAdapterPosition(), 2);
				}
			});
		}

		@Override
		public void onClick(int position) {
			// Without CloudInfo the frontend web page opens; with it, live view opens.
			if (VSAAS_CAMERAS.get(position).getCloudInfo() == null) {
				openFrontend();
			} else {
				openLiveView(position);
			}
		}

		@Override
		public void onLongClick(final int position) {
			showDeleteConfirm(position);
		}

		// Yes calls deleteCamera with the position from the long click, and No only closes the
		// dialog.
		private void showDeleteConfirm(final int position) {
			final CustomAlertDialog alertDialog = new CustomAlertDialog(VsaasMainActivity.this, null, getString(R.string.vsaas_tips_remove_camera_confirm), getString(R.string.vsaas_txt_no), getString(R.string.vsaas_txt_yes));
			alertDialog.show();
			alertDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickLister() {
				@Override
				public void leftClick(DialogInterface dialog) {
					alertDialog.dismiss();
				}

				@Override
				public void rightClick(DialogInterface dialog) {
					deleteCamera(position);
				}
			});
		}
	};

	/**
	 * Reads the token from the static login, so other activities use the same session.
	 */
	public static String getToken() {
		return login.getUser().Token;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		if (TextUtils.isEmpty(getToken())) {
			openLogin(VsaasWebLoginActivity.WEB_TYPE_LOGIN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after login, after adding a device and
		// after live view.
		refreshDevices();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUESTCODE_LOGIN:
				// Only RESULT_CANCELED finishes this screen, passing the cancel on to its own
				// caller. Other non-OK codes are ignored.
				if (resultCode != RESULT_OK && resultCode == RESULT_CANCELED) {
					setResult(RESULT_CANCELED);
					finish();
				}
				break;
			case REQUESTCODE_ACCOUNT:
				// A log out confirmed on the account page reopens the web page in logout mode.
				if (resultCode == RESULTCODE_LOG_OUT) {
					openLogin(VsaasWebLoginActivity.WEB_TYPE_LOGOUT);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A null state counts as no-device, so before any tip is shown the add and tips buttons
		// open the add dialog. In the server-failed state only the tips button acts, and it
		// retries the refresh.
		if (noDeviceState.equals(currentState) || TextUtils.isEmpty(currentState)) {
			if (id == addDeviceButton.getId() || id == tipsButton.getId()) {
				showAddDeviceDialog();
			}
		} else if (serverFailedState.equals(currentState)) {
			if (id == tipsButton.getId()) {
				refreshDevices();
			}
		}

	}

	private void showAddDeviceDialog() {
		final AddDeviceDialog dialog = new AddDeviceDialog(this);
		dialog.show();
		addLocalDeviceLayout = (FrameLayout) dialog.findViewById(R.id.layout_add_local_device);
		addNewDeviceLayout = (FrameLayout) dialog.findViewById(R.id.layout_add_new_device);
		cancelLayout = (RelativeLayout) dialog.findViewById(R.id.layout_cancel);

		// Each option closes the dialog before starting its screen.
		addLocalDeviceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openLocalDevice();
			}
		});

		addNewDeviceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openLanSearch();
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
