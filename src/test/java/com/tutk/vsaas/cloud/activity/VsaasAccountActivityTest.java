/*
 * Walks the account screen opened from the main list. It checks that the screen shows the
 * signed-in email, opens the planning and change-password web pages, and logs out. Each activity
 * is built by the test, so results are passed back by hand with receiveResult. The After method
 * clears the static token, so later tests start signed out.
 */
package com.tutk.vsaas.cloud.activity;

import static com.tutk.vsaas.cloud.activity.CloudRun.await;
import static com.tutk.vsaas.cloud.activity.CloudRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VsaasAccountActivityTest {

    @After
    public void signOut() {
        CloudRun.signOut();
    }

    /**
     * Returns the shadow of the web view inside a VsaasWebLoginActivity, to read its loaded URL
     * and its web client.
     */
    private static ShadowWebView page(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view));
    }

    @Test
    public void accountShowsEmailOpensPagesAndLogsOut() {
        CloudRun.signIn("ann@example.com");
        String token = CloudRun.token;
        // The account has no devices, so the wait is only for the domain to be set.
        VsaasMainActivity main = CloudRun.mainList(0);
        main.getRightImageButton().performClick();
        // peek leaves the intent in the queue for open to take. The same intent is needed later to
        // route the account screen's result back to the main list.
        Intent toAccount = shadowOf(main).peekNextStartedActivity();
        final VsaasAccountActivity account = open(VsaasAccountActivity.class, main).get();
        await("email", () -> "ann@example.com".equals(((TextView) account.findViewById(R.id.tv_email)).getText().toString()));

        account.findViewById(R.id.layout_planning).performClick();
        Activity planning = open(VsaasWebLoginActivity.class, account).get();
        assertEquals("https://localhost", page(planning).getLastLoadedUrl());

        account.findViewById(R.id.layout_change_password).performClick();
        Activity password = open(VsaasWebLoginActivity.class, account).get();
        WebView view = (WebView) password.findViewById(R.id.web_view);
        // Reaching the profile URL ends the password page with RESULT_OK.
        page(password).getWebViewClient().shouldOverrideUrlLoading(view, "https://stg-oauth.example/accounts/profile/");
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertTrue(password.isFinishing());

        account.findViewById(R.id.layout_log_out).performClick();
        CloudRun.confirm();
        assertTrue(account.isFinishing());
        // Delivering the account screen's result to the main list makes it start the logout page.
        shadowOf(main).receiveResult(toAccount, shadowOf(account).getResultCode(), null);
        Activity logout = open(VsaasWebLoginActivity.class, main).get();
        assertNull(VsaasMainActivity.getToken());
        // The stored token is already cleared, but the logout URL still carries the old one.
        assertTrue(page(logout).getLastLoadedUrl().startsWith("https://stg-gateway.example/oauth/logout/?token=" + token + "&next="));
        // The token may appear in the URL, but it must never appear in the web screen's log
        // entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VsaasWebLoginActivity.class.getSimpleName())) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }
}
