/*
 * Checks the launch path with no token: the main list starts VsaasWebLoginActivity in login mode.
 * The page's redirect carrying a code is exchanged for a token, and on resume the list loads the
 * account's devices. setUp resets the server, calls VsaasCloud.initVsaasCloud with null and clears
 * the static token, so every test starts signed out. openSignIn builds the sign-in screen from the
 * intent the main list started, after checking its target class and web type.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.activity.VsaasWebLoginActivity;
import com.tutk.vsaas.cloud.base.VsaasCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudServer;

/** The start, and the sign-in that the main list opens without a token. */
@RunWith(RobolectricTestRunner.class)
public class InitCamActivityTest {

    private static final String EMAIL = "owner@example.com";
    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.get();
        server.reset();
        VsaasCloud.initVsaasCloud(null);
        VsaasMainActivity.login.getUser().Token = null;
    }

    /**
     * Asserts that the intent started last targets the web login screen with WEB_TYPE_LOGIN; the
     * default of -1 would mean the extra is missing. It then builds that screen from the same
     * intent.
     */
    private VsaasWebLoginActivity openSignIn(ActivityController<VsaasMainActivity> main) {
        Intent signIn = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VsaasWebLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(VsaasWebLoginActivity.WEB_TYPE_LOGIN, signIn.getIntExtra(VsaasWebLoginActivity.WEB_KEY, -1));
        return Robolectric.buildActivity(VsaasWebLoginActivity.class, signIn).setup().get();
    }

    @Test
    public void launcherOpensMainListThatSignsInThroughTheWebPage() throws Exception {
        // The account and its device exist before launch, and the token stays only on the server,
        // so the app must get its own token by signing in.
        String earlier = server.addAccount(EMAIL);
        server.addDevice(earlier, "AAAAAAAAAAAAAAAAAAA1", "Front door", "pw1");

        ActivityController<VsaasMainActivity> main = AppRun.launch();
        // Launching must register the static cloud listener.
        assertNotNull(VsaasCloud.SVsaasCloudListener);
        VsaasWebLoginActivity web = openSignIn(main);
        WebView page = web.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://stg-gateway.example/oauth/login/"));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)); // typing keeps the page
        assertFalse(web.isFinishing());

        // the sign-in page ends at the redirect URL that carries the code
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.signInRedirect(EMAIL)));
        // The code exchange finishes asynchronously, so the test polls until the screen finishes,
        // then checks for RESULT_OK and a stored token.
        AppRun.until(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertNotNull(VsaasMainActivity.getToken());

        // back on the main list, the new token lists the account's devices
        main.pause().resume();
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        AppRun.until(() -> AppRun.rows(list) == 1);
        assertEquals("Front door", AppRun.text(AppRun.row(list, 0), R.id.tv_nick_name));
        AppRun.print(main.get().getWindow().getDecorView());
    }

    @Test
    public void refusedSignInCodeShowsFailedLogin() throws Exception {
        VsaasWebLoginActivity web = openSignIn(AppRun.launch());
        WebView page = web.findViewById(R.id.web_view);

        // A code the server never issued makes the screen finish with RESULT_CANCELED, show the
        // failed-login toast and store no token.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://stg-gateway.example/oauth/callback/?code=never-issued");
        AppRun.until(web::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vsaas_txt_failed_login),
                ShadowToast.getTextOfLatestToast());
        assertNull(VsaasMainActivity.getToken());
    }
}
