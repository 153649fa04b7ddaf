/*
 * Walks the web sign-in flow against the stub. The server's redirect URL passes isTokenUrl while
 * the plain login page does not. getToken exchanges the redirect for a user whose token works on
 * getAccounts, and a second exchange of the same redirect fails with 401.
 */
package com.SelvoVo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.SelvoVo.Answer;
import com.SelvoVo.VS3Method;
import com.SelvoVo.account.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void redirectCodeIsExchangedOnceForAToken() throws Exception {
        CloudServer server = CloudServer.get();
        server.reset();
        server.addAccount("me@example.com");
        String redirect = server.signInRedirect("me@example.com");
        Login login = new Login();
        assertTrue(login.isTokenUrl(redirect));
        assertFalse(login.isTokenUrl("https://stg-gateway.example/oauth/login/?vendor_id=YOUR_VENDOR_ID&vsaas_appcb=1"));

        // encoded as VsaasWebLoginActivity.encodeUrl does
        String encoded = new String(Base64.encode(redirect.getBytes(), Base64.NO_WRAP));
        Answer a = new Answer();
        login.getToken(redirect, encoded, a);
        assertEquals(1, a.await().code);
        assertEquals(login.getUser(), a.value);
        a = new Answer();
        VS3Method.getAccounts(login.getUser().Token, a);
        assertEquals("me@example.com", ((AccountInfo[]) a.await().value)[0].Email);

        a = new Answer();
        // Using a fresh Login shows the 401 comes from the server having already used the code,
        // not from state kept in the first Login.
        new Login().getToken(redirect, encoded, a);
        assertTrue(a.await().failed);
        assertEquals(401, a.code);
    }
}
