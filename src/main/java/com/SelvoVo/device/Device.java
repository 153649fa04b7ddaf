/*
 * Device calls: listing, reading one device's plan, updating, deleting and adding. Each method
 * sends one request through HttpHelper and converts the body in its callback. Update and delete
 * share devCallback, the only place where an empty 204 counts as success. addDevice reports
 * through AddDeviceResult, with an error taken from the body's "error" field when present. toDev
 * is the single mapping from a device JSON object to Dev and serves both the list and the
 * single-device answers.
 */
package com.SelvoVo.device;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;
import com.SelvoVo.util.AddDeviceResult;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device calls. Listener statuses are -1 for a transport failure, the HTTP status for an empty
 * body (a delete answers 204 with no body, which reaches OnDev), and JSONParser.parseCode of the
 * body otherwise.
 */
public class Device {

    /**
     * Fields stay null when the answer omits them, except Nickname, which starts as an empty
     * string.
     */
    public static class Dev {
        public String UUID;
        public String Nickname = "";
        public String UserName;
        public String Password;
    }

    /** A device's plan: Category 2 is event recording, any other full-time recording. */
    public static class Contract {
        public int Category;
        public long StartTime;
    }

    public interface OnDevicesResp {
        public void OnDevs(Dev[] devs, int code);
        public void OnFail(String msg, int code);
    }

    public interface OnDeviceResp {
        public void OnDev(Dev dev, int code);
        public void OnFail(String msg, int code);
    }

    /** contract is null when the device has no plan (code then holds the refusal, 404). */
    public interface OnContractResp {
        public void OnContract(Contract contract, int code);
        public void OnFail(String msg, int code);
    }

    private HttpHelper httpHelper = null;

    public Device() {
        httpHelper = new HttpHelper();
    }

    public void listDevices(String uri, String verb, final OnDevicesResp listener) {
        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into resp, and both parseDevs and parseCode work on that
                // text.
                String resp = response.body().string();
                if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // An account without devices gets a null array with code 1.
                    listener.OnDevs(parseDevs(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /** Sends each key of the JSON object extraArgs (nickname, password) as a form field. */
    public void updateDevice(String uri, String verb, String extraArgs, final OnDeviceResp listener) {
        FormBody.Builder builder = new FormBody.Builder();
        try {
            // Bad extraArgs JSON is only logged. The PUT still goes out with whatever fields were
            // added before the error, possibly none.
            JSONObject args = new JSONObject(extraArgs);
            for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.add(key, args.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpHelper.doHttpPut(uri, verb, builder, devCallback(listener));
    }

    public void deleteDevice(String uri, String verb, final OnDeviceResp listener) {
        httpHelper.doHttpDelete(uri, verb, devCallback(listener));
    }

    /** The form carries uid, extra_args (the JSON text) and type. */
    public void addDevice(String uri, String verb, String uid, String extraArgs, int type, final AddDeviceResult result) {
        // extra_args is sent as the raw JSON text in one field, whereas updateDevice splits its
        // JSON into separate form fields.
        FormBody.Builder builder = new FormBody.Builder()
                .add("uid", uid).add("extra_args", extraArgs).add("type", String.valueOf(type));
        httpHelper.doHttpPost(uri, verb, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so onFailed
                // never gets a null msg.
                result.onFailed(String.valueOf(e.getMessage()), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp.length() == 0) {
                    result.onFailed("resp == 0", response.code());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(resp);
                    // The body's "error" field wins when present: {"error":4001,"message":"dup"}
                    // fills 4001 and "dup", while {"code":1} with no error fills parseCode's 1 and
                    // an empty message.
                    result.fill(JSONParser.checkValue(json, "error") ? JSONParser.getInt(json, "error") : JSONParser.parseCode(resp),
                            JSONParser.checkValue(json, "message") ? JSONParser.getValue(json, "message") : "");
                    result.onResult(result);
                } catch (JSONException e) {
                    // A non-JSON body, or an "error" value that is not a number, reaches onFailed
                    // with the raw body and the HTTP status.
                    result.onFailed(resp, response.code());
                }
            }
        });
    }

    public void getContract(String uri, String verb, final OnContractResp listener) {
        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // A refusal that carries a body, such as a 404 for a device without a plan,
                    // still reaches OnContract with a null contract, not OnFail.
                    listener.OnContract(parseContract(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * The order of the tests matters: the 204 check must come before the generic empty-body
     * failure, or a successful delete would be reported through OnFail.
     */
    private Callback devCallback(final OnDeviceResp listener) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp.length() == 0 && response.code() == 204) {
                    listener.OnDev(null, 204);
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // An update answers with the device object; a body without a "result" object
                    // gives OnDev(null, code).
                    listener.OnDev(parseDev(resp), JSONParser.parseCode(resp));
                }
            }
        };
    }

    /** Returns null when "code" is missing, "result" is empty or not an array, or on a JSON error. */
    private Dev[] parseDevs(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONArray result = json.getJSONArray("result");
                if (result.length() > 0) {
                    Dev[] devs = new Dev[result.length()];
                    for (int i = 0; i < devs.length; i++) {
                        // One malformed entry makes the whole array null through the catch below.
                        devs[i] = toDev(result.getJSONObject(i));
                    }
                    return devs;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Returns null unless "result" is one device object. */
    private Dev parseDev(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            // optJSONObject makes a missing or non-object "result" give null instead of throwing.
            if (JSONParser.checkValue(json, "code") && json.optJSONObject("result") != null) {
                return toDev(json.getJSONObject("result"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only present, non-null fields are copied, so absent ones keep Dev's defaults.
     */
    private Dev toDev(JSONObject device) throws JSONException {
        Dev dev = new Dev();
        if (JSONParser.checkValue(device, "uid")) {
            dev.UUID = JSONParser.getValue(device, "uid");
        }
        if (JSONParser.checkValue(device, "nickname")) {
            dev.Nickname = JSONParser.getValue(device, "nickname");
        }
        if (JSONParser.checkValue(device, "username")) {
            dev.UserName = JSONParser.getValue(device, "username");
        }
        if (JSONParser.checkValue(device, "password")) {
            dev.Password = JSONParser.getValue(device, "password");
        }
        return dev;
    }

    /** Returns null unless "result" is a plan object (a device without plan gets a refusal). */
    private Contract parseContract(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            JSONObject result = json.optJSONObject("result");
            if (JSONParser.checkValue(json, "code") && result != null) {
                Contract contract = new Contract();
                // category and start_time are read without checkValue; if either is missing, the
                // JSONException lands in the catch and the contract is null.
                contract.Category = JSONParser.getInt(result, "category");
                contract.StartTime = JSONParser.getLong(result, "start_time");
                return contract;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
