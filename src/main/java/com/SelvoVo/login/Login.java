/*
 * Turns a finished sign-in redirect into a token. isTokenUrl spots the redirect, and getToken
 * posts its encoded form to the token endpoint without an Authorization header. On success the
 * token is stored in the single User that getUser returns. That User is the same object passed to
 * OnSuccess, so it changes in place on each successful call.
 */
package com.SelvoVo.login;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;
import com.SelvoVo.VS3Method;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: the sign-in pages end at a gateway redirect URL ".../oauth/callback/?code=..."; its
 * Base64 form is exchanged at VS3Method.BASE_URL + "/oauth/token/" for the user's token, which
 * getUser() then holds. Listener statuses are -1 for a transport failure, the HTTP status for an
 * empty body, and JSONParser.parseCode of the body otherwise.
 */
public class Login {

    public static class User {
        public String Token;
    }

    public interface OnLogin {
        public void OnFail(String msg, int statusCode);
        public void OnSuccess(User user, int statusCode);
    }

    private HttpHelper httpHelper = new HttpHelper();
    /**
     * Created once per Login; Token stays null until a getToken answer carries one.
     */
    private User user = new User();

    public User getUser() {
        return user;
    }

    /** True for the redirect URL that carries the sign-in code. */
    public boolean isTokenUrl(String url) {
        // Both are plain substring tests: ".../oauth/callback/?code=ab" passes, while a URL
        // holding only "code=" fails.
        return url != null && url.contains("/oauth/callback/") && url.contains("code=");
    }

    /** Sends encodedUrl (the Base64 of the redirect URL url); a token in the answer signs the user in. */
    public void getToken(String url, String encodedUrl, final OnLogin listener) {
        FormBody.Builder builder = new FormBody.Builder().add("url", encodedUrl);
        httpHelper.doHttpPost(VS3Method.BASE_URL + "/oauth/token/", null, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                    return;
                }
                String token = null;
                try {
                    // Only result.token counts; a body like {"code":1} without it falls to OnFail
                    // with the whole body as msg and code 1.
                    JSONObject result = new JSONObject(resp).optJSONObject("result");
                    if (result != null && JSONParser.checkValue(result, "token")) {
                        token = JSONParser.getValue(result, "token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // user.Token is written only on success, so a failed exchange keeps any earlier
                // token.
                if (token == null) {
                    listener.OnFail(resp, JSONParser.parseCode(resp));
                } else {
                    user.Token = token;
                    listener.OnSuccess(user, JSONParser.parseCode(resp));
                }
            }
        });
    }
}
