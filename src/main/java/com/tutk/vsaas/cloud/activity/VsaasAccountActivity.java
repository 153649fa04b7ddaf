/*
 * Shows the signed-in account's email and offers three actions: a planning web page, a
 * change-password web page and log out. onCreate builds the views and then starts one accounts
 * request, whose callback fills in the email on the UI thread. Log out makes no network call here;
 * it returns RESULTCODE_LOG_OUT to VsaasMainActivity, which then opens the login page in logout
 * mode.
 */
package com.tutk.vsaas.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.account.Account;
import com.SelvoVo.account.AccountInfo;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.dialog.CustomAlertDialog;

/**
 * <p>文件描述：[VsaasAccountActivity]</p>
 * 用户账号信息
 */
public class VsaasAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * REQUEST_CHANGE_PASSWORD and REQUEST_PLANNING are request codes for the password and planning
     * pages; onActivityResult does not act on either.
     */
    private TextView emailText;
    private RelativeLayout layoutPlanning;
    private RelativeLayout layoutChangePassword;
    private RelativeLayout layoutLogOut;
    private final int REQUEST_CHANGE_PASSWORD = 1;
    private final int REQUEST_PLANNING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before loadAccounts, because the callback writes into emailText, which
        // only initView looks up.
        initView();
        loadAccounts();
    }

    private void initView() {
        getBar_text().setText(getResources().getString(R.string.vsaas_txt_account));
        setContentView(R.layout.vsaas_activity_account);

        layoutPlanning = (RelativeLayout) findViewById(R.id.layout_planning);
        layoutPlanning.setOnClickListener(this);

        layoutChangePassword = (RelativeLayout) findViewById(R.id.layout_change_password);
        layoutChangePassword.setOnClickListener(this);

        layoutLogOut = (RelativeLayout) findViewById(R.id.layout_log_out);
        layoutLogOut.setOnClickListener(this);

        emailText = (TextView) findViewById(R.id.tv_email);
    }

    private void loadAccounts() {
        // The progress dialog opened here is closed in both the success and the failure callback,
        // so every response ends it.
        showCustomProgressDialog();
        VS3Method.getAccounts(VsaasMainActivity.getToken(), new Account.OnAccountsResp() {
            @Override
            public void OnAccounts(final AccountInfo[] accounts, final int statusCode) {
                log("getAccounts OnAccounts status_code == " + statusCode);
                // The result is handed to the UI thread before it touches the dialog or emailText.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCustomProgressDialog();
                        // The email is set only for status 1 with at least one account, and only
                        // the first account is shown. With two accounts, accounts[0].Email is
                        // shown; with an empty array, the text keeps its layout value.
                        if (1 == statusCode && accounts != null && accounts.length > 0) {
                            emailText.setText(accounts[0].Email);
                        }
                    }
                });
            }

            @Override
            public void OnFail(String s, final int statusCode) {
                log("getAccounts OnFail == " + statusCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCustomProgressDialog();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by comparing the view id with the ids of the three layouts
        // registered in initView.
        if (id == layoutPlanning.getId()) {
            Intent intent = new Intent(this, VsaasWebLoginActivity.class);
            Bundle bundle = new Bundle();
            // FRONTEND_DOMAIN is the static value that VsaasMainActivity sets from a successful
            // playback domain query; until then it is null.
            bundle.putString("url", VsaasMainActivity.FRONTEND_DOMAIN);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_PLANNING);
        } else if (id == layoutChangePassword.getId()) {
            Intent intent = new Intent(this, VsaasWebLoginActivity.class);
            Bundle bundle = new Bundle();
            // The password page is chosen by the "web_key" extra rather than by a URL.
            bundle.putInt("web_key", VsaasWebLoginActivity.WEB_TYPE_CHANGE_PASSWORD);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CHANGE_PASSWORD);
        } else if (id == layoutLogOut.getId()) {
            final CustomAlertDialog alertDialog = new CustomAlertDialog(this, null, getString(R.string.vsaas_tips_log_out), getString(R.string.vsaas_txt_no), getString(R.string.vsaas_txt_yes));
            alertDialog.show();
            alertDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickLister() {
                @Override
                public void leftClick(DialogInterface dialog) {
                    alertDialog.dismiss();
                }

                @Override
                public void rightClick(DialogInterface dialog) {
                    alertDialog.dismiss();
                    // Yes returns RESULTCODE_LOG_OUT to VsaasMainActivity and closes this page,
                    // and that activity's onActivityResult then opens login in logout mode. No
                    // only closes the dialog.
                    setResult(VsaasMainActivity.RESULTCODE_LOG_OUT);
                    finish();
                }
            });
        }
    }

}
