/*
 * Settings page for one camera, which is identified by the "uid" and "deviceName" extras. Tapping
 * a row either opens the password page with the uid or, after a yes/no dialog, deletes the device
 * on the server and returns the uid with RESULT_OK. The name field is prefilled, and clicking it
 * sets nameChanged. On a back press, onKeyDown refuses an empty name. When the name was clicked
 * and differs from the original, it sends updateDeviceName and keeps the page open until the
 * response arrives.
 */
package com.tutk.vsaas.cloud.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.dialog.CustomAlertDialog;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;

/*
 * 设置页面
 */
public class VsaasSettingActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout changePasswordLayout;
	private RelativeLayout eventSettingLayout;
	private RelativeLayout recordingModeLayout;
	private RelativeLayout removeLayout;
	private RelativeLayout infoLayout;
	private String uid;
	private EditText deviceNameEdit;
	/**
	 * The name passed in by the caller; it stays the baseline that onKeyDown compares the field
	 * against.
	 */
	private String deviceName;
	/**
	 * Set by a click on the name field and never reset here; a rename is only sent when this is
	 * true.
	 */
	private boolean nameChanged = false;//名字是否改变过
	private TextView recordingModeText;

	private void initView() {
		getBar_text().setText(getString(R.string.vsaas_txt_setting));

		setContentView(R.layout.vsaas_activity_setting);

		changePasswordLayout = (RelativeLayout) findViewById(R.id.layout_change_password);
		changePasswordLayout.setOnClickListener(this);
		
		recordingModeLayout = (RelativeLayout) findViewById(R.id.layout_recording_mode);
		recordingModeLayout.setOnClickListener(this);

		eventSettingLayout = (RelativeLayout) findViewById(R.id.layout_event_setting);
		eventSettingLayout.setOnClickListener(this);
		
		infoLayout = (RelativeLayout) findViewById(R.id.layout_info);
		infoLayout.setOnClickListener(this);
		
		removeLayout = (RelativeLayout) findViewById(R.id.layout_remove);
		removeLayout.setOnClickListener(this);
		
		recordingModeText = (TextView) findViewById(R.id.tv_recording_mode);
		
		deviceNameEdit = (EditText) findViewById(R.id.edit_change_name);
		deviceNameEdit.setOnClickListener(this);
		// Prefilled with the current name, so leaving without edits sends nothing.
		deviceNameEdit.setText(deviceName);
	}
	
	//修改设备名称  网络请求
	private void updateDeviceName(String uid,String name) {
		showCustomProgressDialog();
		// The request body is JSON with the key "nickname" and the new name.
		VS3Method.updateDevice(VsaasMainActivity.getToken(), uid,
				VS3Method.stringToJson("nickname", name),
				new Device.OnDeviceResp() {

					@Override
					public void OnDev(Device.Dev dev, final int statusCode) {
						log("updateDevice OnDev status_code == " + statusCode);
						runOnUiThread(new Runnable() {
							public void run() {
								dismissCustomProgressDialog();
								// Success closes the page that back kept open; other status codes
								// show the failure dialog on it.
								if (statusCode == 1) {
									VsaasLogUtils.logI(TAG, "修改名称成功");
									finish();
								} else {
									showSingleDialog(getString(R.string.vsaas_txt_connect_server_fail));
								}
							}
						});
					}

					@Override
					public void OnFail(String message, final int statusCode) {
						log("updateDevice OnFail status_code == " + statusCode);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissCustomProgressDialog();
								showSingleDialog(getString(R.string.vsaas_txt_connect_server_fail));
							}
						});
					}
				});
	}
	
	private void initData() {

	}
	
	/**
	 * 跳转到更改密码界面
	 */
	private void openChangePassword() {
		Intent intent = new Intent(this,VsaasChangePasswordActivity.class);
		Bundle bundle = new Bundle();
		// VsaasChangePasswordActivity reads key "uid" in its onCreate. Since this uses
		// startActivity, its RESULT_OK does not come back here.
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void openRecordingMode() {
	}

	private void openEventSetting() {
	}
	
	private void openInfo() {
	}
	
	//移除设备 网络请求
	private void removeDevice(){
		showCustomProgressDialog();
		VS3Method.deleteDevice(VsaasMainActivity.getToken(), uid, new Device.OnDeviceResp() {
			
			@Override
			public void OnDev(Device.Dev dev, final int statusCode) {
				// Only 204 (deleted) finishes with RESULT_OK and returns the uid under key "uid".
				// Any other status, like OnFail, keeps the page open with the failure dialog.
				log("taskDeleteDevice OnDevs status_code == "+statusCode);
				runOnUiThread(new Runnable() {
					public void run() {
						if (204 != statusCode) {
							dismissCustomProgressDialog();
							showSingleDialog(getString(R.string.vsaas_txt_connect_server_fail));
							return;
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("uid",uid);
						intent.putExtras(bundle);
						dismissCustomProgressDialog();
						setResult(RESULT_OK,intent);
						finish();
					}
				});
			}
			
			@Override
			public void OnFail(String message, int statusCode) {
				// Message and status code are ignored; every failure shows the same dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						dismissCustomProgressDialog();
						showSingleDialog(getString(R.string.vsaas_txt_connect_server_fail));
					}
				});
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Row ids are compared in order, and the name field is checked last.
		if (id == changePasswordLayout.getId()) {
			openChangePassword();
		}else if(id == recordingModeLayout.getId()){
			openRecordingMode();
		}else if (id == eventSettingLayout.getId()) {
			openEventSetting();
		}else if(id == infoLayout.getId()){
			openInfo();
		}else if(id == removeLayout.getId()){
			// The left button ("no") only closes the dialog; the right one ("yes") starts the
			// delete request.
			final CustomAlertDialog alertDialog =  new CustomAlertDialog(this,null,getString(R.string.vsaas_tips_remove_camera_confirm),getString(R.string.vsaas_txt_no),getString(R.string.vsaas_txt_yes));
			alertDialog.show();
			alertDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickLister() {
				
				@Override
				public void rightClick(DialogInterface dialog) {
					removeDevice();
				}
				
				@Override
				public void leftClick(DialogInterface dialog) {
					alertDialog.dismiss();
				}
			});
		}
		else if (id == deviceNameEdit.getId()) {
			nameChanged = true;
			VsaasLogUtils.logI(TAG, "修改设备名称");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras both stay null.
			uid = bundle.getString("uid");
			deviceName = bundle.getString("deviceName");
		}
		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of the back key goes through the name checks.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			String newName = deviceNameEdit.getText().toString();
			// An empty name blocks leaving: the dialog is shown and true consumes the key.
			if (TextUtils.isEmpty(newName)) {
				showSingleDialog(getString(R.string.vsaas_tips_all_field_can_not_empty));
				return true;
			}
			
			// For example, with deviceName "Cam1", a clicked field holding "Cam2" sends a rename,
			// while a field holding "Cam1" falls through and back closes the page as usual.
			if (!deviceName.equals(newName) && nameChanged) {// 用户修改过名称且名称和数据库保存的不一致时 修改名称
				updateDeviceName(uid, deviceNameEdit.getText().toString());
				// The page stays open until the rename answers, so a failure is shown on it.
				return true;
			}
		}
		// Other keys, and a back press that needs no rename, get default handling.
		return super.onKeyDown(keyCode, event);
	}

}
