/*
 * Issues GET requests for payment types through one HttpHelper per instance and forwards the
 * response body, unparsed, to a VS3Method.OnHttpResp listener. Both request methods follow the
 * same path: a transport failure reports the exception message through OnFail, an empty body
 * reports OnFail, and any other body goes to OnResponse as text.
 */
package com.SelvoVo.paymenttype;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.VS3Method;
import com.SelvoVo.payment.Payment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PaymentType {

    /**
     * Built once in the constructor and shared by both requests, so every call from this instance
     * reuses the same helper.
     */
    private HttpHelper httpHelper = null;

    public interface OnPaymentInfosResp {
        public void OnPaymentInfos(Payment.PaymentInfo[] infos, int code);
        public void OnFail(String msg, int code);
    }

    public interface OnPaymentInfoResp {
        public void OnPaymentInfo(Payment.PaymentInfo info, int code);
        public void OnFail(String msg, int code);
    }

    public PaymentType() {
        httpHelper = new HttpHelper();
    }

    public void listPaymentTypes(String uri, String verb, final VS3Method.OnHttpResp listener) {

        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener's OnFail takes only a message, so no status code is passed here.
                listener.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the body is inspected, so a reply with any HTTP status and a non-empty body
                // reaches OnResponse.
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null");
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0");
                } else {
                    listener.OnResponse(resp);
                }
            }
        });
    }

    /**
     * Same flow as listPaymentTypes; only the uri the caller passes differs.
     */
    public void queryPaymentType(String uri, String verb, final VS3Method.OnHttpResp listener) {

        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null");
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0");
                } else {
                    listener.OnResponse(resp);
                }
            }
        });
    }

}
