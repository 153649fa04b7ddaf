/*
 * Base activity that gives subclasses a custom action bar, a shared loading dialog, alert dialogs,
 * one reusable toast, token storage and a single-permission request. The public show and dismiss
 * methods can be called from any thread, because they only post messages to a handler on the main
 * thread, and the handler creates and shows the dialogs there. Showing the loading dialog also
 * starts a once-per-second countdown on a one-thread scheduled executor. After 30 ticks the
 * countdown dismisses the dialog itself, unless a dismiss arrives first and cancels it. The
 * executor is created in onCreate and shut down in onDestroy.
 */
package com.tutk.vsaas.cloud.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.dialog.CustomAlertDialog;
import com.tutk.vsaas.cloud.dialog.CustomProgressDialog;
import com.tutk.vsaas.cloud.utils.PermissionUtils;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends Activity {

    /**
     * Simple name of the runtime subclass, so logs and executor thread names show which screen
     * wrote them.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * 权限管理，requestCode
     */
    private int pendingRequestCode = 0;
    /**
     * uiHandler 消息ID
     */
    private final int MSG_DISMISS_PROGRESS = 100;
    private final int MSG_SHOW_PROGRESS = 101;
    private final int MSG_SHOW_ALERT = 102;
    private CustomAlertDialog alertDialog;
    private CustomProgressDialog progressDialog;

    /**
     * 倒计时Handler线程池维护
     */
    private ScheduledThreadPoolExecutor scheduledExecutor;
    private Future timeoutFuture;
    private RequestTimeoutTask timeoutTask;


    private RelativeLayout titleBarLayout;
    private TextView barText;
    private ImageView barImage;
    private Button leftButton;
    private ImageButton leftImageButton;
    private Button rightButton;
    private ImageButton rightImageButton;
    private Toast toast;

    public final String SP_NAME = "vsaas";
    public final String TOKEN_VALUE = "token_value";
    public final String TIME_OUT = "timeout";
    public final String UNABLE_TO = "Unable to resolve host";
    public final int UID_ILLEGAL = 40012;

    /**
     * 自定义ScheduledExecutor倒计时检测超时的任务
     */
    private class RequestTimeoutTask implements Runnable {

        /**
         * Ticks left before the timeout fires; with one run per second starting at once, runs 1 to
         * 30 count 30 down to 0, and run 31, about 30 seconds after scheduling, ends the request.
         */
        int countDown = 30;

        @Override
        public void run() {
            if (countDown > 0) {
                countDown--;
                VsaasLogUtils.logI(TAG, "请求倒计时 overtime = " + countDown);
            } else {
                //倒计时结束，请求超时
                if (timeoutFuture != null) {
                    timeoutFuture.cancel(true);
                    dismissCustomProgressDialog();
                    VsaasLogUtils.logI(TAG, "请求超时了");
                }
            }
        }
    }

    /**
     * Returns true if the permission is already granted; otherwise it remembers requestCode,
     * starts the system request and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            pendingRequestCode = requestCode;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        VsaasLogUtils.logI(TAG, " == onRequestPermissionsResult == ");
        // Only the first result is read, matching the single permission that checkPermission asks
        // for, and the code stored by the latest checkPermission call is passed on rather than the
        // callback's own; an empty result array passes nothing on.
        if (grantResults.length > 0) {
            PermissionUtils.injectActivity(this, grantResults[0] == PackageManager.PERMISSION_GRANTED, pendingRequestCode);
        }
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public void log(String msg) {
        VsaasLogUtils.logI(TAG, "Vsaas log: " + msg);
    }

    public void logE(String errorMsg) {
        VsaasLogUtils.logE(TAG, "Vsaas log: " + errorMsg);
    }

    public void setToken(String Value) {
        VsaasLogUtils.logI(TAG, "--setToken--" + Value);
        // MODE_PRIVATE keeps the file readable only by this app, and commit writes to disk on the
        // calling thread before it returns.
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TOKEN_VALUE, Value);
        editor.commit();
    }

    /**
     * Each call cancels the running countdown, starts a new task with a fresh 30-second countdown
     * and replaces the stored future.
     */
    private void scheduleTimeout() {
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
        }
        timeoutTask = new RequestTimeoutTask();
        // An initial delay of 0 makes the first tick run at once, and the one-thread executor
        // never runs two ticks at the same time.
        timeoutFuture = scheduledExecutor.scheduleAtFixedRate(timeoutTask, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 主线程Handler
     */
    private WeakReferenceHandler<Activity> handler = new WeakReferenceHandler<Activity>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISMISS_PROGRESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    } else {
                        logE("progressDialog is null !!");
                    }
                    //取消正在执行的超时任务
                    if (timeoutFuture != null) {
                        timeoutFuture.cancel(true);
                        VsaasLogUtils.logI(TAG, "结束倒计时任务");
                    }
                    break;
                case MSG_SHOW_PROGRESS:
                    String text;
                    // The dialog is built once and then reused, so later shows keep whatever label
                    // setCustomProgressDialog set last rather than the loading text.
                    if (progressDialog == null) {
                        text = getString(R.string.vsaas_txt_loading);
                        progressDialog = new CustomProgressDialog(BaseActivity.this, text);
                    }
                    progressDialog.show();
                    // Each show restarts the 30-second countdown from the beginning.
                    scheduleTimeout();
                    break;
                case MSG_SHOW_ALERT:
                    String content = (String) msg.obj;
                    // A new alert is built for each message and the field keeps only the newest
                    // one; msg.obj must be a String.
                    alertDialog = new CustomAlertDialog(BaseActivity.this, content, getString(R.string.vsaas_txt_ok));
                    alertDialog.show();
                    break;
            }
        }
    };

    public Button getLeftButton() {
        return leftButton;
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getBar_text() {
        return barText;
    }

    /**
     * progressDialog is created only when a show message is handled, so call this after
     * showCustomProgressDialog's message has run; it changes a view directly, so call it on the
     * main thread.
     */
    public synchronized void setCustomProgressDialog(String text) {
        progressDialog.setMessage(text);
    }

    public ImageView getBar_image() {
        return barImage;
    }

    public RelativeLayout getTitle_bar_layout() {
        return titleBarLayout;
    }

    public void initActionBar() {
        // getActionBar returns null when the theme has no action bar; in that case nothing is set
        // up and every title-bar getter returns null.
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.vsaas_actionbar);

            titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
            barText = (TextView) findViewById(R.id.bar_text);
            barImage = (ImageView) findViewById(R.id.bar_image);
            leftButton = (Button) findViewById(R.id.bar_left_btn);
            rightButton = (Button) findViewById(R.id.bar_right_btn);
            rightImageButton = (ImageButton) findViewById(R.id.bar_right_btn_image);
            leftImageButton = (ImageButton) findViewById(R.id.bar_left_btn_image);

            // The back button starts hidden, and a caller can show it through getLeftImageButton;
            // pressing it finishes the activity with RESULT_CANCELED.
            leftImageButton.setBackgroundResource(R.drawable.vsaas_btn_return_selector);
            leftImageButton.setVisibility(View.GONE);
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        // One core thread runs every countdown tick in order; threads are named after TAG with a
        // counter from 0, for example TAG followed by _Thread 0.
        scheduledExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            AtomicInteger threadCounter = new AtomicInteger(0);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r);
                t.setName(TAG + "_Thread " + threadCounter.getAndIncrement());
                return t;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timeout thread ends with the activity.
        scheduledExecutor.shutdownNow();
    }

    /**
     * uiHandler发送关闭ProgressDialog的消息
     */
    public synchronized void dismissCustomProgressDialog() {
        handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
    }

    public synchronized void showSingleDialog(String text) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_SHOW_ALERT;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    public synchronized void showCustomProgressDialog() {
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    /**
     * toast show text
     */
    public void showToast(String text) {
        // One Toast is kept and reused, so a new text replaces the one on screen instead of
        // queuing behind it; the application context keeps the toast from holding the activity.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
