/*
 * Fetches a device's contract through VS3Method.getDeviceContract and turns the SDK callback into
 * OnPlanListener calls. A returned contract becomes a CloudInfo built from its Category and
 * StartTime, a null contract becomes success false, and OnFail passes its status code on.
 */
package com.tutk.vsaas.cloud.utils;

import com.SelvoVo.VS3Method;
import com.SelvoVo.device.Device;
import com.tutk.vsaas.cloud.obj.CloudInfo;

/**
 * Asks the cloud for a device's plan. A device without a plan answers onNetSuccess(false, null);
 * a request that fails answers onNetFailed with its status. Both arrive off the UI thread.
 */
public class PlanUtils {

    private static final String TAG = PlanUtils.class.getSimpleName();

    public interface OnPlanListener {
        void onNetSuccess(boolean isSuccess, CloudInfo cloudInfo);

        void onNetFailed(int errorCode);
    }

    private PlanUtils() {
    }

    public static void doContract(String token, final String uid, final OnPlanListener listener) {
        VS3Method.getDeviceContract(token, uid, new Device.OnContractResp() {
            @Override
            public void OnContract(Device.Contract contract, int code) {
                VsaasLogUtils.logI(TAG, "getDeviceContract uid = " + uid + " code = " + code);
                // The code of a successful response is only logged, so a null contract is reported
                // as success false whatever that code is.
                if (contract != null) {
                    listener.onNetSuccess(true, new CloudInfo(contract.Category, contract.StartTime));
                } else {
                    listener.onNetSuccess(false, null);
                }
            }

            @Override
            public void OnFail(String msg, int code) {
                VsaasLogUtils.logE(TAG, "getDeviceContract uid = " + uid + " OnFail " + code + " " + msg);
                listener.onNetFailed(code);
            }
        });
    }
}
