/*
 * Changes a camera's password on the cloud service. onCreate takes the camera uid from the extras
 * and initView sets up the save button and three password fields. Tapping save trims the fields,
 * validateInput checks them against the cached camera list and against each other, and only then
 * updatePassword sends the new password with VS3Method.updateDevice. Callback results are handled
 * through runOnUiThread: status 1 notifies the optional cloud listener, shows a toast and finishes
 * with RESULT_OK, and every other outcome keeps the page open with a failure dialog.
 */
package com.tutk.vsaas.cloud.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.base.VsaasCloud;
import com.tutk.vsaas.cloud.obj.VsaasCamera;

/*
 * Change Password Page
 */
public class VsaasChangePasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText oldPasswordEdit,newPasswordEdit,confirmPasswordEdit;
	/**
	 * Null when the page was started without extras.
	 */
	private String uid;

	private void initView() {
		getBar_text().setText(getString(R.string.vsaas_txt_change_password));
		getRightImageButton().setVisibility(View.VISIBLE);
		getRightImageButton().setBackgroundResource(R.drawable.vsaas_btn_save_selector);
		getRightImageButton().setOnClickListener(this);
		
		setContentView(R.layout.vsaas_activity_changepassword);
		
		oldPasswordEdit = (EditText)findViewById(R.id.edt_old_password);
		newPasswordEdit = (EditText)findViewById(R.id.edt_new_password);
		confirmPasswordEdit = (EditText)findViewById(R.id.edt_confirm_password);
	}
	
	//网络请求
	private void updatePassword(final String uid, final String password){
		// The progress dialog stays up until one of the callbacks dismisses it.
		showCustomProgressDialog();
		// The request body is JSON built from the key "password" and the new value, sent with the
		// token held by VsaasMainActivity.
		VS3Method.updateDevice(VsaasMainActivity.getToken(), uid, VS3Method.stringToJson("password", password),new Device.OnDeviceResp() {
			
			@Override
			public void OnDev(Device.Dev dev, final int statusCode) {
				log("updateDevice OnDev status_code == "+statusCode);
				// UI work is posted with runOnUiThread, so it runs on the main thread whatever
				// thread delivers the callback.
				runOnUiThread(new Runnable() {
					public void run() {
						dismissCustomProgressDialog();
						// Only status 1 counts as success; any other code from OnDev gets the same
						// dialog as OnFail.
						if (statusCode == 1) {
							// The listener is optional; when set, it receives the uid and the new
							// password.
							if (VsaasCloud.SVsaasCloudListener != null) {
								VsaasCloud.SVsaasCloudListener.changePassword(uid,password);
							}
							Toast.makeText(VsaasChangePasswordActivity.this, getString(R.string.vsaas_tips_edit_camera_success), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							showSingleDialog(getString(R.string.vsaas_txt_connect_server_fail));
						}
					}
				});
			}
			
			@Override
			public void OnFail(String message, final int statusCode) {
				log("updateDevice OnFail status_code == "+statusCode);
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

	//判断用户输入信息
	private boolean validateInput(String uid,String oldPassword,String newPassword,String confirmPassword) {
		// Only the camera whose uid matches is checked. For example, if stored "p1" is entered as
		// "p2", the user sees the wrong-old-password message. If no cached camera has this uid, or
		// uid is null, this check passes.
		for (VsaasCamera vsaasCamera : VsaasMainActivity.VSAAS_CAMERAS) {
			if (vsaasCamera.getUid().equals(uid) && !vsaasCamera.getPassword().equals(oldPassword)) {
				showSingleDialog(getString(R.string.vsaas_tips_old_password_is_wrong));
				return false;
			}
		}
		
		// Because the loop runs first, an empty old password for a known camera reports a wrong
		// old password, not an empty field.
		if (newPassword.length() == 0 || confirmPassword.length() == 0 || oldPassword.length() == 0) {
			showSingleDialog(getString(R.string.vsaas_tips_all_field_can_not_empty));
			return false;
		}else if(!confirmPassword.equals(newPassword)){
			showSingleDialog(getString(R.string.vsaas_tips_passwords_not_match));
			return false;
		}else if(oldPassword.equals(confirmPassword)){
			showSingleDialog(getString(R.string.vsaas_tips_old_password_is_same_new));
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == getRightImageButton().getId()){
			// Trimming drops spaces at the ends, so " abc " is checked and sent as "abc".
			String oldPassword = oldPasswordEdit.getText().toString().trim();
			String newPassword = newPasswordEdit.getText().toString().trim();
			String confirmPassword = confirmPasswordEdit.getText().toString().trim();
			if (validateInput(uid,oldPassword,newPassword,confirmPassword)) {
				updatePassword(uid,newPassword);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		initView();
	}

}
