/*
 * Form for registering a device by UID, password and nickname, where the UID may be prefilled from
 * the "uid" extra. The title bar's save button runs saveDevice, which trims the fields and
 * validates them through checkInput. It then calls addDevice, which sends the request through
 * VS3Method.addDevice with the user's token and the fixed account "admin". Both callbacks switch
 * to the UI thread and dismiss the progress dialog. They then either return the device details to
 * the caller with RESULT_OK or show an error dialog chosen from the message or the error code.
 * initView must run before loadUidFromIntent, because the latter writes into uidEdit.
 */
package com.tutk.vsaas.cloud.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.SelvoVo.VS3Method;
import com.SelvoVo.util.AddDeviceResult;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;

import java.util.HashMap;

public class VsaasAddDeviceActivity extends BaseActivity {

    private EditText uidEdit;
    private EditText passwordEdit;
    private EditText nickNameEdit;
    private ImageButton seeButton;
    /**
     * Prefilled UID from the extras; saveDevice reads the edit box instead, so the user's edits
     * win.
     */
    private String uid;

    /**
     * Configures the title bar save button, then inflates the layout, binds the fields and wires
     * up the password visibility toggle.
     */
    private void initView() {
        getBar_text().setText(getResources().getString(R.string.vsaas_txt_add_device));
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setBackgroundResource(R.drawable.vsaas_btn_save_selector);
        getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDevice();
            }
        });
        setContentView(R.layout.vsaas_activity_add_device);

        uidEdit = (EditText) findViewById(R.id.edt_uid);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        nickNameEdit = (EditText) findViewById(R.id.edt_nick_name);
        seeButton = (ImageButton) findViewById(R.id.btn_see);

        seeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caret position is saved and restored around the input type change, so the
                // caret stays where it was.
                int selectionStart = passwordEdit.getSelectionStart();
                // The test compares against the bare visible-password variation that the else
                // branch sets. The first press, from the layout's own type, therefore shows the
                // text, and the next press matches and hides it again.
                if (passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seeButton.setBackgroundResource(R.drawable.vsaas_btn_see_h);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seeButton.setBackgroundResource(R.drawable.vsaas_btn_see_n);
                }
                passwordEdit.setSelection(selectionStart);
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed in both callbacks. The device settings travel as
     * JSON built from the map: nickname, channel "0", username and password, with type fixed at 1.
     */
    private void addDevice(final String uid, String account, String password, final String nickName) {
        showCustomProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("nickname", nickName); // (必填) 自定義的裝置昵稱
        map.put("channel", "0");
        map.put("username", account); //(必填) 裝置使用者名稱
        map.put("password", password);// (必填) 裝置登入密碼

        int type = 1;
        String user_token = VsaasMainActivity.getToken(); // 用戶登入後的Token
        VS3Method.addDevice(user_token, uid, VS3Method.stringsToJson(map), type,
                new AddDeviceResult() {
                    @Override
                    public void onFailed(final String msg, int status_code) {
                        // 錯誤回傳
                        VsaasLogUtils.logI(TAG, "addDevice onFailed code = " + status_code + "，msg = " + msg);
                        // The message is matched by substring, with "timeout" tested before
                        // "Unable to resolve host". Anything else falls through to the generic
                        // error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissCustomProgressDialog();
                                if (msg.contains("timeout")) {
                                    showSingleDialog(getString(R.string.vsaas_txt_server_no_response));
                                } else if (msg.contains("Unable to resolve host")) {
                                    showSingleDialog(getString(R.string.vsaas_txt_connect_server_fail));
                                } else {
                                    showSingleDialog(getString(R.string.vsaas_txt_wrong));
                                }
                            }
                        });
                    }

                    @Override
                    public void onResult(final AddDeviceResult result) {
                        // 回傳的result, 應在此使用result物件
                        VsaasLogUtils.logI(TAG, "addDevice onResult result == " + result.getError() + "，msg = " + result.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissCustomProgressDialog();
                                // Code 0 returns the nickname, UID, account and password to the
                                // caller under dev_nickname, dev_uid, view_acc and view_pwd. 4001
                                // reports a duplicate device, 4006 a wrong password, and
                                // UID_ILLEGAL an illegal UID. Every other code gets the generic
                                // error.
                                switch (result.getError()) {
                                    case 0:
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("dev_nickname", nickName);
                                        bundle.putString("dev_uid", uid);
                                        bundle.putString("view_acc", account);
                                        bundle.putString("view_pwd", password);
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        break;
                                    case 4001:
                                        showSingleDialog(getResources().getString(R.string.vsaas_txt_add_camera_duplicated));
                                        break;
                                    case 4006:
                                        showSingleDialog(getResources().getString(R.string.vsaas_tips_wrong_password));
                                        break;
                                    case UID_ILLEGAL:
                                        showSingleDialog(getString(R.string.vsaas_tips_uid_illegal));
                                        break;
                                    default:
                                        showSingleDialog(getString(R.string.vsaas_txt_wrong));
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * The empty check runs first, so an empty field and a wrong-length UID give only the
     * empty-field dialog. For example, a UID "ABC" with the other fields filled has length 3,
     * which is not 20, so the UID dialog shows and false is returned. Lengths are counted after
     * trimming.
     */
    private boolean checkInput(String uid, String password, String nickName) {
        boolean checkOk = false;
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(nickName)) {
            showSingleDialog(getResources().getString(R.string.vsaas_tips_all_field_can_not_empty));
        } else if (uid.length() != 20) {
            showSingleDialog(getResources().getString(R.string.vsaas_tips_dev_uid_character));
        } else {
            checkOk = true;
        }
        return checkOk;
    }

    /**
     * Bundle.getString with a default returns "" both when the key is absent and when it maps to
     * null, as with the manual-entry button on the search screen.
     */
    private void loadUidFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uid = extras.getString("uid", "");
            uidEdit.setText(uid);
        }
    }

    /**
     * The device account is always "admin"; only the password, nickname and UID come from the
     * form.
     */
    private void saveDevice() {
        String uid = uidEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String nickName = nickNameEdit.getText().toString().trim();
        if (checkInput(uid, password, nickName)) {
            addDevice(uid, "admin", password, nickName);
        }
    }

    /**
     * For request code 2 with RESULT_OK, the returned extras are copied into this activity's own
     * intent and passed on to its caller. Other codes and results are ignored.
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
        loadUidFromIntent();
    }
}
