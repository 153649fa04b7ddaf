/*
 * Builds the app's styled message dialogs from two layouts. The single-button dialog only closes
 * on its button. The two-button dialog also reports the press to an OnDialogClickLister if one is
 * set. The listener is read when a button is pressed, so it can be set after construction; without
 * one, the buttons only close the dialog.
 */
package com.tutk.vsaas.cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;

/**
 * Message dialog with one button that closes it, or with a title and two buttons that close it and
 * tell the listener which one was pressed.
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Both callbacks receive the dialog itself, already dismissed.
     */
    public interface OnDialogClickLister {
        void leftClick(DialogInterface dialog);

        void rightClick(DialogInterface dialog);
    }

    private OnDialogClickLister listener;

    public CustomAlertDialog(Context context, String content, String okText) {
        super(context, R.style.CustomDialog);
        // The layout is set before the views are looked up, since findViewById searches only the
        // content that has been set.
        setContentView(R.layout.vsaas_dialog_single);
        ((TextView) findViewById(R.id.txt_content)).setText(content);
        Button okButton = (Button) findViewById(R.id.btn_single);
        okButton.setText(okText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A null title hides the title line.
     */
    public CustomAlertDialog(Context context, String title, String content, String leftText, String rightText) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.vsaas_dialog_ok_cancel);
        TextView titleText = (TextView) findViewById(R.id.txt_title);
        if (title == null) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        ((TextView) findViewById(R.id.txt_content)).setText(content);
        Button leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so a callback that shows another dialog does so
                // with this one already closed.
                dismiss();
                if (listener != null) {
                    listener.leftClick(CustomAlertDialog.this);
                }
            }
        });
        Button rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.rightClick(CustomAlertDialog.this);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnDialogClickListener(OnDialogClickLister listener) {
        this.listener = listener;
    }
}
