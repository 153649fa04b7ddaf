/*
 * Checks that PaymentType's list and query calls pass the server's JSON text through unparsed.
 * Each call fills a fresh Answer, whose await blocks until the value arrives, and the test parses
 * that value itself.
 */
package com.SelvoVo.paymenttype;

import static org.junit.Assert.assertEquals;

import com.SelvoVo.Answer;
import com.SelvoVo.VS3Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTypeTest {

    @Test
    public void listAndQueryPassTheRawAnswer() throws Exception {
        CloudServer server = CloudServer.get();
        // Resetting the shared singleton keeps data from earlier tests out of the count of two
        // below.
        server.reset();
        String token = server.addAccount("me@example.com");
        server.addPaymentType("card");
        int id = server.addPaymentType("transfer");
        String types = VS3Method.BASE_URL + "/payment/types/";

        Answer a = new Answer();
        new PaymentType().listPaymentTypes(types, token, a);
        assertEquals(2, new JSONObject((String) a.await().value).getJSONArray("result").length());
        a = new Answer();
        new PaymentType().queryPaymentType(types + id + "/", token, a);
        assertEquals("transfer", new JSONObject((String) a.await().value).getJSONObject("result").getString("name"));
        a = new Answer();
        // id + 1 was never added, so the 404 is expected inside the JSON body rather than as a
        // failed call.
        new PaymentType().queryPaymentType(types + (id + 1) + "/", token, a);
        assertEquals(404, new JSONObject((String) a.await().value).getInt("code"));
    }
}
