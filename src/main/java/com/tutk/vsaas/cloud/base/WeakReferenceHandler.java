/*
 * Handler that holds its target weakly and drops each message, logging an error, once the target
 * has been collected or, if the target is an Activity, once it is finishing.
 */
package com.tutk.vsaas.cloud.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tutk.vsaas.cloud.utils.VsaasLogUtils;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<T> extends Handler {

    public WeakReference<T> mWeakReference;

    public WeakReferenceHandler(T t) {
        this.mWeakReference = new WeakReference<>(t);
    }

    private boolean isReferentAlive() {
        boolean isAlive = true;
        T t = mWeakReference.get();
        if (t == null) {
            isAlive = false;
            VsaasLogUtils.logE("WeakReferenceHandler", " WeakReference null !!");
        } else if (t instanceof Activity) {
            final Activity activity = (Activity) t;
            if (activity.isFinishing()) {
                isAlive = false;
                VsaasLogUtils.logE("WeakReferenceHandler", " Activity isFinishing !!");
            }
        }
        return isAlive;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Checking here covers both handleMessage and posted Runnables, since the Handler delivers
        // both through dispatchMessage.
        if (isReferentAlive()) {
            super.dispatchMessage(msg);
        }
    }

}
