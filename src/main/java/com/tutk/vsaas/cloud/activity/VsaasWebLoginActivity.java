/*
 * Hosts a WebView that shows a web login, logout or change-password page, chosen by the int extra
 * under WEB_KEY, and ends the screen once a navigation shows the flow is done. onCreate reads the
 * extras, configures the WebView, picks the start URL by mode, installs a progress client and a
 * navigation client, and only then loads the page. In login mode, a gateway URL that the shared
 * login object recognises as a token URL goes to that object along with a Base64 copy, and its
 * callbacks set the result and finish. Reaching the profile URL, or the login URL during logout,
 * also finishes the screen. The back key walks the WebView history before it cancels.
 */
package com.tutk.vsaas.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.SelvoVo.login.Login;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.base.BaseActivity;
import com.tutk.vsaas.cloud.dialog.CustomProgressDialog;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class VsaasWebLoginActivity extends BaseActivity {

    /**
     * Mode values read from the WEB_KEY extra; any other value, including the default -1, matches
     * no switch case, so the URL passed under WEB_URL is loaded unchanged.
     */
    public static final int WEB_TYPE_LOGIN = 1;
    public static final int WEB_TYPE_LOGOUT = 2;
    public static final int WEB_TYPE_CHANGE_PASSWORD = 3;

    public static final String WEB_URL = "url";
    public static final String WEB_KEY = "web_key";

    private final String tag = VsaasWebLoginActivity.class.getSimpleName();

    private WebView webView;
    private String url;
    /**
     * Read from VsaasMainActivity in onCreate; it is embedded in the logout URL and masked in the
     * log line.
     */
    private String token = null;
    private int webType = -1;
    private CustomProgressDialog progressDialog;

    /**
     * Base64 of the URL's bytes in the platform default charset; NO_WRAP keeps the output on one
     * line. For example, "ab" gives "YWI=". The result is passed to the login object next to the
     * raw URL.
     */
    private String encodeUrl(String url) {
        return new String(android.util.Base64.encode(url.getBytes(), android.util.Base64.NO_WRAP));
    }

    /**
     * Reports true only when a connectivity manager exists and its active network is both
     * connected and in state CONNECTED. A missing manager or no active network gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeakReference<VsaasWebLoginActivity> instance = new WeakReference<VsaasWebLoginActivity>(this);
        progressDialog = new CustomProgressDialog(instance.get(), getString(R.string.vsaas_txt_loading));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webType = bundle.getInt(WEB_KEY, -1);
            url = bundle.getString(WEB_URL, null);
        }

        setContentView(R.layout.vsaas_activity_login);

        webView = findViewById(R.id.web_view);

        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportZoom(true); //是否可以缩放
        webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        webView.getSettings().setDisplayZoomControls(false); //设置不显示缩放按钮
        webView.getSettings().setUseWideViewPort(true); //扩大比例的缩放

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Read before the switch because the logout URL embeds it.
        token = VsaasMainActivity.getToken();
        String lastUrl;
        switch (webType) {
            case WEB_TYPE_LOGIN:
                // Login mode always uses this fixed URL, replacing any WEB_URL extra.
                lastUrl = "https://stg-gateway.example/oauth/login/?vendor_id=YOUR_VENDOR_ID&vsaas_appcb=1";
                url = lastUrl;
                break;
            case WEB_TYPE_LOGOUT:
                lastUrl = "https://stg-gateway.example/oauth/login/?vendor_id=YOUR_VENDOR_ID&vsaas_appcb=1";
                // The login URL is percent-encoded so that its '?', '=' and '&' travel inside the
                // single next parameter; for example, "a=1&b" becomes "a%3D1%26b".
                String encode = URLEncoder.encode(lastUrl);
                url = String.format("https://stg-gateway.example/oauth/logout/?token=%s&next=%s", token, encode);
                // The shared user's token is cleared before the logout page even loads; the local
                // token field keeps the old value for building the URL and masking the log.
                VsaasMainActivity.login.getUser().Token = null;
                break;
            case WEB_TYPE_CHANGE_PASSWORD:
                url = "https://stg-oauth.example/accounts/change_password/";
                break;
        }

        // Only whether a token exists is logged, never the token itself, also not inside the logout URL.
        VsaasLogUtils.logI(tag, "mToken = " + (token == null ? "null" : "***") + "，key = " + webType + "，loadURL = "
                + (token == null || url == null ? url : url.replace(token, "***")));

        // Progress below 100 shows the dialog if it is hidden, and 100 dismisses it. This overlaps
        // with onPageStarted and onPageFinished, which also show and dismiss the same dialog.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                VsaasLogUtils.logI(tag, " newProgress == " + newProgress);

                if (newProgress >= 100) {
                    progressDialog.dismiss();
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
                VsaasLogUtils.logI(tag, " == onPageFinished == ");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
                VsaasLogUtils.logI(tag, " == onPageStarted == ");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // After logging, the call to super applies WebViewClient's default handling, which
                // cancels the load.
                VsaasLogUtils.logE(tag, " onReceivedSslError == " + error.toString());

                super.onReceivedSslError(view, handler, error);

            }

            // Returning true stops the WebView from loading the URL itself. isNeedReturn stays
            // true except for a non-token gateway URL in login mode. The final branch loads the
            // URL explicitly and still returns true.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                boolean isNeedReturn = true;

                try {
                    String decode = URLDecoder.decode(url, "utf-8");
                    VsaasLogUtils.logI(tag, "shouldOverrideUrlLoading  url == " + decode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // This is a substring test, so any URL that contains the gateway address counts,
                // as long as the screen is in login mode.
                if (url.contains("https://stg-gateway.example") && WEB_TYPE_LOGIN == webType) {
                    // OnFail posts its toast, its result and finish to the UI thread. OnSuccess
                    // calls setResult and finish directly.
                    final Login.OnLogin onlogin = new Login.OnLogin() {
                        @Override
                        public void OnFail(String msg, int statusCode) {
                            //登录失败
                            VsaasLogUtils.logI(tag, "shouldOverrideUrlLoading  OnFail status_code == " + statusCode);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VsaasWebLoginActivity.this,
                                            getResources().getString(R.string.vsaas_txt_failed_login),
                                            Toast.LENGTH_SHORT).show();
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void OnSuccess(Login.User user, int statusCode) {
                            VsaasLogUtils.logI(tag, "shouldOverrideUrlLoading  OnSuccess status_code == " + statusCode);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    };

                    // Only a URL that the login object accepts as a token URL is handed to
                    // getToken. The page is then not loaded, and the outcome arrives through
                    // onlogin.
                    boolean isTokenUrl = VsaasMainActivity.login.isTokenUrl(url);
                    VsaasLogUtils.logI(tag, "shouldOverrideUrlLoading  isTokenUrl == " + isTokenUrl);
                    if (isTokenUrl) {
                        String encodedUrl = encodeUrl(url);
                        VsaasMainActivity.login.getToken(url, encodedUrl, onlogin);
                    } else {
                        // Other gateway pages, such as the login form itself, are left for the
                        // WebView to load.
                        isNeedReturn = false;
                    }

                } else if (url.equals("https://stg-oauth.example/accounts/profile/")) {
                    //密码修改完成
                    setResult(Activity.RESULT_OK);
                    // Matched by exact equality and in every mode, not only in change-password
                    // mode.
                    finish();
                } else if (WEB_TYPE_LOGOUT == webType &&
                        url.contains("/oauth/login/?vendor_id=YOUR_VENDOR_ID&vsaas_appcb=1")) {
                    //登出页面处理
                    Toast.makeText(VsaasWebLoginActivity.this,
                            getResources().getString(R.string.vsaas_tips_logout_successful),
                            Toast.LENGTH_SHORT).show();
                    // During logout, reaching the login URL that was passed as next is taken as
                    // the end of logout, so the screen closes with RESULT_CANCELED after the
                    // toast.
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Every other navigation is loaded explicitly in the same WebView instead of
                    // going to an outside app.
                    view.loadUrl(url);
                    try {
                        String decode = URLDecoder.decode(url, "utf-8");
                        VsaasLogUtils.logI(tag, "重定向URL：" + decode);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return isNeedReturn;
            }
        });


        // Loaded after both clients are set, so the first page already drives the progress dialog.
        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the activity window.
        progressDialog.dismiss();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back steps through the page history first. With no history left, it cancels and
                // finishes. The key is consumed either way.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                // Other keys (volume, a hardware keyboard's keys) keep their usual handling.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
