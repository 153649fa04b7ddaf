/*
 * Loading dialog with a text label, built in either a horizontal or a vertical layout, centered on
 * screen and not cancelled by a touch outside it. Both public constructors pass a fixed theme and
 * a false outside-touch flag to private constructors that differ only in their layout. setMessage
 * changes the label later.
 */
package com.tutk.vsaas.cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;

public class CustomProgressDialog extends Dialog {

    private TextView loadingTv;

    public CustomProgressDialog(Context mContext, String mMessage) {
        this(mContext, mMessage, R.style.CustomProgressDialog, false);
    }

    /**
     * Any value of vertical selects the vertical layout.
     */
    public CustomProgressDialog(Context context, String content, boolean vertical) {
        this(context, content, R.style.CustomProgressDialog, false, vertical);
    }

    private CustomProgressDialog(Context mContext, String message, int theme, boolean flag) {
        super(mContext, theme);
        setContentView(R.layout.vsaas_dialog_progress);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(flag);
        loadingTv = (TextView) findViewById(R.id.tv_msg);
        // A layout without tv_msg leaves loadingTv null, and then the message and any later
        // setMessage calls are ignored.
        if (loadingTv != null) {
            loadingTv.setText(message);
        }
    }

    private CustomProgressDialog(Context context, String content, int theme, boolean flag, boolean vertical) {
        super(context, theme);
        setContentView(R.layout.vsaas_dialog_progress_vertical);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(flag);
        loadingTv = (TextView) findViewById(R.id.tv_msg);
        if (loadingTv != null) {
            loadingTv.setText(content);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus, for instance to another window shown on top, dismisses the dialog; super
        // is not called.
        if (!hasFocus) {
            dismiss();
        }
    }

    public void setMessage(String mText) {
        if (loadingTv != null) {
            loadingTv.setText(mText);
        }
    }

}
