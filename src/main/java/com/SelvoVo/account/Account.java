/*
 * Fetches the signed-in user's accounts. getAccounts sends an authorized GET, and its callback
 * reads the body once and passes both the parsed AccountInfo array and the body's code to the
 * listener. Any non-empty body reaches OnAccounts, even an error answer, so the array can be null
 * while the code tells why.
 */
package com.SelvoVo.account;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls. Listener statuses are -1 for a transport failure, the HTTP status for an empty
 * body, and JSONParser.parseCode of the body otherwise.
 */
public class Account {

    public interface OnAccountsResp {
        public void OnAccounts(AccountInfo[] accounts, int code);
        public void OnFail(String msg, int code);
    }

    private HttpHelper httpHelper = null;

    public Account() {
        httpHelper = new HttpHelper();
    }

    public void getAccounts(String uri, String verb, final OnAccountsResp listener) {
        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read once here and the same text feeds both
                // parseAccounts and parseCode.
                String resp = response.body().string();
                if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnAccounts(parseAccounts(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /** Returns null when "code" is missing, "result" is empty or not an array, or on a JSON error. */
    private AccountInfo[] parseAccounts(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            // A body with "code" but no "result" array throws at getJSONArray and ends as null
            // through the catch.
            if (JSONParser.checkValue(json, "code")) {
                JSONArray result = json.getJSONArray("result");
                if (result.length() > 0) {
                    AccountInfo[] infos = new AccountInfo[result.length()];
                    for (int i = 0; i < infos.length; i++) {
                        // Each entry must be an object; one non-object entry throws and the whole
                        // list becomes null.
                        JSONObject account = result.getJSONObject(i);
                        infos[i] = new AccountInfo();
                        if (JSONParser.checkValue(account, "email")) {
                            infos[i].Email = JSONParser.getValue(account, "email");
                        }
                    }
                    return infos;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
