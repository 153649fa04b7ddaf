/*
 * Drives Product's add, update, list, query and delete against the CloudServer singleton. The
 * server is reset first so that ids and counts start clean. Each call fills a fresh Answer, and
 * await blocks until it holds a code and a value. Add and update take their fields from the URL's
 * query string. The second test wraps HttpHelper.client in an interceptor that records each
 * request body, and it puts the original client back in finally so that later tests are
 * unaffected.
 */
package com.SelvoVo.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.SelvoVo.Answer;
import com.SelvoVo.HttpHelper;
import com.SelvoVo.VS3Method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void addListQueryUpdateDelete() throws Exception {
        CloudServer server = CloudServer.get();
        server.reset();
        String token = server.addAccount("me@example.com");
        String products = VS3Method.BASE_URL + "/product/products/";

        Answer a = new Answer();
        // Each query parameter is expected to land in a typed ProductInfo field. For example,
        // product_type=3 becomes the int ProductType, while frequency_interval=1 stays the String
        // "1".
        new Product().addProduct(products + "?nickname=Basic&product_type=3&category=2&record_type=event"
                + "&payment_frequency_interval=month&frequency_interval=1", token, a);
        ProductInfo added = (ProductInfo) a.await().value;
        // A code of 1 marks the successful add, unlike the 404 and 401 checked later.
        assertEquals(1, a.code);
        assertEquals("Basic", added.Nickname);
        assertEquals(3, added.ProductType);
        assertEquals(2, added.Category);
        assertEquals("event", added.RecordType);
        assertEquals("month", added.PaymentFrequencyInterval);
        assertEquals("1", added.FrequencyInterval);
        String one = products + added.ID + "/";

        a = new Answer();
        new Product().updateProduct(one + "?nickname=Plus", token, a);
        assertEquals("Plus", ((ProductInfo) a.await().value).Nickname);
        a = new Answer();
        new Product().listProducts(products, token, a);
        ProductInfo[] infos = (ProductInfo[]) a.await().value;
        assertEquals(1, infos.length);
        assertEquals("Plus", infos[0].Nickname);
        assertEquals("event", infos[0].RecordType);

        a = new Answer();
        new Product().deleteProduct(one, token, a);
        assertEquals(added.ID, ((ProductInfo) a.await().value).ID);
        a = new Answer();
        new Product().queryProduct(one, token, a);
        // After delete, the query still hands back a ProductInfo with ID 0 alongside the 404 code.
        assertEquals(404, a.await().code);
        assertEquals(0, ((ProductInfo) a.value).ID);
        a = new Answer();
        // A null token is expected to give 401 and no value at all.
        new Product().listProducts(products, null, a);
        assertEquals(401, a.await().code);
        assertNull(a.value);
    }

    @Test
    public void addAndUpdateSendTheFieldsAsTheirForm() throws Exception {
        CloudServer server = CloudServer.get();
        server.reset();
        String token = server.addAccount("me@example.com");
        String products = VS3Method.BASE_URL + "/product/products/";
        final List<String> forms = new ArrayList<>();
        OkHttpClient app = HttpHelper.client;
        HttpHelper.client = app.newBuilder().addInterceptor(chain -> {
            Buffer form = new Buffer();
            // The body is copied into a buffer for the record, and the unchanged request is passed
            // on.
            chain.request().body().writeTo(form);
            forms.add(form.readUtf8());
            return chain.proceed(chain.request());
        }).build();
        try {
            Answer a = new Answer();
            new Product().addProduct(products + "?nickname=Basic&record_type=event", token, a);
            int id = ((ProductInfo) a.await().value).ID;
            a = new Answer();
            new Product().updateProduct(products + id + "/?nickname=Plus", token, a);
            a.await();
        } finally {
            HttpHelper.client = app;
        }
        // Everything after the ? becomes the form body verbatim, and the update's id path segment
        // is not part of it.
        assertEquals(Arrays.asList("nickname=Basic&record_type=event", "nickname=Plus"), forms);
    }
}
