/*
 * Full-screen dialog showing the add-device layout; once the content view is set, its window is
 * made to match the parent in both directions.
 */
package com.tutk.vsaas.cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;

import com.tutk.vsaas.cloud.R;

public class AddDeviceDialog extends Dialog {
    public AddDeviceDialog(@NonNull Context context) {
        super(context, R.style.ThemeDialogCustomFullScreen);
        setContentView(R.layout.vsaas_layout_add);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
