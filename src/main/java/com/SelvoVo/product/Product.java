/*
 * Performs list, add, query, update and delete requests for products through one HttpHelper and
 * turns each JSON reply into ProductInfo objects for a listener. Every request shares one response
 * path: a transport failure reports the exception message with code -1, and an empty body reports
 * the HTTP status. Any other body is parsed and passed along with the code JSONParser reads from
 * it. Add and update build their form body from the query parameters of the same uri they send to.
 * listProducts parses an array of products, while the other four expect a single product object
 * under result.
 */
package com.SelvoVo.product;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    /**
     * Receives the array from parseProductInfos, which can be null; code is -1 on transport
     * failure, otherwise the HTTP status or the JSON code.
     */
    public interface OnProductInfosResp {
        public void OnProductInfos(ProductInfo[] infos, int code);
        public void OnFail(String msg, int code);
    }

    /**
     * Used by add, query, update and delete; OnProductInfo never gets null, since parseProductInfo
     * falls back to an empty ProductInfo.
     */
    public interface OnProductInfoResp {
        public void OnProductInfo(ProductInfo info, int code);
        public void OnFail(String msg, int code);
    }

    /**
     * Created in the constructor and reused by every request from this instance.
     */
    private HttpHelper httpHelper = null;
    private ProductInfo productInfo = new ProductInfo();

    public void setProductInfo(String verb, int type, String value) {
    }

    public Product() {
        httpHelper = new HttpHelper();
    }

    public void listProducts(String uri, String verb, final OnProductInfosResp listener) {
        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response exists, so -1 is passed as the code.
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes it, so resp is the one copy used for both the empty
                // check and the parse.
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // The second argument is the code field parsed from the JSON body, not the
                    // HTTP status, so a non-2xx reply with a body still arrives here.
                    listener.OnProductInfos(parseProductInfos(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    public void addProduct(String uri, String verb, final OnProductInfoResp listener) {
        // Built before the request is sent; HttpUrl.get throws IllegalArgumentException for a uri
        // that is not a valid http or https URL, so a bad uri fails on the caller's thread instead
        // of reaching onFailure.
        FormBody.Builder builder = form(uri);

        httpHelper.doHttpPost(uri, verb, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // Same parse as queryProduct: the reply's result is read as one product
                    // object.
                    listener.OnProductInfo(parseProductInfo(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    public void queryProduct(String uri, String verb, final OnProductInfoResp listener) {
        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnProductInfo(parseProductInfo(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Identical to addProduct except that the form goes out with doHttpPut.
     */
    public void updateProduct(String uri, String verb, final OnProductInfoResp listener){
        FormBody.Builder builder = form(uri);

        httpHelper.doHttpPut(uri, verb, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnProductInfo(parseProductInfo(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * No form is built here, yet the reply is still parsed as a single product.
     */
    public void deleteProduct(String uri, String verb, final OnProductInfoResp listener) {
        httpHelper.doHttpDelete(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnProductInfo(parseProductInfo(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /** The form of addProduct and updateProduct: the product's fields, as given in the uri's query. */
    private static FormBody.Builder form(String uri) {
        FormBody.Builder builder = new FormBody.Builder();
        HttpUrl url = HttpUrl.get(uri);
        // Copies every query pair in order, repeats included; for example a uri ending in
        // ?nickname=a&category=2 gives the form fields nickname=a and category=2, both as text.
        for (int i = 0; i < url.querySize(); i++) {
            builder.add(url.queryParameterName(i), url.queryParameterValue(i));
        }
        return builder;
    }

    /**
     * Returns null when the code check fails, when result is empty, or when a JSONException is
     * thrown, for instance when result is missing or not an array; otherwise one ProductInfo per
     * entry, in array order.
     */
    private ProductInfo[] parseProductInfos(String resp) {
        JSONObject json = null;
        try {
            json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONArray result = json.getJSONArray("result");
                if (result.length() > 0) {
                    ProductInfo[] infos = new ProductInfo[result.length()];
                    for (int i = 0; i < infos.length; i++) {
                        JSONObject product = result.getJSONObject(i);
                        ProductInfo productInfo = new ProductInfo();
                        // Keys that fail the check keep ProductInfo's defaults, 0 for numbers and
                        // an empty string for text.
                        if (JSONParser.checkValue(product, "id")) {
                            productInfo.ID = JSONParser.getInt(product, "id");
                        }
                        if (JSONParser.checkValue(product, "product_type")) {
                            productInfo.ProductType = JSONParser.getInt(product, "product_type");
                        }
                        if (JSONParser.checkValue(product, "nickname")) {
                            productInfo.Nickname = JSONParser.getValue(product, "nickname");
                        }
                        // record_type and both frequency fields sit in a nested info object, not
                        // on the product itself.
                        if (JSONParser.checkValue(product, "info")) {
                            JSONObject info = product.getJSONObject("info");
                            if (JSONParser.checkValue(info, "record_type")) {
                                productInfo.RecordType = JSONParser.getValue(info, "record_type");
                            }
                            if (JSONParser.checkValue(info, "payment_frequency_interval")) {
                                productInfo.PaymentFrequencyInterval = JSONParser.getValue(info, "payment_frequency_interval");
                            }
                            if (JSONParser.checkValue(info, "frequency_interval")) {
                                productInfo.FrequencyInterval = JSONParser.getValue(info, "frequency_interval");
                            }
                        }
                        if (JSONParser.checkValue(product, "category")) {
                            productInfo.Category = JSONParser.getInt(product, "category");
                        }

                        infos[i] = productInfo;
                    }
                    return infos;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike parseProductInfos this never returns null: a failed code check, like a JSONException,
     * yields a fresh ProductInfo with all defaults.
     */
    private ProductInfo parseProductInfo(String resp) {
        ProductInfo productInfo = new ProductInfo();
        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                // result must be an object here; an array or a missing value throws JSONException
                // and ends in the fallback below.
                JSONObject product = json.getJSONObject("result");

                if (JSONParser.checkValue(product, "id")) {
                    productInfo.ID = JSONParser.getInt(product, "id");
                }
                if (JSONParser.checkValue(product, "product_type")) {
                    productInfo.ProductType = JSONParser.getInt(product, "product_type");
                }
                if (JSONParser.checkValue(product, "nickname")) {
                    productInfo.Nickname = JSONParser.getValue(product, "nickname");
                }
                if (JSONParser.checkValue(product, "info")) {
                    JSONObject info = product.getJSONObject("info");
                    if (JSONParser.checkValue(info, "record_type")) {
                        productInfo.RecordType = JSONParser.getValue(info, "record_type");
                    }
                    if (JSONParser.checkValue(info, "payment_frequency_interval")) {
                        productInfo.PaymentFrequencyInterval = JSONParser.getValue(info, "payment_frequency_interval");
                    }
                    if (JSONParser.checkValue(info, "frequency_interval")) {
                        productInfo.FrequencyInterval = JSONParser.getValue(info, "frequency_interval");
                    }
                }
                if (JSONParser.checkValue(product, "category")) {
                    productInfo.Category = JSONParser.getInt(product, "category");
                }
                return productInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // on a parse failure, hand back an empty product rather than a partly filled one
        return new ProductInfo();
    }

}
