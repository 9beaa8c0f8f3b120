package com.brilevex.common.utils;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous HTTP requests; the callback runs on OkHttp's thread.
 */
public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /** POSTs the parameters as a form, with the given headers. */
    public static void post(Map<String, String> params, String url, Map<String, String> headers, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        client.newCall(request.build()).enqueue(callback);
    }

    /** GETs the url; the returned call can be cancelled. */
    public static Call down(String url, Callback callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
        return call;
    }
}
