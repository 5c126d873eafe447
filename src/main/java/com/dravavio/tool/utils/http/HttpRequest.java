/*
 * Holds the URL, method, headers and body that HttpClient turns into a connection.
 */
package com.dravavio.tool.utils.http;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.HashMap;
import java.util.Map;

/**
 * Mutable request built through chained setters; url and method must be set before calling, or
 * openConnection throws.
 */
public final class HttpRequest {
    public String url;
    public String method;
    public Map<String, String> headers;
    public Object body;

    private HttpRequest() {
    }

    /**
     * Returns the name when the platform supports that charset, otherwise throws
     * IllegalCharsetNameException.
     */
    private static String checkCharset(String charset) {
        if (!Charset.isSupported(charset)) {
            throw new IllegalCharsetNameException(charset);
        }
        return charset;
    }

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest addHeader(@NonNull String key, @NonNull String value) {
        // The header map is created on first use, and a repeated key keeps the last value.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    public HttpRequest addHeaders(@NonNull Map<String, String> header) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.putAll(header);
        return this;
    }

    /**
     * raw data or @NonNull Map
     */
    public HttpRequest setBody(Object body) {
        // A String is sent as a raw body; a Map becomes query parameters, or for POST a form or
        // multipart body.
        this.body = body;
        return this;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }
}
