/*
 * A POST request whose body is the given string sent as UTF-8 text and labelled text/plain with
 * that charset; StringRequest decodes the answer and hands it to the listener.
 */
package com.obterex.sdk.internal;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * Posts its body as plain text and hands the answer on as a string.
 */
public class ObterexStringRequest extends StringRequest {

    private final String body;

    public ObterexStringRequest(String url, String body,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return "text/plain; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 on every call, so the bytes match the charset declared in
        // getBodyContentType.
        return body.getBytes(StandardCharsets.UTF_8);
    }
}
